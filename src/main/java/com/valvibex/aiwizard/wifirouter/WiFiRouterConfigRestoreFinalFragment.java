/*
 * Final screen after a config restore: it shows the current device's icon and, once the shared
 * ConfigViewModel's selected config is non-null, adds summary rows to buttonContainer in order:
 * account, then one per Wi-Fi band, then admin credentials. Each row inflates the same item layout
 * and uses the same top margin, and the account and admin rows can each be left out by their own
 * checks. The action button logs a summary line and asks WiFiRouterMainActivity to finish setup.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentQisRestoreFinalBinding;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizard.model.RouterConfigModel;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;
import com.valvibex.aiwizardlibrary.R;

import java.util.Arrays;

public class WiFiRouterConfigRestoreFinalFragment extends Fragment {

    private ConfigViewModel mConfigViewModel;

    private FragmentQisRestoreFinalBinding mViewBinding;

    /**
     * Adds the account row only when an account exists and its ID equals the current device's
     * owner account ID; otherwise nothing is added.
     */
    private void initAccountInfoView() {
        Log.d("AiWizard", "WiFiRouterRestoreFinalFragment - initAccountInfoView");
        // Account info
        if(!AiHomeEngine.getInstance().hasAccount() ||
                !AiHomeEngine.getInstance().account.accountId.equals(AiHomeEngine.getInstance().currentDevice.ownerAccountId)) {
            Log.d("AiWizard", "WiFiRouterRestoreFinalFragment - Account not login or accounts not match.");
            return;
        }

        LayoutInflater inflater = getLayoutInflater();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getResources().getDimensionPixelOffset(2131165323), 0, 0);

        // Inflated without attaching; addView then attaches it with the margin params built above.
        View placeholderView = inflater.inflate(2131559205, mViewBinding.buttonContainer, false);

        ImageView icon = placeholderView.findViewById(R.id.icon);
        icon.setImageResource(WiFiRouterUtils.getSocialNetworkIcon(AiHomeEngine.getInstance().account.authType));

        TextView textView, descriptionView;
        textView = placeholderView.findViewById(R.id.text_view);
        descriptionView = placeholderView.findViewById(R.id.description_text_view);

        String socialNetworkId = AiHomeEngine.getInstance().account.authType;

        // check login provider
        if(socialNetworkId.equals(NatnlConfig.providerAsus)       ||
                socialNetworkId.equals(NatnlConfig.providerAsusCn)   ||
                socialNetworkId.equals(NatnlConfig.providerTencentWeChat) ||
                socialNetworkId.equals(NatnlConfig.providerTencentQq)     ||
                socialNetworkId.equals(NatnlConfig.providerWeibo))
        {
            // For the five providers listed, the title is the login type and the description is
            // the display name; for any other provider the title is the display name (or the login
            // type when that is empty) and the description is the account name.
            textView.setText(AccountBindingFeature.getLoginTypeStringRes(socialNetworkId));
            descriptionView.setText(AiHomeEngine.getInstance().account.displayName);
        } else {

            if(AiHomeEngine.getInstance().account.displayName.isEmpty()) {
                textView.setText(AccountBindingFeature.getLoginTypeStringRes(socialNetworkId));
            } else {
                textView.setText(AiHomeEngine.getInstance().account.displayName);
            }

            descriptionView.setText(AiHomeEngine.getInstance().account.accountName);
        }

        mViewBinding.buttonContainer.addView(placeholderView, params);
    }

    /**
     * Skips the admin row only when all three checks hold: the default-admin flag is set, the
     * password is 32 characters long, and it begins with the fixed prefix; in every other case the
     * name and password rows are added.
     */
    private void initAdminInfoView() {
        Log.d("AiWizard", "WiFiRouterRestoreFinalFragment - initAdminInfoView");

        // check for default password case
        if(AiHomeEngine.getInstance().currentDevice.isDefaultAdmin &&
           AiHomeEngine.getInstance().currentDevice.getAdminPassword().length() == 32 &&
           AiHomeEngine.getInstance().currentDevice.getAdminPassword().startsWith("router1#")) {
            Log.d("AiWizard", "WiFiRouterRestoreFinalFragment - Default password case. Do not show admin info.");
            return;
        }

        LayoutInflater inflater = getLayoutInflater();

        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        margins.setMargins(0, getResources().getDimensionPixelOffset(2131165323), 0, 0);

        View configView = inflater.inflate(2131559205, mViewBinding.buttonContainer, false);

        ImageView icon = configView.findViewById(R.id.icon);
        icon.setImageResource(2131233021);

        TextView textView, descriptionView;
        textView = configView.findViewById(R.id.text_view);
        descriptionView = configView.findViewById(R.id.description_text_view);

        // Each row is a resource label, ": ", and the device's current admin value.
        textView.setText(getString(2132021025) + ": " + AiHomeEngine.getInstance().currentDevice.adminName);
        descriptionView.setText(getString(2132019879) + ": " + AiHomeEngine.getInstance().currentDevice.getAdminPassword());

        mViewBinding.buttonContainer.addView(configView, margins);
    }

    /**
     * Adds one row for each listed band that has a config pair, picking an icon from the band name
     * and from which other bands are present.
     */
    private void initWiFiInfoView(RouterConfigModel config) {
        LayoutInflater inflater = getLayoutInflater();

        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        margins.setMargins(0, getResources().getDimensionPixelOffset(2131165323), 0, 0);

        String bandList = config.getWlnBandList();

        // Split on "<" the same way as the list adapter, so "2g1<5g1<5g2" gives three bands.
        String[] bands = bandList.split("<");

        // sort bands so that 2G is shown as the first item
        Arrays.sort(bands, String::compareTo);

        // After the lexicographic sort, "2g1" comes before "5g1", "5g2", "6g1" and "6g2".
        for(String band: bands) {
            Pair<String, String> pair = config.getWiFiConfigs().get(band);
            if(pair != null) {

                View configView = inflater.inflate(2131559205, mViewBinding.buttonContainer, false);

                ImageView icon = configView.findViewById(R.id.icon);

                TextView textView, descriptionView;
                textView = configView.findViewById(R.id.text_view);
                descriptionView = configView.findViewById(R.id.description_text_view);

                textView.setText(getString(2132020264) + ": " + pair.first);
                descriptionView.setText(getString(2132020267) + ": " + pair.second);

                // Stays 0 for any band name that matches none of the checks below.
                int iconResId = 0;

                if(band.equals("2g1")) {
                    // Counts every listed band, even ones without a config pair, so "2g1<5g1"
                    // picks the first icon for "2g1" even if "5g1" has no entry.
                    if(bands.length > 1) {
                        iconResId = 2131233022;
                    } else {
                        iconResId = 2131233027;
                    }
                } else if(band.equals("5g1")) {
                    // Checks the raw band list text, so "2g1<5g1<5g2" chooses the first 5g1 icon
                    // and "2g1<5g1" the other one.
                    if(bandList.contains("5g2")) {
                        iconResId = 2131233023;
                    } else {
                        iconResId = 2131233025;
                    }
                } else if(band.equals("5g2")) {
                    iconResId = 2131233024;
                } else if(band.contains("6g1")) {
                    if(bandList.contains("6g2")) {
                        iconResId = 2131231841;
                    } else {
                        iconResId = 2131233026;
                    }
                } else if(band.contains("6g2")) {
                    iconResId = 2131231842;
                }

                icon.setImageResource(iconResId);

                mViewBinding.buttonContainer.addView(configView, margins);
            }
        }
    }

    public static WiFiRouterConfigRestoreFinalFragment newInstance() {
        return new WiFiRouterConfigRestoreFinalFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same activity-scoped instance as the list fragment, which sets the selected config.
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisRestoreFinalBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        mViewBinding.statusImage.setImageBitmap(ASProductDatabase.getInstance().loadIconFromAssets(requireContext(), ASProductDatabase.getInstance().getIconFileName(device.modelName, "", device.productId)));

        // restored profile
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), config-> {
            // A null config adds no rows; each non-null value runs all three init methods.
            if(config != null) {

                // account info
                initAccountInfoView();

                // wifi info
                initWiFiInfoView(config);

                // admin info
                initAdminInfoView();
            }
        });

        mViewBinding.actionButton.setOnClickListener(v -> {
            // Writes the completion summary log before handing control to the activity's
            // finishSetup.
            AiHomeEngine.getInstance().feedbackAddSummaryLog("AiWizard", "Fully Config Transfer completed.");
            ((WiFiRouterMainActivity)requireActivity()).finishSetup();
        });
    }
}
