/*
 * Shows a full-screen confirmation that lists, row by row with a close icon, what the user gives
 * up by declining the privacy policy, and records the refusal only when the user confirms. A
 * policy screen creates it with newInstance, hands over its result callback through setCallback
 * and puts the policy version under "pp_version" in the arguments. onCreate reads that version,
 * onCreateView builds the rows and wires both buttons, and onStart and onViewCreated size the
 * window and fit the toolbar to the system bars. Confirming writes to the engine singleton, the
 * "MainActivity" preferences and EulaUtil, then reports false to the callback; the other button
 * only closes the dialog.
 */
package com.teltario.aihome.policy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentPpConfirmDisagreeBinding;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.AiHomeEngine;

import java.util.Objects;

public class PpConfirmDisagreeFragment extends DialogFragment {
    private FragmentPpConfirmDisagreeBinding binding;
    private EulaUtil.PpFragmentCallback callback;
    /**
     * Version being declined; it stays 0 when no arguments are given, which leaves out the rows
     * reserved for version 4.0 and up, and confirming stores it as the read version.
     */
    private float ppVersion = 0.0f;

    public static PpConfirmDisagreeFragment newInstance() {
        return new PpConfirmDisagreeFragment();
    }

    /**
     * Builds one horizontal row of a tinted close icon followed by the text and appends it to
     * actionsLayout, so rows appear in the order this is called; it needs binding, so it can only
     * run once onCreateView has inflated it.
     */
    private void addItemRow(String content) {
        LinearLayout row = new LinearLayout(requireContext());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin separates each row from the one above it, and the icon's end margin keeps
        // it apart from its text.
        rowParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.spacing_5dp), 0, 0);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(rowParams);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.spacing_16dp));
        iconParams.gravity = Gravity.CENTER;

        ImageView icon = new ImageView(requireContext());
        icon.setImageResource(R.drawable.ic_close);
        icon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.button_red));
        icon.setLayoutParams(iconParams);

        TextView textView = new TextView(getContext());
        textView.setText(content);
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.button_red));

        row.addView(icon);
        row.addView(textView);
        binding.actionsLayout.addView(row);
    }

    /**
     * The eight rows below are always added; only their order of calls sets their order on screen.
     */
    private void addDisagreeItems() {
        addItemRow(getString(R.string.policy_4_2_content));
        addItemRow(getString(R.string.policy_4_1_content));
        addItemRow(getString(R.string.policy_4_11_1_content));
        addItemRow(getString(R.string.policy_4_11_1_1_content));
        addItemRow(getString(R.string.policy_4_11_2_3_content));
        addItemRow(getString(R.string.policy_4_11_2_4_content));
        addItemRow(getString(R.string.policy_4_11_2_1_content));
        addItemRow(getString(R.string.policy_4_3_content));

        // With "pp_version" 5.0 from PrivacyPolicyFragment the list has 10 rows, while with 2.0
        // from PrivacyPolicyV2Fragment, or 0 when no arguments are given, it stops at the first 8.
        if (ppVersion >= 4.0f) {
            addItemRow(getString(R.string.policy_4_4_1_set_http_content));
            addItemRow(getString(R.string.policy_4_4_2_block_wan_content));
        }
    }

    /**
     * Stored only in a field and not in the arguments; when it is null, confirming still stores
     * the refusal but reports it to no one.
     */
    protected void setCallback(EulaUtil.PpFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, EulaUtil.getEulaThemeResId());
        if (getArguments() != null) {
            // A missing key falls back to 0.0, the same value the field starts with.
            ppVersion = getArguments().getFloat("pp_version", 0.0f);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Back presses and outside taps cannot close the dialog, so it leaves only through one of
        // the two buttons.
        setCancelable(false);

        binding = FragmentPpConfirmDisagreeBinding.inflate(getLayoutInflater());
        binding.titleText.setText(R.string.pp_confirm_disagree_title);

        addDisagreeItems();

        binding.confirmButton.setOnClickListener(v -> {
            Log.d("AiHome", "PP disagree");

            AiHomeEngine engine = AiHomeEngine.getInstance();
            // The read version becomes the declined version while the accepted version is cleared,
            // so the engine holds "seen but not accepted".
            engine.appPpReadVersion = ppVersion;

            // For a declined 5.0 the preferences end up with app_pp_version 0.0 and
            // app_pp_read_version 5.0; apply writes them asynchronously.
            requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                    .edit()
                    .putFloat("app_pp_version", 0.0f)
                    .putFloat("app_pp_read_version", ppVersion)
                    .apply();

            EulaUtil.setAppPpValue(AiHomeEngine.getInstance(), 0.0f);

            if (callback != null) {
                callback.onResult(false);
            }

            // Dismissal comes after the callback, so the caller sees the result while this dialog
            // is still attached.
            dismiss();
        });

        binding.confirmButton.setText(R.string.not_agree);

        // Going back closes only this dialog and stores nothing, leaving the policy screen under
        // it to ask again.
        binding.cancelButton.setOnClickListener(v -> dismiss());

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        AiHomeEngine engine = AiHomeEngine.getInstance();

        // requireNonNull throws if the fragment is shown without a dialog, so it has to be
        // displayed as a dialog.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if (window != null) {
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
        }
        // The window is passed on even when it is null, so applyEdgeToEdge receives it unchecked.
        SystemBarsUtils.applyEdgeToEdge(getContext(), window, engine);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View toolbar = view.findViewById(R.id.dialog_tb);
        // The toolbar gets margins matching the vertical system bar insets so it is not drawn
        // under them in the edge-to-edge window.
        SystemBarsUtils.applyVerticalInsetsMargin(toolbar);
    }
}
