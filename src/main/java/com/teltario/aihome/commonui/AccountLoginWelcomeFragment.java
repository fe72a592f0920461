/*
 * Turns a chosen provider name into one sign-in flow in signIn. The name comes from a tap on the
 * grid or from the list page's fragment result. The Google and QQ flows, and the Facebook one
 * through its helper, finish in onActivityResult or in callbacks, which then call one of the four
 * navigation hooks. Those hooks are empty here, so nothing is shown unless a subclass overrides
 * them. mList feeds both the adapter and the position lookup in onItemClick.
 */
package com.teltario.aihome.commonui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.teltario.aihome.ASWeChatSDK;
import com.teltario.aihome.R;
import com.teltario.aihome.wizard.LoginFacebook;
import com.teltario.aihome.wizard.LoginGoogle;
import com.teltario.aihome.wizard.LoginQQ;
import com.teltario.aihome.wizard.LoginWeChat;
import com.teltario.engine.ASAccount;
import com.teltario.natnl.NatnlConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The account sign-in welcome: a grid of sign-in providers (the vendor account first, then the
 * social ones, and "other" for the full list in SocialMediaAccountListFragment, whose choice comes
 * back as the "auth_type" fragment result). The vendor account opens its own login page; a social
 * sign-in hands its account to the processing page; a failed one opens the error guide. Subclasses
 * say where each of these pages is shown.
 */
public class AccountLoginWelcomeFragment extends Fragment implements SocialMediaListAdapter.OnItemClickListener {
    /**
     * Request code for the Google sign-in intent. onActivityResult handles the Google answer only
     * under this code.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    /**
     * Read from the "section_number" argument, 0 when absent, and passed on to the vendor-account
     * page.
     */
    protected int mSectionNum;
    /**
     * Provider names in grid order. The adapter is given this list, and onItemClick reads the name
     * at the clicked position from it.
     */
    final List<String> mList = new ArrayList<>();
    /**
     * Created on the first Facebook sign-in and then reused. onActivityResult forwards results to
     * it while it exists.
     */
    LoginFacebook mLoginFacebook;
    LoginQQ mLoginQQ;
    private LoginGoogle mLoginGoogle;

    /**
     * These hooks have no body here. Each is called from the sign-in paths below and does nothing
     * unless overridden.
     */
    public void goASUSAccountLoginFragment(int sectionNumber) {
    }

    public void goErrorGuideFragment(String authType) {
    }

    public void goListFragment() {
    }

    public void goProcessingPage(ASAccount account, String token) {
    }

    public void initLaterView(View view) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionNum = getArguments().getInt("section_number");
        }
        // The list page reports its choice as the "auth_type" result, delivered within this
        // fragment's lifecycle. A missing "choose_auth_type" yields "", so signIn never gets null.
        getParentFragmentManager().setFragmentResultListener("auth_type", this,
                (key, result) -> signIn(result.getString("choose_auth_type", "")));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expert_wifi_welcome, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        SocialMediaListAdapter adapter = new SocialMediaListAdapter(mList, false);
        adapter.setItemClickListener(this);
        // The adapter is handed over through a post, so that work runs later on the UI thread.
        // initLaterView below therefore runs before it.
        recyclerView.post(new AccountLoginWelcomeFragment$4(this, recyclerView, adapter));
        initLaterView(view);
    }

    @Override
    public void onItemClick(int position) {
        signIn(mList.get(position));
    }

    /** Starts the sign-in of the chosen provider. */
    private void signIn(String provider) {
        Log.d("AiHome", "AccountLoginWelcomeFragment - sign in with " + provider);
        // The vendor check uses contains and comes first, so any name that includes that constant
        // goes to the vendor page. The other cases need an exact match.
        if (provider.contains(NatnlConfig.providerAsus)) {
            goASUSAccountLoginFragment(mSectionNum);
        } else if (provider.equals("other")) {
            goListFragment();
        } else if (provider.equals(NatnlConfig.providerFacebook)) {
            if (mLoginFacebook == null) {
                mLoginFacebook = new LoginFacebook();
            }
            mLoginFacebook.login(this, new FacebookCallback());
        } else if (provider.equals(NatnlConfig.providerGoogle)) {
            // Unlike the Facebook helper, the Google and QQ helpers are made anew on each attempt.
            // Each new one replaces the helper that onActivityResult will use.
            mLoginGoogle = new LoginGoogle(requireActivity());
            startActivityForResult(mLoginGoogle.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
        } else if (provider.equals(NatnlConfig.providerTencentQq)) {
            mLoginQQ = new LoginQQ(requireActivity());
            mLoginQQ.setListener(new AccountLoginWelcomeFragment$6(this, mLoginQQ));
            mLoginQQ.login(requireActivity());
        } else if (provider.equals(NatnlConfig.providerTencentWeChat)) {
            // If the WeChat app is not installed, the error guide is shown instead of an auth
            // request.
            if (new LoginWeChat(requireActivity()).isWeChatInstalled()) {
                ASWeChatSDK.getInstance().init(requireActivity());
                ASWeChatSDK.getInstance().requestAuth();
            } else {
                goErrorGuideFragment(provider);
            }
        } else {
            // Any name not matched above ends at the error guide.
            goErrorGuideFragment(provider);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook and QQ helpers whatever the request code, whenever
        // those helpers exist.
        if (mLoginFacebook != null) {
            mLoginFacebook.onActivityResult(requestCode, resultCode, data);
        }
        if (mLoginQQ != null) {
            mLoginQQ.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_GOOGLE_SIGN_IN && mLoginGoogle != null) {
            try {
                // getResult throws ApiException when the sign-in task failed, which lands in the
                // catch below.
                GoogleSignInAccount googleAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                // The account conversion completes asynchronously, so its outcome is moved onto
                // the UI thread before any navigation. A null account counts as a failure, just
                // like an exception.
                mLoginGoogle.toAsAccountAsync(googleAccount).whenComplete((account, throwable) ->
                        requireActivity().runOnUiThread(() -> {
                            if (throwable != null || account == null) {
                                goErrorGuideFragment(NatnlConfig.providerGoogle);
                            } else {
                                goProcessingPage((ASAccount) account, ((ASAccount) account).accessToken);
                            }
                        }));
            } catch (ApiException e) {
                Log.d("AiHome", "AccountLoginWelcomeFragment - Google sign-in failed", e);
                goErrorGuideFragment(NatnlConfig.providerGoogle);
            }
        }
    }

    /** Facebook's answer: the token, the e-mail (the user id until the profile answers) and the name. */
    private class FacebookCallback implements LoginFacebook.FacebookLoginCallback {
        @Override
        public void onCompleted(String[] token) {
            ASAccount account = new ASAccount();
            account.authType = NatnlConfig.providerFacebook;
            account.accessToken = token[0];
            account.email = token[1];
            account.nickName = token[2];
            // The token goes to the processing page both inside the account and as its own
            // argument.
            goProcessingPage(account, token[0]);
        }

        @Override
        public void onCancel() {
            goErrorGuideFragment(NatnlConfig.providerFacebook);
        }
    }
}
