/*
 * Credential dialog that collects a username and a password and hands them to a Callback, after
 * dismissing itself, only when both are non-empty. Fragment arguments prefill the username and set
 * several context flags. Two other controls open account web pages in an external viewer and log
 * the error instead of crashing if no activity can handle the link. newInstance() sets no
 * arguments, so a caller wanting a prefilled username must attach a Bundle before the view is
 * created.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.engine.ASLog;

public class ASUSVIPLoginDialog extends ThemeBaseDialog {

    private View view;
    private EditText usernameField;
    private EditText passwordField;
    private Context context = null;
    private Callback callback = null;
    /**
     * These flags and the URL are filled from fragment arguments in onCreateView; the defaults
     * stand when no arguments are supplied.
     */
    private Boolean fromAlexa = false;
    private Boolean isAsusCnVip = false;
    private Boolean fromGoogle = false;
    private String googleAuthUrl = "";

    public static ASUSVIPLoginDialog newInstance() {
        ASUSVIPLoginDialog fragment = new ASUSVIPLoginDialog();
        return fragment;
    }

    public interface Callback {
        void onLogin(String username, String password);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or missing keys keep the defaults, so argUsername stays empty and the
        // username field starts blank.
        Bundle args = getArguments();
        String argUsername = "";
        if (args != null) {
            fromAlexa = args.getBoolean("FromAmazonAlexaSkillEnableFragment", false);
            argUsername = args.getString("username", "");
            isAsusCnVip = args.getBoolean("isASUSCNVIP", false);
            fromGoogle = args.getBoolean("FromGoogleAssistantEnableFragment", false);
            googleAuthUrl = args.getString("EnableGoogleAssistantByAuthorizationUrl", "");
        }

        view = inflater.inflate(2131558766, container, false);
        context = getActivity();
        // These ids must exist in the inflated layout, otherwise findViewById returns null and the
        // calls below throw.
        usernameField = view.findViewById(R.id.et_username);
        passwordField = view.findViewById(R.id.et_password);

        Button loginButt = view.findViewById(R.id.btn_login);
        loginButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                // Empty input is ignored silently and the dialog stays open; whitespace-only text
                // counts as non-empty and is passed on.
                if (username.isEmpty() || password.isEmpty())
                    return;

                dismiss();
                // The callback is optional; with none set, a valid login only closes the dialog.
                if (callback != null) {
                    callback.onLogin(username, password);
                }
            }
        });

        Button signupButt = view.findViewById(R.id.btn_signup);
        signupButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app can view the link; the catch logs the exception
                // and the dialog stays open.
                try {
                    String link = "https://account.vendor.example/signup.aspx";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(i);
                } catch (Exception e) {
                    ASLog.e("AiHome", "Fail to open signup page, exception", e);
                }
            }
        });

        TextView forgetText = view.findViewById(R.id.tv_forget);
        // Makes accessibility services announce this text as a button, matching its clickable
        // role.
        AccessibilityUtil.setButtonClassName(forgetText);
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String link = "https://account.vendor.example/forgot.aspx";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(i);
                } catch (Exception e) {
                    ASLog.e("AiHome", "Fail to open forgot page, exception", e);
                }
            }
        });

        // Prefill happens after the listeners are attached and before the view is returned.
        usernameField.setText(argUsername);

        return view;
    }
}
