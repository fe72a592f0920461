/*
 * Prelink account step that stores the chosen admin username, password and a mesh group ID into
 * the activity's setup data, then applies them and moves to the setting-up screen. initSettings
 * supplies the base fragment with username and password length limits and the country code taken
 * from the data engine. goToNextStage casts mActivity to PrelinkMainActivity, so the host must be
 * that activity.
 */
package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.AccountSetupFragment;

public class PrelinkAccountSetupFragment extends AccountSetupFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;

    // Create a PrelinkAccountSetupFragment instance with arguments
    public static PrelinkAccountSetupFragment newInstance(int sectionNumber) {
        PrelinkAccountSetupFragment fragment = new PrelinkAccountSetupFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void goToNextStage(String username, String password) {
        PrelinkMainActivity prelinkActivity = (PrelinkMainActivity)mActivity;
        prelinkActivity.insertSetupData("username", username);
        prelinkActivity.insertSetupData("password", password);

        String groupId = mDataEngine.bleDeviceGroupId;

        // If the engine reports no group ID, one is generated as the MD5 hex of the target BLE
        // device address joined with the current time in milliseconds. For example, "AA:BB" plus
        // 1700 hashes "AA:BB1700", so a new ID comes out on each call.
        if (groupId.length() == 0) {
            groupId = ASStringTool.md5Hex(prelinkActivity.getTargetBLEDevice().address + System.currentTimeMillis());
            Log.d("k99","Generate group id "+groupId);
        }

        prelinkActivity.insertSetupData("groupID", groupId);

        Log.d("k99","mDataEngine.bleAmasSupport : "+mDataEngine.amasSupport);
        // AiMesh mode is requested asynchronously, and only when the device reports support for
        // it.
        if (mDataEngine.amasSupport) {
            mDataEngine.setAiMeshModeAsync();
        }

        // Apply runs after all three setup values are inserted, so username, password and groupID
        // are all present when it runs.
        prelinkActivity.apply();
        // Back press and the toolbar listener are turned off before moving on, so the user cannot
        // leave the setting-up screen once it starts.
        prelinkActivity.setBackPressEnabled(false);
        prelinkActivity.disableToolbarListener();
        prelinkActivity.goNextFragment(PrelinkSettingUpFragment.newInstance(1), PrelinkSettingUpFragment.class.getName());
    }

    @Override
    public void initSettings() {
        Log.d("AiWizard", "PrelinkAccountSetupFragment - initSettings");
        Log.d("AiWizard", "mDataEngine.bleDeviceInfoMaxAdminNameLength :" + mDataEngine.maxAdminNameLength);
        Log.d("AiWizard", "mDataEngine.bleDeviceInfoMaxAdminKeyLength :" + mDataEngine.maxAdminKeyLength);
        // Both limits are floors. A reported value below 20 (or 16) is raised to it, so 12 gives
        // 20 and 32 stays 32.
        mMaxUsernameLength = Math.max(mDataEngine.maxAdminNameLength, 20);
        mMaxPasswordLength = Math.max(mDataEngine.maxAdminKeyLength, 16);
        // The country code is copied through unchanged for the base fragment to use.
        mTcode = mDataEngine.countryCode;
        Log.d("AiWizard", "mMaxUsernameLength :" + mMaxUsernameLength);
        Log.d("AiWizard", "mMaxPasswordLength :" + mMaxPasswordLength);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment framework.
        View root = inflater.inflate(R.layout.prelink_account_setup_fragment, container, false);
        return root;
    }
}
