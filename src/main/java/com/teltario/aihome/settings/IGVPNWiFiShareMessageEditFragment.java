/*
 * Lets the user edit a message and share it, together with an invitation link, through the system
 * share chooser. The link arrives in the newInstance arguments and is read in onCreate.
 * onViewCreated then sets up the toolbar, pre-fills a length-limited message field, shows the link
 * in the theme's primary color and wires the send button. Sending builds a plain-text ACTION_SEND
 * intent holding the message, a blank line and the link.
 */
package com.teltario.aihome.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.util.ThemeUtil;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class IGVPNWiFiShareMessageEditFragment extends MainActivityBaseFragment {

    private static final String ARG_SHARE_LINK = "arg_share_link";
    /**
     * This stays null if the fragment is created without an arguments bundle. The "" default
     * applies only when the bundle lacks the key.
     */
    private String shareLink;
    private TextInputLayout messageLayout;


    private void setupSendButton(View view) {
        Button sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(v -> shareMessage(v));
    }


    private void setupMessageInput(View view) {
        messageLayout = view.findViewById(R.id.text_field);
        // limit the length of the inner EditText
        Objects.requireNonNull(messageLayout.getEditText()).setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(500)
        });
        // default value
        messageLayout.getEditText().setText(R.string.share_link_dialog_message_default);
    }


    private void setupLinkText(View view) {
        TextView linkText = view.findViewById(R.id.link_text);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // A fixed heading, then a newline, so the link sits on its own line below it.
        ssb.append("Invitation link");
        ssb.append("\n");

        String link = shareLink;
        int color = ThemeUtil.getThemeAttributeValue(requireContext(), R.attr.colorPrimary);
        SpannableString linkstring = new SpannableString(link);
        // The span covers the whole link, so only the link text, not the heading, takes the
        // primary color.
        linkstring.setSpan(new ForegroundColorSpan(color), 0, linkstring.length(), 0);
        ssb.append(linkstring);
        linkText.setText(ssb);
    }


    private void shareMessage(View v) {
        // get input message
        String message = Objects.requireNonNull(messageLayout.getEditText()).getText().toString();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_TITLE, "ASUS Instant Guard app");
        // For example, message "Join me" and link L give the text "Join me\n\nL".
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + "\n" + shareLink);

        // A null title leaves the chooser's default title, and the chooser is shown even when a
        // default share app is set.
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }


    /**
     * The link goes through the arguments bundle rather than a field, so it is available again
     * when the system recreates the fragment.
     */
    public static IGVPNWiFiShareMessageEditFragment newInstance(String link) {
        IGVPNWiFiShareMessageEditFragment fragment = new IGVPNWiFiShareMessageEditFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SHARE_LINK, link);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shareLink = getArguments().getString(ARG_SHARE_LINK, "");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_igwifi_share_message_edit, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // toolbar and activity come from the base class. The title goes to a custom title view if
        // the layout has one, otherwise to the toolbar's own title.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_igwifi_ic_arrow_back);
            toolbar.setNavigationOnClickListener((v) -> {
                activity.onBackPressed();
            });

            TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) {
                toolbarTitle.setText(R.string.vpnwifi_share_message_title);
            }
            else {
                toolbar.setTitle(R.string.vpnwifi_share_message_title);
            }
        }

        // The message field is set up before the send button is wired, because shareMessage reads
        // messageLayout, which this step assigns.
        setupMessageInput(view);

        setupLinkText(view);

        setupSendButton(view);
    }
}
