/*
 * Shows a terms dialog that the user can leave only through Cancel, Agree or the back key. Each of
 * two link rows opens its agreement page in an AgreementWebViewDialog shown as a child fragment.
 * Text and border colors are picked from the engine's pendingCount. Cancel and back call onCancel,
 * and Agree calls onAgree. Each dismisses first and then clears the callback, so a callback fires
 * at most once. The callback lives only in a field, so it must be set on the instance that is
 * shown, and it is lost when the fragment is re-created.
 */
package com.teltario.aihome.feature;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

public class CMCCTermsAgreementDialog extends DialogFragment {

    public interface Callback {
        void onAgree();
        void onCancel();
    }

    public static CMCCTermsAgreementDialog newInstance() {
        return new CMCCTermsAgreementDialog();
    }

    private Callback callback = null;

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    /**
     * A pendingCount of 3 selects one color resource, and any other value selects the default one.
     */
    private int getTitleColorRes() {
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            return 2131100789;
        }
        return 2131099821;
    }

    /**
     * Counts 1 and 3 share the same resource, and values outside 1 to 4 fall to the default.
     */
    private int getAccentColorRes() {
        switch (AiHomeEngine.getInstance().pendingCount) {
            case 1:
                return 2131100769;
            case 2:
                return 2131100770;
            case 3:
                return 2131100769;
            case 4:
                return 2131099829;
            default:
                return 2131099772;
        }
    }

    /**
     * Draw a rounded-rect border with accent color on the row.
     */
    private void applyBorder(View row, int accentColor) {
        // Sizes are in dp scaled by screen density. At density 1.5 the stroke is 1.5 px, rounded
        // to 2 because setStroke takes whole pixels, and the corner radius is 12 px.
        float density = getResources().getDisplayMetrics().density;
        float strokeWidth = 1 * density;
        float cornerRadius = 8 * density;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(Math.round(strokeWidth), accentColor);

        row.setBackground(drawable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558645, container, false);

        // The dialog is not cancelable, so a touch outside does not close it and the framework
        // does not cancel on back. The key listener set in onViewCreated handles back instead.
        setCancelable(false);

        int accentColor = ContextCompat.getColor(requireContext(), getAccentColorRes());

        // Apply accent-colored borders on the two link rows
        View row1 = view.findViewById(R.id.cmccAgreeRow1);
        View row2 = view.findViewById(R.id.cmccAgreeRow2);
        applyBorder(row1, accentColor);
        applyBorder(row2, accentColor);

        TextView num1 = view.findViewById(R.id.cmccAgreeRowNum1);
        TextView num2 = view.findViewById(R.id.cmccAgreeRowNum2);
        num1.setTextColor(accentColor);
        num2.setTextColor(accentColor);

        int textColor = ContextCompat.getColor(requireContext(), getTitleColorRes());
        TextView title = view.findViewById(R.id.fvwTitle);
        title.setTextColor(textColor);

        // Row text and message color
        TextView rowText1 = view.findViewById(R.id.cmccAgreeRowText1);
        TextView rowText2 = view.findViewById(R.id.cmccAgreeRowText2);
        TextView messageText = view.findViewById(R.id.cmccTermsMessage);
        rowText1.setTextColor(textColor);
        rowText2.setTextColor(textColor);
        messageText.setTextColor(textColor);

        // Each row passes its URL string first and its title string second to showAgreementPage.
        row1.setOnClickListener(v ->
                showAgreementPage(getString(2132018259),
                        getString(2132018258)));

        row2.setOnClickListener(v ->
                showAgreementPage(getString(2132018256),
                        getString(2132018255)));

        Button btnCancel = view.findViewById(R.id.cmcc_btn_cancel);
        btnCancel.setTextColor(textColor);
        btnCancel.setOnClickListener(v -> cancelAndDismiss());

        Button btnAgree = view.findViewById(R.id.cmcc_btn_agree);
        btnAgree.setTextColor(accentColor);  // colored buttons use accent color
        btnAgree.setOnClickListener(this::onAgreeClick);

        return view;
    }

    private void showAgreementPage(String url, String title) {
        AgreementWebViewDialog dialog = AgreementWebViewDialog.newInstance(url, title);
        // The child fragment manager ties the page dialog to this fragment, so it goes away along
        // with it.
        dialog.show(getChildFragmentManager(), AgreementWebViewDialog.class.getSimpleName());
    }

    private void onAgreeClick(View v) {
        agree();
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog is null when the fragment is not shown as a dialog, and then no back handling
        // is installed.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this::onBackKey);
        }
    }

    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back acts, so one press runs cancelAndDismiss once. Other keys return
        // false and pass on to the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            cancelAndDismiss();
            return true;
        }
        return false;
    }

    private void agree() {
        // dismissAllowingStateLoss does not throw if the host state is already saved. The callback
        // is cleared after use, so a repeated tap cannot report twice.
        dismissAllowingStateLoss();
        if (this.callback != null) {
            this.callback.onAgree();
            this.callback = null;
        }
    }

    private void cancelAndDismiss() {
        dismissAllowingStateLoss();
        if (this.callback != null) {
            this.callback.onCancel();
            callback = null;
        }
    }
}
