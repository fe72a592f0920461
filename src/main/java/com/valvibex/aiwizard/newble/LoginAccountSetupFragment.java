/*
 * Replaces the account setup page's behaviour for the BLE flow. Router limits and password support
 * are read from the shared view model, and the chosen credentials go back to it as an
 * AccountConfig instead of being applied here. initSettings supplies mDefPASSSupported, which
 * initLocalRandomPWD then checks, so the settings must be loaded first.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.valvibex.aiwizard.AccountSetupFragment2;
import com.valvibex.aiwizard.Common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountSetupFragment extends AccountSetupFragment2 {

    private BLEViewModel mViewModel;

    /**
     * Hands the user's choices to the view model. The next step is driven by whoever observes that
     * LiveData, not by this method.
     */
    @Override
    public void goToNextStage(String newUsername, String newPWD, boolean defPWDEnabled) {
        AccountConfig accountConfig = new AccountConfig();
        // The current credentials are fixed at "admin"/"admin", so this path assumes a router
        // still on its factory login.
        accountConfig.currentUsername = "admin";
        accountConfig.currentPWD = "admin";
        accountConfig.newUsername = newUsername;
        accountConfig.newPWD = newPWD;
        accountConfig.defPWDEnabled = defPWDEnabled;
        mViewModel.setConfigAccountLiveData(accountConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scope ViewModel to activity
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflates the shared account setup layout without attaching it, because the fragment
        // manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_account_setup_2, container, false);
    }

    @Override
    public void initLocalRandomPWD() {
        if (mDefPASSSupported) {
            if (acKey.isEmpty()) {
                Log.i("AiWizard", "LoginAccountSetupFragment - Generate local random password!");
                mLocalPassword = Utils.getLocal32CharacterPassword(true);
            }
            else {
                Log.d("AiWizard", "LoginAccountSetupFragment - Already has local password!");
                mLocalPassword = acKey;
            }
        }
    }

    @Override
    public void initSettings() {
        Router router = mViewModel.getRouter().getValue();
        // Math.max treats the defaults as a floor, not a cap. For example, a router reporting 0
        // gets 20, while one reporting 32 keeps 32. The same applies to the password limit of 16.
        mMaxUsernameLength = Math.max(router.maxUsernameLength, 20);
        mMaxPasswordLength = Math.max(router.maxPasswordLength, 16);
        mTcode = router.tCode;
        try {
            JSONObject jasonObject = new JSONObject(router.rcSupportJSONString);
            // A missing key counts as 0, which means no support. Any positive value enables it.
            int nDefPASSSupport = jasonObject.optInt("defpass_support", 0);
            mDefPASSSupported = nDefPASSSupport > 0;
        }
        catch (JSONException e) {
            Log.d("AiWizard", "LoginAccountSetupFragment - Parse RC JSON String exception.", e);
        }
    }
}
