/*
 * Abstract full-screen dialog base for the policy screens. onCreate reads the mode argument.
 * onCreateView inflates the shared binding, which subclasses fill after calling super. In view
 * mode only an agree button is shown, and it dismisses the dialog. In accept mode with scroll
 * gating, the confirm and cancel buttons are disabled and a header is shown until the scroll view
 * reaches its end. onStart sizes the window to full screen with cutout and edge-to-edge settings,
 * and onViewCreated applies insets as margins. Factory helpers build the text views, headings,
 * spacers, dividers and label/description rows that subclasses append to bottomLayout.
 */
package com.teltario.aihome.policy;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentPolicyBinding;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.AiHomeEngine;

import java.util.Objects;

public abstract class PolicyFragment extends DialogFragment {
    /**
     * Assigned in onCreateView; subclasses must call super before touching it.
     */
    protected FragmentPolicyBinding binding;
    /**
     * Argument key used to pass MODE_VIEW or MODE_ACCEPT; onCreate falls back to MODE_ACCEPT when
     * the key is missing.
     */
    public static String modeKey = "mode";
    public static int MODE_VIEW = 1;
    public static int MODE_ACCEPT = 2;
    protected int mode = MODE_ACCEPT;
    /**
     * Copied from hasSecondaryAction on each view creation and forced to false in view mode. When
     * true, the footer is shown only at the end of the text.
     */
    private boolean secondaryActionEnabled;
    /**
     * Copied from requiresScrollToAccept. When true, the buttons are enabled only after the text
     * has been scrolled to its end.
     */
    private boolean acceptAfterScroll;
    /**
     * Stored for subclasses to use; this class only assigns it.
     */
    protected EulaUtil.PpFragmentCallback callback;

    protected abstract boolean requiresScrollToAccept();
    protected abstract boolean hasSecondaryAction();

    public void setCallback(EulaUtil.PpFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * The one-shot layout check handles content that already fits, where no scroll event would
     * ever fire. The scroll listener handles every later scroll.
     */
    private void registerScrollListeners() {
        binding.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Scrolling downward is still possible, so the end of the text has not
                        // been reached.
                        if (binding.scrollView.canScrollVertically(1)) {
                            // not yet at bottom
                            binding.headerText.setVisibility(View.VISIBLE);
                            if (secondaryActionEnabled) {
                                binding.footerLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // already at bottom
                            binding.headerText.setVisibility(View.GONE);
                            if (secondaryActionEnabled) {
                                binding.footerLayout.setVisibility(View.VISIBLE);
                            }
                            // When the content fits or already sits at the end, both buttons are
                            // enabled immediately.
                            if (acceptAfterScroll) {
                                binding.cancelButton.setEnabled(true);
                                binding.confirmButton.setEnabled(true);
                            }
                        }

                        // Removed after its first run so that later layout passes do not repeat
                        // the check.
                        binding
                                .scrollView
                                .getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });

        // Stays registered and rechecks the position on every scroll.
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(this::updateScrollState);
    }

    private void updateScrollState() {
        // Only reaching the end changes state. Scrolling back up neither hides the footer nor
        // disables the buttons again, so unlocking is one-way.
        if (!binding.scrollView.canScrollVertically(1)) {
            binding.headerText.setVisibility(View.GONE);
            if (secondaryActionEnabled) {
                binding.footerLayout.setVisibility(View.VISIBLE);
            }
            if (acceptAfterScroll) {
                binding.cancelButton.setEnabled(true);
                // With a secondary action, confirm is not enabled here and stays under the
                // subclass's own control.
                if (!secondaryActionEnabled) {
                    binding.confirmButton.setEnabled(true);
                }
            }
        }
        binding.scrollView.canScrollVertically(-1);
    }
    /**
     * Creates a plain text view with a bold typeface.
     */
    protected TextView addBoldTextView(String htmlTxt) {
        // Passes through createTextViewWithHtml with HTML off, so the text shows verbatim in a
        // bold typeface.
        TextView tv = createTextViewWithHtml(htmlTxt, false);
        tv.setTypeface(null, Typeface.BOLD);

        return tv;
    }

    protected View createDividerView() {
        // Height is 1 dp and horizontal padding is 10 dp, both converted to pixels and truncated.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int color = ThemeUtil.getThemeColor(requireActivity(), R.attr.divider_bg);
        View divider = new View(requireContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        divider.setPadding(padding, 0, padding, 0);
        divider.setBackgroundColor(color);
        return divider;
    }

    /**
     * Creates a vertical spacing view.
     */
    protected View createSpacer(int heightPx) {
        View spacer = new View(requireContext());
        // Height is in pixels; callers convert from dp themselves.
        spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return spacer;
    }

    /**
     * Creates a layout with a label on the left and description on the right using ConstraintLayout.
     */
    protected View createLabeledRow(String label, String description) {
        return createLabeledRowWithLinks(label, description, false);
    }

    protected View createLabeledRowWithLinks(String label, String description, boolean enableHtml) {
        // Use ConstraintLayout for dynamic text wrapping
        ConstraintLayout layout = new ConstraintLayout(requireContext());
        // Generated ids let the ConstraintSet below refer to the layout and its children.
        layout.setId(View.generateViewId());

        TextView labelView = new TextView(requireContext());
        labelView.setId(View.generateViewId());
        labelView.setText(label);
        ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        labelView.setLayoutParams(labelParams);

        TextView descriptionView = new TextView(requireContext());
        descriptionView.setId(View.generateViewId());
        descriptionView.setText(description);

        // Width 0 means match constraint, so the description fills the space between the label's
        // end and the parent's end and wraps inside it.
        descriptionView.setLayoutParams(new ConstraintLayout.LayoutParams(
                0, // MATCH_CONSTRAINT
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ));

        // HTML mode parses tags, and LinkMovementMethod makes any anchors respond to taps.
        if (enableHtml) {
            descriptionView.setText(HtmlCompat.fromHtml(description, 0));
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descriptionView.setText(description);
        }

        layout.addView(labelView);
        layout.addView(descriptionView);

        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies constraints only from children already added, so both views must be added
        // before this call.
        constraintSet.clone(layout);

        // Label constraints
        constraintSet.connect(labelView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(labelView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);

        // Description constraints
        constraintSet.connect(descriptionView.getId(), ConstraintSet.TOP, labelView.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(descriptionView.getId(), ConstraintSet.START, labelView.getId(), ConstraintSet.END, 0);
        // The 10 is an end margin in pixels, not dp.
        constraintSet.connect(descriptionView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 10);

        constraintSet.applyTo(layout);

        return layout;
    }

    // TextView for plain text display
    protected TextView createPlainTextView(String content) {
        return createTextViewWithHtml(content, false);
    }

    protected TextView createTextViewWithHtml(String content, boolean enableHtml) {
        TextView textView = new TextView(requireContext());
        // LinearLayout params, which suit bottomLayout as the parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(lp);

        if (enableHtml) {
            textView.setText(HtmlCompat.fromHtml(content, 0));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(content);
        }

        return textView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key keeps MODE_ACCEPT.
            mode = args.getInt(modeKey, MODE_ACCEPT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Both flags are re-read from the subclass on every view creation.
        secondaryActionEnabled = hasSecondaryAction();
        acceptAfterScroll = requiresScrollToAccept();

        // Inflated with the fragment's own layout inflater, not the one passed in, and without a
        // parent.
        binding = FragmentPolicyBinding.inflate(getLayoutInflater());

        if (mode == MODE_VIEW) {
            binding.confirmButton.setVisibility(View.GONE);
            binding.cancelButton.setVisibility(View.GONE);
            binding.agreeButton.setVisibility(View.VISIBLE);
            binding.agreeButton.setOnClickListener(v -> dismiss());

            // View mode `agreeButton` triggers dismiss(). Not `confirmButton` or `cancelButton`.
            secondaryActionEnabled = false;
        } else {
            // Without scroll gating, the buttons keep their layout defaults and no listeners are
            // registered.
            if (acceptAfterScroll) {
                binding.cancelButton.setEnabled(false);
                binding.confirmButton.setEnabled(false);
                binding.headerText.setVisibility(View.VISIBLE);
                registerScrollListeners();
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        AiHomeEngine engine = AiHomeEngine.getInstance();

        Dialog dialog = getDialog();
        // Throws NullPointerException when the fragment is not being shown as a dialog.
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // SHORT_EDGES lets the window draw into display-cutout areas on the short edges of the
            // screen.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }

        SystemBarsUtils.applyEdgeToEdge(getContext(), window, engine);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Insets are applied as margins to the rootDialogContent view inside the inflated binding.
        SystemBarsUtils.applyInsetsMargin(v.findViewById(R.id.rootDialogContent));
    }
}
