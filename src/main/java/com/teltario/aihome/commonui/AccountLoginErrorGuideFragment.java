/*
 * Abstract guide screen shown after a failed third-party login, keyed by the auth type string in
 * its arguments. The message always opens with a general bullet. It adds one provider-specific
 * bullet when the type matches a NatnlConfig provider constant. The main button publishes the auth
 * type as a fragment result under "auth_type_wanted" and goes back, and the later link defers to
 * the subclass's later().
 */
package com.teltario.aihome.commonui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.LoginWeChat;
import com.teltario.engine.ASStringTool;
import com.teltario.natnl.NatnlConfig;

public abstract class AccountLoginErrorGuideFragment extends Fragment {
    // the fragment initialization parameter
    public static final String ARG_AUTH_TYPE = "auth_type";
    /**
     * Never null after onCreate: missing arguments or a missing key give an empty string, which
     * matches no provider and sends no retry result.
     */
    protected String mAuthType;

    private void initMsgView(View view) {

        TextView msgView = view.findViewById(R.id.message_text);

        String msg;
        msg = "";
        msg = msg + "\u2022 " + getString(R.string.later_error_guide_msg) + "\n\n";

        if (mAuthType.equals(NatnlConfig.providerGoogle)) {
            msg = msg + "\u2022 " + ASStringTool.replacePlaceholder(getString(R.string.error_guide_msg), getString(R.string.google_name)) + "\n\n";
        } else if (mAuthType.equals(NatnlConfig.providerFacebook)) {
            msg = msg + "\u2022 " + ASStringTool.replacePlaceholder(getString(R.string.error_guide_msg), getString(R.string.facebook_name)) + "\n\n";
        } else if (mAuthType.equals(NatnlConfig.providerTencentWeChat)) {
            // A LoginWeChat is built here only to check whether the app is installed; if it is
            // not, an update hint takes the place of the usual guide text.
            LoginWeChat mLoginWeChat = new LoginWeChat(requireActivity());
            if (mLoginWeChat.isWeChatInstalled()) {
                msg = msg + "\u2022 " + ASStringTool.replacePlaceholder(getString(R.string.error_guide_msg), getString(R.string.wechat_name)) + "\n\n";
            } else {
                msg = msg + "\u2022 " + getString(R.string.error_hint_we_chat_update_msg) + "\n\n";
            }
        } else if (mAuthType.equals(NatnlConfig.providerTencentQq)) {
            msg = msg + "\u2022 " + ASStringTool.replacePlaceholder(getString(R.string.error_guide_msg), getString(R.string.tencent_qq_name)) + "\n\n";
        } else if (mAuthType.equals(NatnlConfig.providerWeibo)) {
            msg = msg + "\u2022 " + ASStringTool.replacePlaceholder(getString(R.string.error_guide_msg), getString(R.string.weibo_name)) + "\n\n";
        }

        msgView.setText(msg);
    }

    private void initButtonView(View view) {
        Button button = view.findViewById(R.id.button);
        button.setOnClickListener(v -> {
            // An empty type sends no result, so listeners on "auth_type_wanted" only hear about a
            // concrete provider; the screen is popped back either way.
            if (!mAuthType.isEmpty()) {
                Bundle result = new Bundle();
                result.putString("try_again_auth_type", mAuthType);
                // The result goes through the activity's FragmentManager, so a listener must be
                // registered there under the same key to receive it.
                requireActivity().getSupportFragmentManager().setFragmentResult("auth_type_wanted", result);
            }
            requireActivity().onBackPressed();
        });
    }

    /**
     * Invoked when the later link is tapped; the subclass decides what happens next.
     */
    public abstract void later();

    private void initLaterView(View view) {
        TextView laterBtn = view.findViewById(R.id.later_btn);
        laterBtn.setOnClickListener(v -> {
            later();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mAuthType = getArguments().getString(ARG_AUTH_TYPE, "");
        } else {
            mAuthType = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_vip_error_radio_interesting_guide, container, false);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initMsgView(view);
        initButtonView(view);
        initLaterView(view);
    }
}
