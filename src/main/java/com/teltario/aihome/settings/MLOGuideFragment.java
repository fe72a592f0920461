/*
 * Shows an MLO guide whose description depends on the device's Wi-Fi schedule, and opens
 * MLOWiFiSetupFragment from its action button. onCreate reads the has_legacy_iot_network argument
 * and parses the current device's schedule data from the AiHomeEngine singleton; both results are
 * kept in fields and used later in onViewCreated. The legacy flag is passed unchanged as the setup
 * fragment's argument, and the schedule flag adds an extra bullet to the description.
 */
package com.teltario.aihome.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentMloGuideBinding;
import com.teltario.aihome.model.WiFiScheduleModel;
import com.teltario.aihome.wizard.WiFiScheduler;
import com.teltario.engine.AiHomeEngine;

public class MLOGuideFragment extends Fragment {
    private FragmentMloGuideBinding binding;
    private boolean hasLegacyIotNetwork = false;
    /**
     * Stays false when parseData yields null, so no schedule bullet is shown.
     */
    private boolean scheduleEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if ( bundle != null ){
            // A missing argument defaults to false.
            hasLegacyIotNetwork = bundle.getBoolean("has_legacy_iot_network",false);
        }
        // Needs currentDevice to be set on the engine before this fragment is created.
        WiFiScheduleModel schedule = WiFiScheduler.parseData(AiHomeEngine.getInstance().currentDevice.wifiScheduleData);
        if (schedule != null) {
            scheduleEnabled = WiFiScheduler.isAnyScheduleEnabled(schedule);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMloGuideBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = requireActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setPageTitle(getString(2132019441));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.actionButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("has_legacy_iot_network",hasLegacyIotNetwork);
            Fragment mloWiFiSetupFragment = new MLOWiFiSetupFragment();
            mloWiFiSetupFragment.setArguments(bundle);
            // Replaces the content of fragmentPlaceHolder and records the step on the back stack
            // under the class's simple name, so Back returns to this guide.
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.fragmentPlaceHolder,
                            mloWiFiSetupFragment,
                            MLOWiFiSetupFragment.class.getSimpleName()
                    )
                    .addToBackStack(MLOWiFiSetupFragment.class.getSimpleName())
                    .commit();
        });

        // A paragraph after two newlines, then bullets: two when scheduleEnabled is true,
        // otherwise one.
        String desc = "\n\n" + getString(2132019438) + "\n• " + getString(2132019439);
        if (scheduleEnabled) {
            desc += "\n• " + getString(2132019440);
        }

        // append keeps the title text from the layout and adds desc after it.
        binding.titleText.append(desc);
    }
}
