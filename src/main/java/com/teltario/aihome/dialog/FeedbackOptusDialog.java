/*
 * Builds an alert dialog with a title, a centered message and one OK button. Part of the message,
 * marked in the string resource by [aa] and [/aa], is made tappable and opens a fixed web page in
 * a browser.
 */
package com.teltario.aihome.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;

public class FeedbackOptusDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.layout_dlg_alert_centered_message,
                null);
        builder.setTitle(R.string.legal_notice);
        builder.setView(view);

        String optusEnquiry = getString(R.string.optus_enquiry);
        // The start index is found before any marker is removed, so it already points at the first
        // link character. The end index is found after [aa] is stripped, so it lines up with the
        // final text. For example, "Call [aa]us[/aa] now" gives start 5 and end 7, which spans
        // "us". Both markers must be present, in that order.
        int start = optusEnquiry.indexOf("[aa]");
        String strTemp = optusEnquiry.replace("[aa]", "");
        int end = strTemp.indexOf("[/aa]");
        strTemp = strTemp.replace("[/aa]", "");
        SpannableString ss = SpannableString.valueOf(strTemp);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Dismisses before launching the page, so the dialog is gone when the user
                // returns.
                dismiss();

                Uri uri = Uri.parse("https://www.carrier.example/notices/messaging");
                Context context = textView.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Catches the case where no app can handle a VIEW intent for the URI. The failure
                // is only logged.
                try {
                    context.startActivity(intent);
                } catch(ActivityNotFoundException ex) {
                    Log.d("AiHome", "Actvity was not found for intent, " + intent.toString());
                }
            }
        };
        ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = view.findViewById(R.id.centered_message);
        textView.setText(ss);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Add the buttons
        builder.setNegativeButton(android.R.string.ok, null);
        return builder.create();
    }
}
