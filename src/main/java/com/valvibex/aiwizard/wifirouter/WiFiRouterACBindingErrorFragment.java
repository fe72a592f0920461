/*
 * Shows why an account binding failed, from an error string passed to newInstance, and offers one
 * button that moves on to WiFiRouterFinalFragment. onCreate reads the string, onCreateView
 * inflates the view binding, and onViewCreated fills the message, then sets up the button, then
 * hides the secondary button. The message is a fixed first reason plus a second reason chosen by
 * exact match against NatnlConfig error constants; any other string replaces the whole text with a
 * generic message, followed by the raw string when it contains one of a listed set of codes.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentExpertWifiErrorHandleBinding;
import com.teltario.aihome.wizard.LoginWeChat;
import com.teltario.engine.ASStringTool;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiFiRouterACBindingErrorFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_ERROR_MESSAGE = "error_message";

    /**
     * Set in onCreateView; the init methods read it, so they must run only after the view is
     * inflated.
     */
    private FragmentExpertWifiErrorHandleBinding mViewBinding;
    /**
     * Never null after onCreate, because it defaults to an empty string, so the equals and
     * contains calls in initMsgView cannot throw on a missing argument.
     */
    private String mErrorMsg;

    public static WiFiRouterACBindingErrorFragment newInstance(int sectionNumber, String msg) {
        WiFiRouterACBindingErrorFragment fragment = new WiFiRouterACBindingErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_ERROR_MESSAGE, msg);
        fragment.setArguments(args);
        return fragment;
    }

    private void initButtonView() {
        // Button text.
        mViewBinding.actionButton.setText(R.string.btn_next);

        // Click listener.
        mViewBinding.actionButton.setOnClickListener(v -> {
            // The activity is looked up at click time; requireActivity throws if the page is
            // detached, and the cast assumes a WiFiRouterMainActivity host.
            WiFiRouterMainActivity wiFiRouterMainActivity = (WiFiRouterMainActivity) requireActivity();
            Fragment fragment = WiFiRouterFinalFragment.newInstance(1);
            wiFiRouterMainActivity.goNextFragment(fragment, WiFiRouterFinalFragment.class.getName());
        });

        // Pad the button above the bottom system bar.
        EdgeToEdgeUtils.applyBottomInsetPadding(mViewBinding.actionButton);
    }

    private void initLaterView() {
        // Visibility.
        mViewBinding.secondaryButton.setVisibility(View.GONE);
    }

    private void initMsgView() {
        // Title text.
        mViewBinding.titleText.setText(R.string.ac_binding_fail_title);

        // Message.
        String msg = "";

        // Show "First Reason".
        msg += BULLET;
        msg += getString(R.string.ac_binding_fail_reason_find);
        msg += LF;
        msg += LF;

        // Show "Second Reason".
        if (mErrorMsg.equals(NatnlConfig.ERROR_BIND_ACCOUNT_FAIL)) {
            msg += BULLET;
            msg += ASStringTool.replacePlaceholder(getString(R.string.ac_binding_fail_reason_others), getString(R.string.ac_binding_fail_reason_acc_bind_9));
            msg += LF;
            msg += LF;
        } else if (mErrorMsg.equals(NatnlConfig.ERROR_BIND_USER_LIMIT)) {
            msg += BULLET;
            msg += ASStringTool.replacePlaceholder(getString(R.string.ac_binding_fail_reason_others), getString(R.string.ac_binding_fail_reason_acc_bind_8));
            msg += LF;
            msg += LF;
        } else if (mErrorMsg.equals(NatnlConfig.ERROR_BIND_WECHAT)) {
            msg += BULLET;
            // A LoginWeChat is built only to check installation; without the app, a fixed text
            // replaces the placeholder message.
            if (new LoginWeChat(requireActivity()).isWeChatInstalled()) {
                msg += ASStringTool.replacePlaceholder(getString(R.string.ac_binding_fail_reason_others), getString(R.string.ac_binding_fail_reason_acc_bind_11));
            } else {
                msg += getString(R.string.ac_binding_fail_reason_no_wechat);
            }
            msg += LF;
            msg += LF;
        } else if (mErrorMsg.equals(NatnlConfig.ERROR_BIND_LANGUAGE)) {
            msg += BULLET;
            msg += ASStringTool.replacePlaceholder(getString(R.string.ac_binding_fail_reason_others), getString(R.string.ac_binding_fail_reason_acc_bind_10));
            msg += LF;
            msg += LF;
        } else if (mErrorMsg.equals(NatnlConfig.ERROR_BIND_CLOUD_ACCOUNT)) {
            msg += BULLET;
            msg += ASStringTool.replacePlaceholder(getString(R.string.ac_binding_fail_reason_others), getString(R.string.ac_binding_fail_reason_acc_bind_12));
            msg += LF;
            msg += LF;
        } else {
            // Other errors show only the generic message.
            msg = getString(R.string.ac_binding_fail_reason_acc_bind);

            // Show Error Code.
            if (mErrorMsg.contains(String.valueOf(13006)) || mErrorMsg.contains(String.valueOf(13007)) || mErrorMsg.contains(String.valueOf(13008)) || mErrorMsg.contains(String.valueOf(13009)) || mErrorMsg.contains(String.valueOf(13001)) || mErrorMsg.contains(String.valueOf(13003)) || mErrorMsg.contains(String.valueOf(13010)) || mErrorMsg.contains(String.valueOf(13002))) {
                msg += "(Error code " + mErrorMsg + ")";
            }
        }

        // Show Content.
        mViewBinding.messageText.setText(msg);
    }

    /**
     * A bullet character followed by a space, placed before each reason.
     */
    private static final String BULLET = "\u2022 ";
    private static final String LF = "\n";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorMsg = "";
        if (getArguments() != null) {
            // The default covers both a missing key and a null value, keeping mErrorMsg non-null.
            mErrorMsg = getArguments().getString(ARG_ERROR_MESSAGE, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentExpertWifiErrorHandleBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Message first, then the button, then the secondary button is hidden.
        initMsgView();
        initButtonView();
        initLaterView();
    }
}
