/*
 * Shows the current device's multi-WAN state and which ports hold the primary and secondary roles.
 * onViewCreated hands the device to the view model, requests the model and observes its live data.
 * Each non-null emission goes to bindWanModel, which stores it in wanModel before the three view
 * helpers read it. Every helper branches on the same test, whether the mtwan1 enable value is "1".
 * When enabled, primary and secondary sections show up to two ports each; otherwise a footer
 * section shows one port per role.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentMultiWanBinding;
import com.teltario.aihome.util.WANUtils;
import com.teltario.aihome.viewmodel.MultiWANViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.model.MultiWANModel;

public class MultiWANFragment extends Fragment {
    private static final String TAG = "AiHome";

    private MultiWANViewModel viewModel;
    private FragmentMultiWanBinding binding;
    /**
     * Written only by bindWanModel; the view helpers read it without a null check, so they must
     * run after it is assigned.
     */
    private MultiWANModel wanModel;

    private void setWanTitle() {
        binding.infoItem1.titleText.setText(R.string.settings_menu_wan);
    }

    private void updateWanDisabledView() {
        // Only the exact string "1" counts as enabled; any other value, such as "0", takes the
        // disabled layout.
        boolean isWanEnabled = wanModel.getMtwan1Enable().equals("1");

        // All three rows are shown only when WAN is disabled. The third line writes the same
        // condition in inverted form.
        binding.divider.getRoot().setVisibility(isWanEnabled ? View.GONE : View.VISIBLE);
        binding.infoItem4.getRoot().setVisibility(isWanEnabled ? View.GONE : View.VISIBLE);
        binding.infoItem8.getRoot().setVisibility(!isWanEnabled ? View.VISIBLE : View.GONE);

        if (!isWanEnabled) {
            MultiWANModel.IoPort wansMtIoPort = wanModel.getWansMtIoport();
            binding.divider.title.setText(R.string.settings_multi_wan_footer_title);
            binding.infoItem4.titleText.setText(R.string.settings_multi_wan_port_role_primary);
            binding.infoItem8.titleText.setText(R.string.settings_multi_wan_port_role_secondary);

            String primaryWanText = "";
            // In the disabled layout only the first port of each role is shown, and an empty list
            // shows the "none" text.
            if (wansMtIoPort.getPrimary().isEmpty())
                primaryWanText = getString(R.string.settings_multi_wan_port_role_none);
            else
                primaryWanText = WANUtils.formatInterfaceName(wansMtIoPort.getPrimary().get(0));

            binding.infoItem4.valueText.setText(primaryWanText);

            String secondaryWanText = "";
            if (wansMtIoPort.getSecondary().isEmpty())
                secondaryWanText = getString(R.string.settings_multi_wan_port_role_none);
            else
                secondaryWanText = WANUtils.formatInterfaceName(wansMtIoPort.getSecondary().get(0));

            binding.infoItem8.valueText.setText(secondaryWanText);
        }
    }

    private void initPrimaryWanView() {
        boolean isWanEnabled = wanModel.getMtwan1Enable().equals("1");

        // These rows form the primary section and are shown only when WAN is enabled, which is the
        // opposite of the disabled-view rows.
        binding.titleItem.getRoot().setVisibility(isWanEnabled ? View.VISIBLE : View.GONE);
        binding.infoItem5.getRoot().setVisibility(isWanEnabled ? View.VISIBLE : View.GONE);
        binding.infoItem2.getRoot().setVisibility(isWanEnabled ? View.VISIBLE : View.GONE);
        binding.infoItem3.getRoot().setVisibility(isWanEnabled ? View.VISIBLE : View.GONE);

        if (isWanEnabled) {
            MultiWANModel.IoPort wansMtIoPort = wanModel.getWansMtIoport();
            binding.titleItem.title.setText(R.string.settings_multi_wan_section_title_primary);
            binding.infoItem5.titleText.setText(R.string.settings_multi_wan_port_role_primary);
            if (!wansMtIoPort.getPrimary().isEmpty()) {
                Log.d(TAG, "MultiWANFragment initPrimaryWanView: " + wansMtIoPort.getPrimary().toString());
                // Ports past the second are not shown. A one-port list [A] shows A and a dimmed
                // "not set" in the second row. If the list is empty, neither row's text is changed
                // here.
                if (wansMtIoPort.getPrimary().size() >= 2) {
                    binding.infoItem2.titleText.setText(WANUtils.formatInterfaceName(wansMtIoPort.getPrimary().get(0)));
                    binding.infoItem3.titleText.setText(WANUtils.formatInterfaceName(wansMtIoPort.getPrimary().get(1)));
                } else if (wansMtIoPort.getPrimary().size() == 1) {
                    binding.infoItem2.titleText.setText(WANUtils.formatInterfaceName(wansMtIoPort.getPrimary().get(0)));
                    binding.infoItem3.titleText.setText(R.string.settings_multi_wan_port_not_set);
                    // An alpha of 0.4 dims the placeholder text; nothing in this class sets it
                    // back to full opacity.
                    binding.infoItem3.titleText.setAlpha(0.4f);
                } else {
                    binding.infoItem2.titleText.setText(R.string.settings_multi_wan_port_not_set);
                    binding.infoItem2.titleText.setAlpha(0.4f);
                    binding.infoItem3.titleText.setText(R.string.settings_multi_wan_port_not_set);
                    binding.infoItem3.titleText.setAlpha(0.4f);
                }
            }
        }
    }

    private void initSecondaryWanView() {
        boolean isWanEnabled = wanModel.getMtwan1Enable().equals("1");

        // Mirrors initPrimaryWanView for the secondary role, using rows 9, 6 and 7.
        binding.infoItem9.getRoot().setVisibility(isWanEnabled ? View.VISIBLE : View.GONE);
        binding.infoItem6.getRoot().setVisibility(isWanEnabled ? View.VISIBLE : View.GONE);
        binding.infoItem7.getRoot().setVisibility(isWanEnabled ? View.VISIBLE : View.GONE);

        if (isWanEnabled) {
            MultiWANModel.IoPort wansMtIoPort = wanModel.getWansMtIoport();
            binding.infoItem9.titleText.setText(R.string.settings_multi_wan_port_role_secondary);
            if (!wansMtIoPort.getSecondary().isEmpty()) {
                Log.d(TAG, "MultiWANFragment initSecondaryWanView: " + wansMtIoPort.getSecondary().toString());
                // Same rule as the primary role: two or more ports show the first two, and one
                // port shows it plus a dimmed "not set".
                if (wansMtIoPort.getSecondary().size() >= 2) {
                    binding.infoItem6.titleText.setText(WANUtils.formatInterfaceName(wansMtIoPort.getSecondary().get(0)));
                    binding.infoItem7.titleText.setText(WANUtils.formatInterfaceName(wansMtIoPort.getSecondary().get(1)));
                } else if (wansMtIoPort.getSecondary().size() == 1) {
                    binding.infoItem6.titleText.setText(WANUtils.formatInterfaceName(wansMtIoPort.getSecondary().get(0)));
                    binding.infoItem7.titleText.setText(R.string.settings_multi_wan_port_not_set);
                    binding.infoItem7.titleText.setAlpha(0.4f);
                } else {
                    binding.infoItem6.titleText.setText(R.string.settings_multi_wan_port_not_set);
                    binding.infoItem6.titleText.setAlpha(0.4f);
                    binding.infoItem7.titleText.setText(R.string.settings_multi_wan_port_not_set);
                    binding.infoItem7.titleText.setAlpha(0.4f);
                }
            }
        }
    }

    private void bindWanModel(MultiWANModel model) {
        // A null emission is ignored, so the last bound model stays on screen.
        if (model != null) {
            this.wanModel = model;
            boolean isWanEnabled = wanModel.getMtwan1Enable().equals("1");
            // Sets the status text in the WAN row whose title setWanTitle fills.
            binding.infoItem1.valueText.setText(isWanEnabled ? R.string.network_enable : R.string.network_disable);
            updateWanDisabledView();
            initPrimaryWanView();
            initSecondaryWanView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider scoped to this fragment returns the same view model across
        // configuration changes of this fragment.
        viewModel = new ViewModelProvider(this).get(MultiWANViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMultiWanBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page title is set only when the host is MainActivity.
        if (requireActivity() instanceof MainActivity) {
            MainActivity activity = ((MainActivity) requireActivity());
            activity.setPageTitle(getString(R.string.settings_multi_wan_page_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setWanTitle();
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // The device must be handed to the view model before the request that uses it.
        viewModel.referenceASDevice(device);
        viewModel.requestMultiWanModel();
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // bindWanModel never touches a dead binding.
        viewModel.getMultiWanModelLiveData().observe(getViewLifecycleOwner(), this::bindWanModel);
    }
}
