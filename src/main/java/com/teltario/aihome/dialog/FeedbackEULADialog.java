/*
 * Shows a non-cancellable agreement screen for the feedback feature, built on PolicyFragment's
 * binding and view helpers. onCreateView sets the title and wires the buttons, and addEulaContent
 * fills the bottom layout with text rows and spacers. Agreeing dismisses the dialog and fires the
 * registered Callback once. Disagreeing only dismisses.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.aihome.R;
import com.teltario.aihome.policy.PolicyFragment;

public class FeedbackEULADialog extends PolicyFragment {

    public static FeedbackEULADialog newInstance() {
        return new FeedbackEULADialog();
    }

    public interface Callback {
        void onAccepted();
    }

    /**
     * Cleared after its first call, so onAccepted runs at most once per setCallback.
     */
    private Callback callback2 = null;

    public void setCallback(Callback callback) {
        callback2 = callback;
    }

    @Override
    protected boolean requiresScrollToAccept() {
        // Returns false to the base class hook, so accepting does not depend on scrolling.
        return false;
    }

    @Override
    protected boolean hasSecondaryAction() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass call must come first, because it is what makes binding available to the
        // lines below.
        super.onCreateView(inflater, container, savedInstanceState);
        setCancelable(false);

        binding.titleText.setText(R.string.feedback_member_eula_title);

        binding.agreeButton.setOnClickListener(v -> {
            // Dismisses before notifying, and then drops the callback so a repeated tap cannot
            // report acceptance twice.
            dismiss();
            if (callback2 != null) {
                callback2.onAccepted();
                callback2 = null;
            }
        });

        binding.cancelButton.setText(R.string.disagree);
        // Disagree closes the dialog without calling the callback, so the caller receives no
        // result at all.
        binding.cancelButton.setOnClickListener(v -> {
            Log.d("AiHome", "FeedbackEULADialog onClick disagree");
            dismiss();
        });

        addEulaContent();

        return binding.getRoot();
    }

    private void addEulaContent() {
        // Converts 16 dp to whole pixels for the current screen density. For example, at density
        // 2.0 that gives 32 px, and at 1.5 it gives 24 px.
        int spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()
        );

        // Rows are appended in call order, so the order of the lines below is the order they
        // appear on screen.
        ViewGroup content = binding.bottomLayout;

        // Last updated
        content.addView(createPlainTextView(getString(R.string.feedback_platform_eula_last_update_date)));
        content.addView(createPlainTextView(getString(R.string.feedback_platform_eula_sub_title)));
        content.addView(createSpacer(spacing));

        // Welcome
        content.addView(addBoldTextView("- " + getString(R.string.welcome)));
        // The [aa] and [/aa] markers in the text are turned into an anchor around the link text,
        // with the agreement URL resource as its href.
        content.addView(createTextViewWithHtml(
                getString(R.string.feedback_platform_eula_note1)
                        .replace("[aa]", "<a href=\"" + getString(R.string.asus_eula_url) + "\">")
                        .replace("[/aa]", "</a>"), true));
        content.addView(createSpacer(spacing));

        // Usage
        content.addView(addBoldTextView("- " + getString(R.string.how_we_use_your_data)));
        content.addView(createPlainTextView(getString(R.string.feedback_platform_eula_note2)));
        content.addView(createSpacer(spacing));

        // Item 1
        content.addView(createLabeledRow("1. ", getString(R.string.feedback_platform_eula_1_title)));
        content.addView(createSpacer(spacing));

        // Item 1-1, 1-2, 1-3
        content.addView(createLabeledRow("    (1) ", getString(R.string.feedback_platform_eula_1_1)));
        content.addView(createSpacer(spacing));
        content.addView(createLabeledRow("    (2) ", getString(R.string.feedback_platform_eula_1_2)));
        content.addView(createSpacer(spacing));
        // Fills the %@ placeholder in this item's text with a fixed size value.
        content.addView(createLabeledRow("    (3) ", getString(R.string.feedback_platform_eula_1_3).replace("%@", "10 MB")));
        content.addView(createSpacer(spacing));

        // Item 2
        content.addView(createLabeledRow("2. ", getString(R.string.feedback_platform_eula_2_title)));
        content.addView(createSpacer(spacing));

        // Item 3 + sub-items
        content.addView(createLabeledRow("3. ", getString(R.string.feedback_platform_eula_3_title)));
        content.addView(createSpacer(spacing));
        content.addView(createLabeledRow("    (1) ", getString(R.string.feedback_platform_eula_3_1)));
        content.addView(createSpacer(spacing));
        content.addView(createLabeledRow("    (2) ", getString(R.string.feedback_platform_eula_3_2)));
        content.addView(createSpacer(spacing));

        // Item 4
        content.addView(createLabeledRowWithLinks("4. ", getString(R.string.feedback_platform_eula_4)
                .replace("[aa]", "<a href=\"" + getString(R.string.supported_topic_url) + "\">")
                .replace("[/aa]", "</a>"), true));
        content.addView(createSpacer(spacing));
    }
}
