/*
 * Shows the IPTV setup screen, where the user picks an IPTV profile or types VLAN IDs and
 * priorities by hand, then moves on to the apply-settings screen. The IPTV config LiveData from
 * the activity-scoped view model sets the default profile and the port texts. The profile LiveData
 * decides which section is visible. A shared text watcher keeps two bitmasks that, with the
 * profile, gate the Next button. Next copies any manual values into the selected profile before
 * navigating.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisIptvSetupBinding;
import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredIPTVSetupFragment extends Fragment{
    /**
     * Set in onCreateView and used by every view method below, so none of them may run before the
     * view exists.
     */
    private FragmentQisIptvSetupBinding mViewBinding;
    /**
     * Source of both LiveData streams observed in onViewCreated and of the getIPTVConfig request.
     */
    private BLEViewModel mViewMode;
    private IPTVData mIPTVData;
    /**
     * Starts as the config's "none" entry and is replaced by each non-null value of the profile
     * LiveData. It stays null until one of these arrives, which keeps Next disabled.
     */
    private IPTVData.Profile mSelectedProfile;
    /**
     * True when the profile name equals "manual" ignoring case. It picks the manual section in
     * updateView and the bitmask rule in updateBtnState.
     */
    private boolean mIsManualSetup = false;
    /**
     * Bits of the manual fields that are non-empty and also passed validation.
     */
    private int mFlagCurrentManualInput = 0;
    /**
     * Bits of the manual fields that are non-empty, valid or not.
     */
    private int mFlagTotalManualInputCheck;
    /**
     * Each of the six manual inputs gets its own bit (1, 2, 4, 8, 16, 32), so both masks fit in
     * one int.
     */
    private static final int FLAG_INTERNET_VID = (1 << 0);
    private static final int FLAG_INTERNET_PRIO = (1 << 1);
    private static final int FLAG_IPTV_VID = (1 << 2);
    private static final int FLAG_IPTV_PRIO = (1 << 3);
    private static final int FLAG_VOIP_VID = (1 << 4);
    private static final int FLAG_VOIP_PRIO = (1 << 5);

    /**
     * Built in onViewCreated from a template with the bounds filled in, and shown as the field
     * error on invalid input.
     */
    private String mManualVIDAlertMsg;
    private String mManualPRIOAlertMsg;

    /**
     * A single watcher serves all six inputs. It finds which field changed by comparing the
     * hashCode of each input's current text with that of s, checking in a fixed order, and the
     * first match wins.
     */
    private final TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            if (mViewBinding.manualSetupSection.internetVidInput.getText().hashCode() == s.hashCode()) {
                // An empty field clears both bits, so it is neither required nor counted, and its
                // error is removed.
                if (input.isEmpty()) {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck & ~FLAG_INTERNET_VID;
                    mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_INTERNET_VID;
                    mViewBinding.manualSetupSection.internetVidLayout.setError(null);
                } else {
                    // Any non-empty text marks the field as present, and the valid bit is set only
                    // if the check passes. With a valid internet VID and an invalid IPTV VID,
                    // total is 0b101 = 5 and current is 0b001 = 1, so Next stays off.
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck | FLAG_INTERNET_VID;
                    if (!ASStringTool.isValidVlanId(input)) {
                        mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_INTERNET_VID;
                        mViewBinding.manualSetupSection.internetVidLayout.setError(mManualVIDAlertMsg);
                    } else {
                        mFlagCurrentManualInput = mFlagCurrentManualInput | FLAG_INTERNET_VID;
                        mViewBinding.manualSetupSection.internetVidLayout.setError(null);
                    }
                }
            } else if (mViewBinding.manualSetupSection.internetPrioInput.getText().hashCode() == s.hashCode()) {
                if (input.isEmpty()) {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck & ~FLAG_INTERNET_PRIO;
                    mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_INTERNET_PRIO;
                    mViewBinding.manualSetupSection.internetPrioLayout.setError(null);
                } else {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck | FLAG_INTERNET_PRIO;
                    // Priority fields use isValidSmallIndex, while VID fields use isValidVlanId.
                    if (!ASStringTool.isValidSmallIndex(input)) {
                        mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_INTERNET_PRIO;
                        mViewBinding.manualSetupSection.internetPrioLayout.setError(mManualPRIOAlertMsg);
                    } else {
                        mFlagCurrentManualInput = mFlagCurrentManualInput | FLAG_INTERNET_PRIO;
                        mViewBinding.manualSetupSection.internetPrioLayout.setError(null);
                    }
                }
            } else if (mViewBinding.manualSetupSection.iptvVidInput.getText().hashCode() == s.hashCode()) {
                if (input.isEmpty()) {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck & ~FLAG_IPTV_VID;
                    mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_IPTV_VID;
                    mViewBinding.manualSetupSection.iptvVidLayout.setError(null);
                } else {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck | FLAG_IPTV_VID;
                    if (!ASStringTool.isValidVlanId(input)) {
                        mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_IPTV_VID;
                        mViewBinding.manualSetupSection.iptvVidLayout.setError(mManualVIDAlertMsg);
                    } else {
                        mFlagCurrentManualInput = mFlagCurrentManualInput | FLAG_IPTV_VID;
                        mViewBinding.manualSetupSection.iptvVidLayout.setError(null);
                    }
                }
            } else if (mViewBinding.manualSetupSection.iptvPrioInput.getText().hashCode() == s.hashCode()) {
                if (input.isEmpty()) {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck & ~FLAG_IPTV_PRIO;
                    mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_IPTV_PRIO;
                    mViewBinding.manualSetupSection.iptvPrioLayout.setError(null);
                } else {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck | FLAG_IPTV_PRIO;
                    if (!ASStringTool.isValidSmallIndex(input)) {
                        mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_IPTV_PRIO;
                        mViewBinding.manualSetupSection.iptvPrioLayout.setError(mManualPRIOAlertMsg);
                    } else {
                        mFlagCurrentManualInput = mFlagCurrentManualInput | FLAG_IPTV_PRIO;
                        mViewBinding.manualSetupSection.iptvPrioLayout.setError(null);
                    }
                }
            } else if (mViewBinding.manualSetupSection.voipVidInput.getText().hashCode() == s.hashCode()) {
                if (input.isEmpty()) {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck & ~FLAG_VOIP_VID;
                    mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_VOIP_VID;
                    mViewBinding.manualSetupSection.voipVidLayout.setError(null);
                } else {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck | FLAG_VOIP_VID;
                    if (!ASStringTool.isValidVlanId(input)) {
                        mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_VOIP_VID;
                        mViewBinding.manualSetupSection.voipVidLayout.setError(mManualVIDAlertMsg);
                    } else {
                        mFlagCurrentManualInput = mFlagCurrentManualInput | FLAG_VOIP_VID;
                        mViewBinding.manualSetupSection.voipVidLayout.setError(null);
                    }
                }
            } else if (mViewBinding.manualSetupSection.voipPrioInput.getText().hashCode() == s.hashCode()) {
                if (input.isEmpty()) {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck & ~FLAG_VOIP_PRIO;
                    mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_VOIP_PRIO;
                    mViewBinding.manualSetupSection.voipPrioLayout.setError(null);
                } else {
                    mFlagTotalManualInputCheck = mFlagTotalManualInputCheck | FLAG_VOIP_PRIO;
                    if (!ASStringTool.isValidSmallIndex(input)) {
                        mFlagCurrentManualInput = mFlagCurrentManualInput & ~FLAG_VOIP_PRIO;
                        mViewBinding.manualSetupSection.voipPrioLayout.setError(mManualPRIOAlertMsg);
                    } else {
                        mFlagCurrentManualInput = mFlagCurrentManualInput | FLAG_VOIP_PRIO;
                        mViewBinding.manualSetupSection.voipPrioLayout.setError(null);
                    }
                }
            }

            // Next is recomputed after every edit, even when no branch matched.
            updateBtnState();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("k99", "WiredIPTVSetupFragment: onCreate");
        // The view model is scoped to the activity, so other fragments that fetch it from the same
        // activity share its LiveData.
        mViewMode = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        mViewBinding = FragmentQisIptvSetupBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("k99", "WiredIPTVSetupFragment: onViewCreated");

        // Only when getValue() yields null is the config requested and the loading view shown. The data
        // observer hides the loading view once non-null data arrives.
        if (mViewMode.getIPTVDataLiveData().getValue() == null) {
            mViewMode.getIPTVConfig();
            mViewBinding.progressBar.setVisibility(View.VISIBLE);
        }
        mViewBinding.nextButton.setEnabled(false);
        // Next starts disabled until updateBtnState enables it. In manual mode the typed values
        // are written into mSelectedProfile first, so the profile holds them when navigation
        // happens.
        mViewBinding.nextButton.setOnClickListener(btn -> {
            if (mIsManualSetup) {
                setupManualConfig();
            }
            navigationToApplyFragment();
        });

        // Keeps the button clear of the bottom system inset when drawing edge to edge.
        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.nextButton);

        // VLAN ID range 2-4094, priority range 0-7
        mManualVIDAlertMsg = getString(2132019112);
        // The "%1$@" and "%2$@" placeholders are replaced with the bounds. Both messages come from
        // the same resource and differ only in the numbers substituted.
        mManualVIDAlertMsg = mManualVIDAlertMsg.replace("%1$@", "2").replace("%2$@", "4094");
        mManualPRIOAlertMsg = getString(2132019112);
        mManualPRIOAlertMsg = mManualPRIOAlertMsg.replace("%1$@", "0").replace("%2$@", "7");
        // Observer
        mViewMode.getIPTVDataLiveData().observe(getViewLifecycleOwner(), iptvData -> {
           Log.d("k99", "WiredIPTVSetupFragment: getIPTVDataLiveData - observe");
            if (iptvData != null) {
                mViewBinding.progressBar.setVisibility(View.INVISIBLE);
                mIPTVData = iptvData;
                // The default selection is the profile whose name is exactly "none", matched
                // case-sensitively. If there is no such profile, mSelectedProfile keeps its
                // previous value.
                mIPTVData.isp_profiles.stream().filter(profile -> "none".equals(profile.profile_name)).findFirst().ifPresent(profile -> mSelectedProfile = profile);
                initIPTVSelectView();
                initIPTVPortView();
                initVoIPView();
                initBridgeView();
                initManualView();
            }
        });

        // Registered after the data observer, so when both hold values the profile chosen here
        // overrides the "none" default.
        mViewMode.getIPTVProfileLiveData().observe(getViewLifecycleOwner(), profile -> {
            Log.d("k99", "WiredIPTVSetupFragment: getIPTVProfileLiveData - observe - profile");
            if (profile != null) {
                mSelectedProfile = profile;
                // The manual mode check ignores case, unlike the "none" lookup above.
                mIsManualSetup = profile.profile_name.equalsIgnoreCase("manual");
                updateView();
            }
        });
    }
    private void initManualView() {
        // "%@" in each template is replaced with the matching port name from the config's port
        // definitions.
        String vid_decs = getString(2132019111).replace("%@", mIPTVData.port_definitions.IPTV_PORT);
        mViewBinding.manualSetupSection.iptvPortDescText.setText(vid_decs);

        String prio_decs = getString(2132021035).replace("%@", mIPTVData.port_definitions.VOIP_PORT);
        mViewBinding.manualSetupSection.voipPortDescText.setText(prio_decs);

        // Every manual input reports to the same watcher, which tells them apart as described at
        // mInputWatcher.
        mViewBinding.manualSetupSection.internetVidInput.addTextChangedListener(mInputWatcher);
        mViewBinding.manualSetupSection.internetPrioInput.addTextChangedListener(mInputWatcher);
        mViewBinding.manualSetupSection.iptvVidInput.addTextChangedListener(mInputWatcher);
        mViewBinding.manualSetupSection.iptvPrioInput.addTextChangedListener(mInputWatcher);
        mViewBinding.manualSetupSection.voipVidInput.addTextChangedListener(mInputWatcher);
        mViewBinding.manualSetupSection.voipPrioInput.addTextChangedListener(mInputWatcher);
    }
    private void initIPTVSelectView() {
        // Falls back to the literal label "none" when no profile has been chosen yet.
        if (mSelectedProfile != null) {
            mViewBinding.selectSection.labelText.setText(mSelectedProfile.profile_name);
        } else {
            mViewBinding.selectSection.labelText.setText("none");
        }

        mViewBinding.selectSection.getRoot().setOnClickListener(btn -> {
           navigationToListFragment();
        });
        mViewBinding.selectSection.getRoot().setVisibility(View.VISIBLE);
    }

    private void initIPTVPortView() {
        mViewBinding.secondPortInfo.titleText.setText("IPTV STB Port");
    }

    private void initVoIPView() {
        mViewBinding.thirdPortInfo.titleText.setText("VoIP Port");
    }

    private void initBridgeView() {
        mViewBinding.firstPortInfo.titleText.setText("Bridge Port");
    }

    private void updateBtnState() {
        // Without a profile there is nothing to apply, so Next is off.
        if (mSelectedProfile == null) {
            mViewBinding.nextButton.setEnabled(false);
            return;
        }

        if (mIsManualSetup) {
            // Next is enabled only when at least one field is filled and every filled field is
            // valid. With only a valid internet VID, 1 == 1 and Next is on. With all fields empty,
            // current is 0 and Next is off.
            mViewBinding.nextButton.setEnabled((mFlagCurrentManualInput > 0) && (mFlagCurrentManualInput == mFlagTotalManualInputCheck));
        } else {
            // The "none" profile keeps Next disabled, and any other preset enables it, ignoring
            // case.
            if (mSelectedProfile.profile_name.equalsIgnoreCase("none")) {
                mViewBinding.nextButton.setEnabled(false);
            } else {
                mViewBinding.nextButton.setEnabled(true);
            }
        }
    }

    private void updateView() {
        // Requires a non-null mSelectedProfile; its only caller checks for that first.
        Log.d("k99","UpdateView - mSelectedProfile : " + mSelectedProfile.profile_name);
        mViewBinding.selectSection.labelText.setText(mSelectedProfile.profile_name);
        // Manual mode shows the input section and hides all three port rows.
        if(mIsManualSetup) {
            mViewBinding.manualSetupSection.getRoot().setVisibility(View.VISIBLE);

            mViewBinding.secondPortInfo.getRoot().setVisibility(View.GONE);
            mViewBinding.thirdPortInfo.getRoot().setVisibility(View.GONE);
            mViewBinding.firstPortInfo.getRoot().setVisibility(View.GONE);
        } else {
            mViewBinding.manualSetupSection.getRoot().setVisibility(View.GONE);

            // A port row is shown only when the profile's port string is non-empty. Each port
            // field is assumed to be non-null.
            if (!mSelectedProfile.iptv_port.isEmpty()) {
                mViewBinding.secondPortInfo.getRoot().setVisibility(View.VISIBLE);
                mViewBinding.secondPortInfo.valueText.setText(mSelectedProfile.iptv_port);

            } else {
                mViewBinding.secondPortInfo.getRoot().setVisibility(View.GONE);
            }
            if (!mSelectedProfile.voip_port.isEmpty()) {
                mViewBinding.thirdPortInfo.getRoot().setVisibility(View.VISIBLE);
                mViewBinding.thirdPortInfo.valueText.setText(mSelectedProfile.voip_port);

            } else {
                mViewBinding.thirdPortInfo.getRoot().setVisibility(View.GONE);
            }
            if (!mSelectedProfile.bridge_port.isEmpty()) {
                mViewBinding.firstPortInfo.getRoot().setVisibility(View.VISIBLE);
                mViewBinding.firstPortInfo.valueText.setText(mSelectedProfile.bridge_port);

            } else {
                mViewBinding.firstPortInfo.getRoot().setVisibility(View.GONE);
            }
        }
        updateBtnState();
    }

    private void setupManualConfig() {
        String internetVID = mViewBinding.manualSetupSection.internetVidInput.getText().toString();
        // Empty inputs are stored as "0". The selected profile object is changed in place rather
        // than copied.
        mSelectedProfile.switch_wan0tagid = internetVID.isEmpty() ? "0" : internetVID;
        String internetPrio = mViewBinding.manualSetupSection.internetPrioInput.getText().toString();
        mSelectedProfile.switch_wan0prio = internetPrio.isEmpty() ? "0" : internetPrio;
        String iptvVID = mViewBinding.manualSetupSection.iptvVidInput.getText().toString();
        mSelectedProfile.switch_wan1tagid = iptvVID.isEmpty() ? "0" : iptvVID;
        String iptvPrio = mViewBinding.manualSetupSection.iptvPrioInput.getText().toString();
        mSelectedProfile.switch_wan1prio = iptvPrio.isEmpty() ? "0" : iptvPrio;
        String voipVID = mViewBinding.manualSetupSection.voipVidInput.getText().toString();
        mSelectedProfile.switch_wan2tagid = voipVID.isEmpty() ? "0" : voipVID;
        String voipPrio = mViewBinding.manualSetupSection.voipPrioInput.getText().toString();
        mSelectedProfile.switch_wan2prio = voipPrio.isEmpty() ? "0" : voipPrio;
    }
    private void navigationToListFragment() {
        NavController navController = NavHostFragment.findNavController(this);
        // Navigates by id directly rather than through the generated directions class.
        navController.navigate(R.id.enter_iptv_list_fragment);
    }

    private void navigationToApplyFragment() {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.enter_apply_settings_fragment);
    }
}
