/*
 * EULA dialog built on PolicyFragment. onCreateView inflates either the HTML layout or the older
 * layout, depending on the static htmlMode flag, and fills in its text. It then appends that view
 * to bottomLayout and configures the buttons. In accept mode, tapping the footer row toggles a
 * checked state that enables or disables the confirm and cancel buttons. Confirm stores EULA
 * version 1.0 in preferences and in the engine, then notifies the callback. Decline finishes the
 * host activity. Because requiresScrollToAccept returns true, the base scroll listeners can also
 * enable the buttons once the text reaches its end.
 */
package com.teltario.aihome.policy;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.teltario.aihome.R;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

public class EulaFragment extends PolicyFragment {
    /**
     * Static and shared by every instance; it selects both the layout and the text-building path,
     * so it must be set before onCreateView.
     */
    public static boolean htmlMode = true;
    /**
     * Starts false and is changed only by toggleAccepted.
     */
    private boolean accepted = false;
    private Callback acceptCallback;

    public interface Callback {
        void onAccept();
    }

    /**
     * Each tap flips the state, so a second tap disables confirm and cancel again. The checkbox,
     * both buttons and the accessibility description are kept in step with accepted.
     */
    private void toggleAccepted() {
        accepted = !accepted;
        binding.checkBox.setCheck(accepted);
        binding.confirmButton.setEnabled(accepted);
        String state = accepted ? getString(R.string.accessibility_accepted) : getString(R.string.accessibility_not_accepted);
        binding.checkBox.setContentDescription(state);
        binding.cancelButton.setEnabled(accepted);
    }

    private void initText(View view) {
        ASLog.d("AiHome", "EulaFragment initText");
        if (htmlMode) {
            // The HTML path reuses the text already in the inflated layout's description view and
            // skips all the assembly below.
            setHtmlText(view.findViewById(R.id.description));
            return;
        }
        // The plain path reads support flags directly from the engine's current device, so that
        // device must be non-null here.
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;

        String sDesc1 = getString(R.string.eula_desc);
        String sApp = getString(R.string.eula_app);
        String sDesc2 = getString(R.string.eula_desc2);
        String sDesc2a = getString(R.string.eula_desc2a);
        String sDesc2b = getString(R.string.eula_desc2b);
        String sDesc2bNA = getString(R.string.eula_desc2b_na);

        String sDesc2c = getString(R.string.eula_desc2c_formater);
        String sDesc2d2 = getString(R.string.eula_desc2d2);
        String sDesc2d3 = getString(R.string.eula_desc2d3);
        String sDesc3 = getString(R.string.eula_desc3);
        String version = getString(R.string.app_version);

        String sAllText = "";

        sAllText = sAllText + "";

        String sApp2Add = sApp;
        // Strips product entries followed by a "/" separator from the app list. For example,
        // "X/Alexa™/Y" becomes "X/Y" when Alexa is unsupported.
        sApp2Add = sApp2Add.replace("AiCloud APP" + "/", "");
        sApp2Add = sApp2Add.replace("Lyra APP" + "/", "");
        if (asDevice.supportAlexa == false) {
            String sApp_t = "Alexa\u2122" + "/";
            sApp2Add = sApp2Add.replace(sApp_t, "");
        }
        if (asDevice.supportIfttt == false) {
            String sApp_t = "IFTTT\u2122" + "/";
            sApp2Add = sApp2Add.replace(sApp_t, "");
        }

        sAllText = sAllText + "\n" + sApp2Add;
        sAllText = sAllText + "\n1. " + sDesc2;
        sAllText = sAllText + "\n    (1) " + sDesc2a;

        //Alexa & IFTTT
        String sServices;
        // Uses eula_desc2b when at least one of Alexa or IFTTT is supported, and the NA variant
        // otherwise. Unsupported names are then removed, Alexa as "Alexa™/" and IFTTT as
        // "/IFTTT™".
        if (asDevice.supportAlexa || asDevice.supportIfttt) {
            sServices = sDesc2b;
        } else {
            sServices = sDesc2bNA;
        }
        //Delete components
        if (asDevice.supportAlexa == false) {
            String sApp_t = "Alexa\u2122" + "/";
            sServices = sServices.replace(sApp_t, "");
        }
        if (asDevice.supportIfttt == false) {
            String sApp_t = "/" + "IFTTT\u2122";
            sServices = sServices.replace(sApp_t, "");
        }
        sAllText = sAllText + "\n        - " + sServices;

        // eula_desc2c_formater is a format string that takes the app version as its argument.
        sAllText = sAllText + "\n    (2) " + String.format(sDesc2c, version);
        sAllText = sAllText + "\n        - " + sDesc2d2;

        //Alexa & IFTTT
        if (asDevice.supportAlexa && asDevice.supportIfttt) {
            sAllText = sAllText + "\n    (3) " + sDesc3;
            sAllText = sAllText + "\n    (4) " + sDesc2d3;
        } else if (asDevice.supportAlexa && !asDevice.supportIfttt) {
            sAllText = sAllText + "\n    (3) " + sDesc3;
        } else if (!asDevice.supportAlexa && asDevice.supportIfttt) {
            sAllText = sAllText + "\n    (3) " + sDesc2d3;
        }
        sAllText += "\n2. " + sDesc1;

        // The tag markers are removed entirely, so this plain path shows their enclosed text
        // without styling.
        sAllText = sAllText.replace("<ba>", "");
        sAllText = sAllText.replace("</ba>", "");
        sAllText = sAllText.replace("<rp>", "");
        sAllText = sAllText.replace("</rp>", "");
        sAllText = sAllText.replace("<pp>", "");
        sAllText = sAllText.replace("</pp>", "");

        TextView descTextView = view.findViewById(R.id.eulaText);
        String link = getString(R.string.eula_link);

        // The assembled text is used as a format string, with the link text as its single
        // argument.
        String textWithLink = String.format(sAllText, link);

        SpannableString spannableString = SpannableString.valueOf(textWithLink);
        // If the link text is not found, indexOf returns -1, and setSpan rejects the negative
        // start by throwing.
        int linkStart = textWithLink.indexOf(link);
        int linkEnd = linkStart + link.length();
        URLSpan urlSpan = new URLSpan(getString(R.string.privacy_policy_url));
        spannableString.setSpan(urlSpan, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descTextView.setText(spannableString.toString());
    }

    private void setupButtons() {
        binding.titleText.setText(R.string.end_user_license_agreement_eula);
        // In view mode the base already shows the agree button, so the whole footer is hidden
        // here.
        if (mode == MODE_VIEW) {
            binding.footerLayout.setVisibility(View.GONE);
            return;
        }
        // Every "%@" in the acceptance sentence is replaced with the app name.
        String check_text = getString(R.string.eula_accept_term).replace("%@", getString(R.string.app_name));
        binding.bodyText.setText(check_text);
        binding.footerLayout.setVisibility(View.VISIBLE);
        binding.cancelButton.setVisibility(View.GONE);
        // Confirm and cancel start disabled; toggleAccepted or the base scroll listener enables
        // them later.
        binding.confirmButton.setEnabled(false);
        binding.confirmButton.setOnClickListener(this::onAcceptClicked);
        // The whole footer row is the tap target for the checkbox.
        binding.footerLayout.setOnClickListener(this::onCheckClicked);
        binding.cancelButton.setVisibility(View.VISIBLE);
        binding.cancelButton.setEnabled(false);
        binding.cancelButton.setOnClickListener(this::onDeclineClicked);
    }

    private void onAcceptClicked(View v) {
        // The preference and the engine field are both set before the callback runs. With no
        // callback set, accepting only saves.
        saveEulaVersion();
        AiHomeEngine.getInstance().eulaVersion = 1.0F;
        if (acceptCallback != null) {
            acceptCallback.onAccept();
        }
    }

    private void onCheckClicked(View v) {
        toggleAccepted();
    }

    private void onDeclineClicked(View v) {
        // When the fragment is detached, getActivity is null and nothing happens.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public static EulaFragment newInstance() {
        return new EulaFragment();
    }

    private void saveEulaVersion() {
        // Writes 1.0 under "app_eula_version" in the "MainActivity" preferences file; apply writes
        // to disk asynchronously.
        getActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putFloat("app_eula_version", 1.0F).apply();
    }

    private void setHtmlText(TextView descView) {
        // Converts the [bb] markers in the layout's text to <b> tags, then renders the result as
        // HTML. Flag 0 is the legacy HtmlCompat mode.
        String descWithTags = descView.getText().toString();
        descWithTags = descWithTags.replace("[bb]", "<b>");
        descWithTags = descWithTags.replace("[/bb]", "</b>");

        descView.setText(HtmlCompat.fromHtml(descWithTags, 0));
    }

    @Override
    protected boolean requiresScrollToAccept() {
        // True, so in accept mode the base disables the buttons and shows the header until the
        // text has been scrolled to the end.
        return true;
    }

    @Override
    protected boolean hasSecondaryAction() {
        // True, so the base shows the footer only when the text is at its end.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, EulaUtil.getEulaThemeResId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with the container's layout params but not attached; it is added to
        // bottomLayout two lines later.
        View view = inflater.inflate(htmlMode ? R.layout.fragment_eula : R.layout.fragment_eula_old, container, false);
        initText(view);
        binding.bottomLayout.addView(view);
        setupButtons();
        setCancelable(false);
        return binding.getRoot();
    }

    /**
     * A null callback is allowed; accepting then only saves the version.
     */
    public void setAcceptCallback(Callback callback) {
        this.acceptCallback = callback;
    }
}
