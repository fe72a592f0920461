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
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisStaticIpSetup2Binding;
import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects static WAN settings (IP, mask, gateway and up to two DNS servers). It stores them as a
 * WANConfig in the shared view model, then opens the IPTV option screen or the apply screen.
 */
public class WiredStaticIPSetupFragment extends Fragment {

    private BLEViewModel mViewModel;
    private FragmentQisStaticIpSetup2Binding mViewBinding;
    private boolean mIsIPTVSupported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mViewBinding = FragmentQisStaticIpSetup2Binding.inflate(inflater, container, false);

        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The router must already be set by an earlier step; a null value makes the next line
        // throw.
        Router curRouter = mViewModel.getRouter().getValue();

        try {
            JSONObject rcSupportInfo = new JSONObject(curRouter.rcSupportJSONString);
            // IPTV is offered only when noiptv_support is 0 or missing and Utils.isIPTVSetupNeeded
            // also returns true.
            mIsIPTVSupported = rcSupportInfo.optInt("noiptv_support", 0) == 0 &&
                    Utils.isIPTVSetupNeeded(
                            curRouter.tCode, String.valueOf(curRouter.bleAPILevel), true);
        } catch (JSONException e) {
            Log.d("AiWizard", "WiredWanDetectFragment - Parse RC JSON String exception.", e);
            // If the JSON can't be parsed, the IPTV step is skipped.
            mIsIPTVSupported = false;
        }

        // A view made anew gets its listeners too; the restored field texts then re-evaluate the
        // button through mInputWatcher.
        mViewBinding.fourthEdit.addTextChangedListener(mInputWatcher);
        mViewBinding.fifthEdit.addTextChangedListener(mInputWatcher);
        mViewBinding.thirdEdit.addTextChangedListener(mInputWatcher);
        mViewBinding.firstEdit.addTextChangedListener(mInputWatcher);
        mViewBinding.secondEdit.addTextChangedListener(mInputWatcher);
        // Starts disabled; only mInputWatcher turns it on.
        mViewBinding.actionButton.setEnabled(false);

        mViewBinding.actionButton.setOnClickListener(v->goNext());

        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.actionButton);
    }

    /**
     * Declare the behavior of EditBox's text changed.
     */
    private final TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean enable = ASStringTool.isIpAddress(Objects.requireNonNull(mViewBinding.fourthEdit.getText()).toString().trim());
            if(enable) {
                enable = ASStringTool.isIpAddress(Objects.requireNonNull(mViewBinding.fifthEdit.getText()).toString().trim());
            }
            if(enable) {
                enable = ASStringTool.isIpAddress(Objects.requireNonNull(mViewBinding.thirdEdit.getText()).toString().trim());
            }
            // Both DNS fields empty disables the button even if the other three are valid.
            if(enable && Objects.requireNonNull(mViewBinding.firstEdit.getText()).toString().trim().equals("") &&
                    Objects.requireNonNull(mViewBinding.secondEdit.getText()).toString().trim().equals("")) {
                enable = false;
            }

            if(enable && !mViewBinding.firstEdit.getText().toString().trim().isEmpty()) {
                enable = ASStringTool.isIpAddress(mViewBinding.firstEdit.getText().toString().trim());
            }

            if(enable && !mViewBinding.secondEdit.getText().toString().trim().isEmpty()) {
                enable = ASStringTool.isIpAddress(mViewBinding.secondEdit.getText().toString().trim());
            }

            mViewBinding.actionButton.setEnabled(enable);
        }
    };

    private void goNext() {
        setupWanConfig();

        if(mIsIPTVSupported) {
            navigationToIPTVOptionFragment();
        } else {
            navigationToWanApplyFragment();
        }
    }

    private void navigationToIPTVOptionFragment() {
        NavHostFragment.findNavController(WiredStaticIPSetupFragment.this)
                .navigate(R.id.action_wiredStaticIPSetupFragment_to_wiredIPTVOptionFragment);
    }

    private void navigationToWanApplyFragment() {
        NavHostFragment.findNavController(WiredStaticIPSetupFragment.this)
                .navigate(R.id.action_wiredStaticIPSetupFragment_to_wiredWanApplyFragment);
    }

    private void setupWanConfig() {
        WANConfig wanConfig = new WANConfig();
        wanConfig.wanType = 1;//static ip
        wanConfig.wanDNSEnableString = "1";

        // Trimmed the same way as in validation, so the stored strings are the ones that were
        // checked.
        wanConfig.staticWanIp = Objects.requireNonNull(mViewBinding.fourthEdit.getText()).toString().trim();
        wanConfig.staticSubMask = Objects.requireNonNull(mViewBinding.fifthEdit.getText()).toString().trim();
        wanConfig.staticWanGateway = Objects.requireNonNull(mViewBinding.thirdEdit.getText()).toString().trim();
        wanConfig.staticDNS1 = Objects.requireNonNull(mViewBinding.firstEdit.getText()).toString().trim();
        wanConfig.staticDNS2 = Objects.requireNonNull(mViewBinding.secondEdit.getText()).toString().trim();

        // Set before goNext navigates, so the next screen reads this config.
        mViewModel.setConfigWanLiveData(wanConfig);
    }
}
