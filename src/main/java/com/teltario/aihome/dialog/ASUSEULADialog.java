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

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

/**
 * Shows EULA text trimmed to the device's Alexa and IFTTT support. It reports onFinish(1) on
 * agreement, 0 on cancel and -1 on failure. Callback is cleared after the first report so it fires
 * at most once.
 */
public class ASUSEULADialog extends ThemeBaseDialog {

    private Callback callback = null;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit eulaCommit = null;
    private ASCommit skipCommit;
    private ProgressDialog progressDialog = null;

    private int section;

    public static ASUSEULADialog newInstance(int section) {
        ASUSEULADialog fragment = new ASUSEULADialog();

        Bundle args = new Bundle();
        args.putInt("section_number", section);

        fragment.setArguments(args);
        return fragment;
    }

    public interface Callback {
        void onFinish(int result);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override public void onCancel(DialogInterface dialog)
    {
        // Reports 0 once. The callback is cleared so later paths cannot report again.
        super.onCancel(dialog);
        if (callback != null)
        {
            callback.onFinish(0);
            callback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        section = getArguments().getInt("section_number");
    }

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flags) {
            // The engine calls this repeatedly. A commit in state 2 is moved to 3 and the field
            // nulled, so each finished commit is handled exactly once.
            if ((eulaCommit != null) && (eulaCommit.state == 2)) {
                eulaCommit.state = 3;
                if (eulaCommit.result == 1) {
                    // In section 2 an accepted EULA also triggers skipSetup. The dialog and
                    // progress stay up until skipCommit finishes.
                    if (section == 2) {
                        skipCommit = device.skipSetup(null);
                    }
                    else {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        dismiss();

                        if (callback != null) {
                            callback.onFinish(1);
                            callback = null;
                        }
                    }
                }
                else {
                    Toast.makeText(getContext(), getString(2132019819), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    dismiss();

                    if (callback != null) {
                        callback.onFinish(-1);
                        callback = null;
                    }
                }

                eulaCommit = null;
            }

            // Both outcomes close the progress dialog and the dialog itself, then report 1 or -1.
            if ((skipCommit != null) && (skipCommit.state == 2)) {
                skipCommit.state = 3;
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (skipCommit.result == 1) {
                    dismiss();

                    if (callback != null) {
                        callback.onFinish(1);
                        callback = null;
                    }
                }
                else {
                    Toast.makeText(getContext(), getString(2132019819), Toast.LENGTH_SHORT).show();
                    dismiss();

                    if (callback != null) {
                        callback.onFinish(-1);
                        callback = null;
                    }
                }

                skipCommit = null;
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ASLog.d("AiHome", "ASUSEULADialog onCreateView");

        View v = inflater.inflate(2131558631, container, false);
        // Back and outside taps cannot close it, so only the buttons or commit results end it.
        setCancelable(false);

        // Set up AiHome Service
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        String ui_eula_asus_app_link = getString(2132018057);
        String full_eula = getString(2132018074);
        String ui_eula_asus_description = getString(2132018058);
        String ui_eula_asus_app_feature1_1 = getString(2132018059);
        String ui_eula_asus_app_feature1_2_services = getString(2132018060);
        String ui_eula_asus_app_feature1_2 = getString(2132018061);
        String ui_eula_asus_app_feature1_3 = getString(2132018062);
        String ui_eula_asus_app_feature1_4 = getString(2132018063);
        String ui_eula_asus_app_feature2_1 = getString(2132018064);
        String ui_eula_asus_app_feature2_2 = getString(2132018065);
        String ui_eula_asus_app_desc = getString(2132018066);
        String ui_aicloud_app = getString(2132018070);

        String text = "";
        String tmp2_eula = "";

        tmp2_eula = full_eula;
        // Each name is removed together with its trailing slash, e.g. "Alexa™/IFTTT™" without
        // Alexa becomes "IFTTT™". Alexa and IFTTT are removed only when unsupported.
        tmp2_eula = tmp2_eula.replace("AiCloud APP" + "/", "");
        tmp2_eula = tmp2_eula.replace("Lyra APP" + "/", "");
        if (!device.supportAlexa)
            tmp2_eula = tmp2_eula.replace("Alexa™" + "/", "");
        if (!device.supportIfttt)
            tmp2_eula = tmp2_eula.replace("IFTTT™" + "/", "");
        full_eula = tmp2_eula;

        text = text.toUpperCase() + "\n" + full_eula;

        text += '\n' + "1. " + ui_eula_asus_description;
        text += '\n' + "    (1) " + ui_eula_asus_app_feature1_1;
        // The services variant is used when either service is supported. Unsupported names are
        // then stripped: Alexa with its trailing slash, IFTTT with its leading one, so
        // "Alexa™/IFTTT™" without IFTTT becomes "Alexa™".
        if (device.supportAlexa || device.supportIfttt) {
            ui_eula_asus_app_feature1_2 = ui_eula_asus_app_feature1_2_services;
        }
        if (!device.supportAlexa) {
            ui_eula_asus_app_feature1_2 = ui_eula_asus_app_feature1_2.replace("Alexa™" + "/", "");
        }
        if (!device.supportIfttt) {
            ui_eula_asus_app_feature1_2 = ui_eula_asus_app_feature1_2.replace("/" + "IFTTT™", "");
        }
        text += '\n' + "        - " + ui_eula_asus_app_feature1_2;
        text += '\n' + "    (2) " + String.format(ui_eula_asus_app_feature1_3, ui_aicloud_app);
        text += '\n' + "        - " + ui_eula_asus_app_feature1_4;
        // Numbering stays gapless: whichever single feature applies is always (3).
        if (device.supportAlexa && device.supportIfttt) {
            text += '\n' + "    (3) " + ui_eula_asus_app_feature2_1;
            text += '\n' + "    (4) " + ui_eula_asus_app_feature2_2;
        }
        else if (device.supportAlexa && !device.supportIfttt) {
            text += '\n' + "    (3) " + ui_eula_asus_app_feature2_1;
        }
        else if (!device.supportAlexa && device.supportIfttt) {
            text += '\n' + "    (3) " + ui_eula_asus_app_feature2_2;
        }

        text += '\n' + "2. " + ui_eula_asus_app_desc;
        text = text.replace("<ba>", "").replace("</ba>", "").replace("<rp>", "").replace("</rp>", "").replace("<pp>", "").replace("</pp>", "");
        String url = getString(2132018075);
        // The whole assembled text is the format string, so the link text fills its first
        // placeholder. Any other percent sign in the strings would be read as a format specifier.
        String html = String.format(text, ui_eula_asus_app_link);

        SpannableString spannableString = SpannableString.valueOf(html);

        // The link text must appear in html. Otherwise indexOf returns -1 and setSpan rejects the
        // range.
        int start = html.indexOf(ui_eula_asus_app_link);
        int end = start + ui_eula_asus_app_link.length();
        spannableString.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView eula_text = v.findViewById(R.id.tv_eula);
        eula_text.setText(spannableString);
        eula_text.setMovementMethod(LinkMovementMethod.getInstance());

        TextView cancelBtn = v.findViewById(R.id.tv_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null) {
                    callback.onFinish(0);
                    callback = null;
                }
            }
        });

        Button agreeBtn = v.findViewById(R.id.btn_agree);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    JSONObject params = new JSONObject();
                    params.put("asusEulaValue", "1");
                    eulaCommit = device.applyEulaSettings(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Create progress dialog
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(getString(2132017906));
                progressDialog.setMessage(getString(2132019912) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });

        // Section 2 offers no cancel button
        if (section == 2) {
            cancelBtn.setVisibility(View.GONE);
        }


        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Updates arrive only while resumed. A commit finishing while paused keeps state 2 and is
        // handled after the next onResume.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        engine.addCallback(engineCallback);
    }
}
