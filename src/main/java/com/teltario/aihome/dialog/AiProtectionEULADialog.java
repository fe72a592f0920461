package com.teltario.aihome.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

/**
 * EULA consent dialog. Agreeing starts a chain of device commits that the engine callback polls.
 * The outcome reaches Callback once, as resultAgreed, resultDismissed or resultFailed.
 */
public class AiProtectionEULADialog extends DialogFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public interface Callback {
        void onFinish(int result);  // 1: succeed, 0: dismissed, -1: failed
    }

    private Callback callback = null;
    private int sectionNumber;

    private AiHomeEngine engine = null;
    private ASDevice device = null;

    private TextView messageView = null;
    private Button cancelButton = null;
    private Button agreeButton = null;
    private ASCommit eulaCommit = null;
    private ASCommit statusCommit = null;
    private ASCommit enableCommit = null;
    private ASCommit finishCommit = null;

    private ProgressDialog progressDialog = null;

    /**
     * Starts as dismissed. It becomes agreed when the EULA commit succeeds and drops to failed if
     * the final apply fails. It is reported when the dialog closes.
     */
    private int pendingResult = 0;

    // Three possible payloads
    public static int resultDismissed = 0;
    public static int resultAgreed = 1;
    public static int resultFailed = -1;

    // Static Methods

    public static AiProtectionEULADialog newInstance(int sectionNumber) {

        AiProtectionEULADialog dialog = new AiProtectionEULADialog();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        dialog.setArguments(args);

        return dialog;
    }

    public void setCallback( Callback callback ) {
        this.callback = callback;
    }

    // Core

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        super.onCancel(dialogInterface);

        // Nulled after use, so onFinish fires at most once across onCancel, the cancel button and
        // the engine callback.
        if ( this.callback != null ) {
            this.callback.onFinish(resultDismissed);
            this.callback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments must be set via newInstance, or this throws.
        this.sectionNumber = args.getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(2131558628, container, false);

        // Back presses and outside touches do not close it, so the buttons and the engine callback
        // decide the outcome.
        setCancelable(false);

        this.engine = AiHomeEngine.getInstance();
        this.device = this.engine.currentDevice;

        String message_AiProtectionEULA1 = getString(2132020804);

        // names of the supported features, joined by "/"
        StringBuilder socialNetwork = new StringBuilder();
        if (this.device.isSupportAiProtection_social_network
                || this.device.isSupportAiProtection_social_network_v2
                || this.device.isSupportAiProtection_social_network_v3) {
            socialNetwork.append(this.getString(2132017608));
            socialNetwork.append("/");
        }
        if (this.device.isSupportAiProtection_smart_connect) {
            socialNetwork.append(this.getString(2132018761));
            socialNetwork.append("/");
        }
        // A level, not a flag: 1 or more adds two feature names, and 2 or more adds a third.
        if (this.device.isCaptchaCountLimitAvailable >= 1) {
            socialNetwork.append(this.getString(2132018335));
            socialNetwork.append("/");
            socialNetwork.append(this.getString(2132018342));
            socialNetwork.append("/");
        }
        if (this.device.isCaptchaCountLimitAvailable >= 2) {
            socialNetwork.append(this.getString(2132018413));
            socialNetwork.append("/");
        }
        if (this.device.isSupportAiProtection_app_category || this.device.isSupportAiProtection_app_category_v2) {
            socialNetwork.append(this.getString(2132019634));
            socialNetwork.append("/");
        }
        if (this.device.webProtectionSupported) {
            socialNetwork.append(this.getString(2132018613));
            socialNetwork.append("/");
        }
        // Drops the trailing "/", so "A/B/" becomes "A/B". With no supported features the string
        // stays empty and "%@" is replaced by nothing.
        if (socialNetwork.length() > 0)
            socialNetwork.setLength(socialNetwork.length() - 1);

        String message = (message_AiProtectionEULA1
                + "\n- " + this.getString(2132020805)
                + "\n- " + this.getString(2132020802)).replace("%@", socialNetwork.toString());
        String url_key = "[aa]";
        String url_link = this.getString(2132020803);
        // The start is taken before "[aa]" is removed and the end after, so both index the final
        // text. For example, "ab[aa]cd[/aa]" gives start 2, end 4 and "abcd", so the link covers
        // "cd". Both markers must appear once and in that order, or an index is -1.
        int startPos = message.indexOf(url_key);
        message = message.replace(url_key, "");
        int endPos = message.indexOf("[/aa]");
        message = message.replace("[/aa]", "");

        SpannableString spannableString = SpannableString.valueOf(message);

        spannableString.setSpan(new URLSpan(url_link), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.messageView = rootView.findViewById(2131363656);
        this.messageView.setText(spannableString);
        this.messageView.setMovementMethod(LinkMovementMethod.getInstance());

        this.cancelButton = rootView.findViewById(2131362389);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                if ( callback != null ) {
                    callback.onFinish(resultDismissed);
                    callback = null;
                }
            }
        });

        this.agreeButton = rootView.findViewById(2131363933);
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    JSONObject commands = new JSONObject();
                    commands.put("tmEulaValue", "1");
                    // The engine callback polls this commit. A failure building the request is
                    // only logged.
                    eulaCommit = device.applyEulaSettings(commands);

                }  catch ( Exception ex ) {
                    ex.printStackTrace();
                }

                // Indeterminate and not cancelable; only the engine callback closes it.
                progressDialog = ProgressDialog.show(
                        getContext(),
                        getString(2132017906),
                        getString(2132019912),
                        true,
                        false
                );
            }
        });

        // Section 2 shows no cancel button.
        if ( this.sectionNumber == 2 )
            this.cancelButton.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling runs only while resumed. A commit that completes meanwhile keeps state 2 and is
        // handled after the next resume.
        this.engine.removeCallback(this.engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.engine.addCallback(this.engineCallback);
    }


    // Private

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long deltaTime) {

            // Either succeed or failed, dismiss the dialog.

            // state 2: done, 3: processed
            if ( eulaCommit != null && eulaCommit.state == 2 ) {

                // Marked processed so the next tick does not handle the same completion again.
                eulaCommit.state = 3;

                // On success the dialog stays open. Only completion of finishCommit closes it and
                // reports the result.
                if ( eulaCommit.result == 1 ) {

                    pendingResult = resultAgreed;

                    try {

                        statusCommit = device.getAiProtectionStatus(null);

                        JSONObject commands = new JSONObject();
                        commands.put("enable", "1");
                        enableCommit = device.applyEnableSettings(commands);

                        // Each service is switched on only if it is currently off.
                        if (!device.isProtectionServiceEnabled) device.setProtectionServiceEnabled(true);
                        if (!device.isMonitorServiceEnabled) device.setMonitorServiceEnabled(true);

                    }  catch ( Exception ex ) {
                        ex.printStackTrace();
                    }

                    // Queued even if the calls above threw, so the flow still reaches a finish.
                    finishCommit = device.applyChanges(null);

                } else {

                    // A rejected EULA closes everything and reports failure immediately, without
                    // queuing finishCommit.
                    Toast.makeText(getContext(), getString(2132019819), Toast.LENGTH_SHORT).show();
                    pendingResult = resultFailed;

                    if ( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();

                    dismiss();

                    if ( callback != null ) {
                        callback.onFinish(pendingResult);
                        callback = null;
                    }
                }

                // Cleared so this branch runs once per agreement.
                eulaCommit = null;
            }

            if ( finishCommit != null && finishCommit.state == 2 ) {

                finishCommit.state = 3;

                if ( progressDialog != null && progressDialog.isShowing() )
                    progressDialog.dismiss();

                // The agreed result is kept unless this final apply reports something other than
                // 1.
                if ( finishCommit.result != 1 ) {
                    Toast.makeText(getContext(), getString(2132019819), Toast.LENGTH_SHORT).show();
                    pendingResult = resultFailed;
                }

                dismiss();

                if ( callback != null ) {
                    callback.onFinish(pendingResult);
                    callback = null;
                }

                finishCommit = null;

            }

            return true;

        }
    };

}
