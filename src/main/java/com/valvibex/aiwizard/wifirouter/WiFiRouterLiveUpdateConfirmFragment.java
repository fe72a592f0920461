/*
 * Confirmation step for a firmware live update. It shows the product icon from the current QIS
 * profile when one is present. Confirm calls applySettings on the activity-scoped QISWiFiViewModel
 * and opens the live-update progress page. Cancel resets the view model's firmware-update flag and
 * continues to SettingUpFragment2. The update state is observed, and a websStateLevel of "1" or
 * "2" hides the cancel button.
 */
package com.valvibex.aiwizard.wifirouter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentQisFwLiveUpdateConfirmBinding;
import com.teltario.engine.ASDeviceQISProfile;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;

/**
 * A simple {@link Fragment} subclass.
 */
public class WiFiRouterLiveUpdateConfirmFragment extends Fragment {

    private FragmentQisFwLiveUpdateConfirmBinding mViewBinding;
    /**
     * Obtained from the activity scope in onCreate, so the update state and applySettings are
     * shared with the progress page and the other wizard fragments.
     */
    private QISWiFiViewModel mViewModel;

    public WiFiRouterLiveUpdateConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WiFiRouterLiveUpdateConfirmFragment.
     */
    public static WiFiRouterLiveUpdateConfirmFragment newInstance() {
        WiFiRouterLiveUpdateConfirmFragment fragment = new WiFiRouterLiveUpdateConfirmFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mViewBinding = FragmentQisFwLiveUpdateConfirmBinding.inflate(inflater, container, false);

        return mViewBinding.getRoot();
    }

    private void initProductIcon() {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        // A null bitmap leaves the layout's default image in place.
        Bitmap productIcon = qisProfile.getBitmap();

        if (productIcon != null) {
            mViewBinding.icon.setImageBitmap(productIcon);
        }
    }

    private void goLiveUpdateProgressPage() {
        ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                WiFiRouterLiveUpdateProgressFragment.newInstance(),
                WiFiRouterLiveUpdateProgressFragment.class.getName());
    }

    private void goApplyTheRestSteps() {
        ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                WiFiRouterSettingUpFragment2.newInstance(),
                WiFiRouterSettingUpFragment2.class.getName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initProductIcon();

        mViewBinding.confirmButton.setOnClickListener(v -> {
            // applySettings is called before navigating, so the progress page opens after the
            // apply has been requested.
            mViewModel.applySettings();
            goLiveUpdateProgressPage();
        });

        mViewBinding.cancelButton.setOnClickListener(v -> {
            // Clears the firmware-update flag before moving on, so the remaining steps run without
            // the live update.
            mViewModel.resetNeedFWUpdateLivedata();
            goApplyTheRestSteps();
        });

        // Observes for the view's lifetime; once the state level is "1" or "2", cancel stays
        // hidden, and later levels do not show it again.
        mViewModel.getUpdateStateModelLiveData().observe(getViewLifecycleOwner(), arguments -> {
            if (arguments != null &&
                    ("1".equals(arguments.getWebsStateLevel()) || "2".equals(arguments.getWebsStateLevel()))
            ) {
                mViewBinding.cancelButton.setVisibility(View.GONE);
            }
        });
    }
}
