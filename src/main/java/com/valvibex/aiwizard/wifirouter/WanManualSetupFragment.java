/*
 * Presents the manual WAN type choice during router setup and routes the user to the next setup
 * step for the chosen type. On view creation it reads the target router's capabilities from
 * WiFiRouterUtils into support flags. It then builds the WAN type list from those flags with DHCP
 * preselected and, when the router has special options, adds a collapsible Android/iPhone list.
 * Both lists write one shared selection string, so a pick in one clears the other. The secondary
 * button is enabled only while that string is non-blank; on click it either writes a WAN config to
 * the current QIS profile and moves on, or opens a type-specific setup fragment. When auto WAN
 * detection is supported, an activity-scoped view model is queried, and a reported parse failure
 * makes Static IP skip the port selection step.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentWanManualSetupBinding;
import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Generic WAN manual setup fragment with optional collapsible section
 */
public class WanManualSetupFragment extends Fragment {

    private static final String TAG = "WanManualSetupFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_USER_MANUAL_SETUP = "user_manual_setup";

    /**
     * Stays 0 when no arguments are set; the value 2 switches off all four JP special WAN types in
     * initSupportValues.
     */
    private int mSectionNumber = 0;
    private boolean mUserManualSetup = true; // Track if user chose manual setup (affects button visibility)

    /**
     * Copied from the target router's hasSpecialWanOptions; when false, the Android/iPhone list
     * and its toggle header are hidden and never get an adapter.
     */
    private boolean mHasSpecialOptions = false;
    /**
     * Tracked apart from the section's visibility and set only when the fade animation ends, so
     * during a fade-in the section is visible while this flag is still false.
     */
    private boolean mIsSpecialOptionsExpanded = false;

    private String mSelectedWanType = ""; // Currently selected WAN type, default is no select
    private QISBaseActivity mActivity;
    private FragmentWanManualSetupBinding mViewBinding;
    private WanTypeAdapter mWanTypeAdapter;
    private PhoneModemAdapter mPhoneModemAdapter;

    private QISWiFiGetViewModel mGetViewModel;
    /**
     * Filled by initSupportValues; the four JP flags are only read for territory codes containing
     * "JP" and otherwise keep their default false.
     */
    private boolean mIsIPTVSupported, mV6PlusSupported, mDSLiteSupported,
                    mAutoWanDetectSupported, mOCNVirtualConnectSupported,
                    mNoRouterSupported, mIPv6OptionSupported;

    /**
     * Set to true only by the view model's parse-failure LiveData and never reset here; once set,
     * Static IP goes straight to StaticIPSetupFragment.
     */
    private boolean skipEthernetDetectFlow = false;

    /**
     * Create a new instance of WanManualSetupFragment
     *
     * @param sectionNumber Section number; section 2 disables the special WAN types
     * @param userManualSetup Whether user manually chose manual setup (false for auto-detect fallback)
     * @return A new instance of WanManualSetupFragment
     */
    public static WanManualSetupFragment newInstance(int sectionNumber, boolean userManualSetup) {
        // Values go into the arguments Bundle rather than fields so they are restored when the
        // system recreates the fragment.
        WanManualSetupFragment fragment = new WanManualSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putBoolean(ARG_USER_MANUAL_SETUP, userManualSetup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a QISBaseActivity, otherwise this cast throws ClassCastException; the
        // reference is used for navigation and the help dialog.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            // Defaults to true when the key is missing, which hides the primary button in
            // initBtnView.
            mUserManualSetup = getArguments().getBoolean(ARG_USER_MANUAL_SETUP, true);
        }

        // Initialize ViewModel
        mGetViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiGetViewModel.class);
        // The view model comes from the activity's store, so it and its LiveData are shared with
        // other fragments of the same activity.
        Log.d("AiWizard", "WanManualSetupFragment: onCreate - User Manual Setup : " + mUserManualSetup);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentWanManualSetupBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order below matters: support flags must exist before the lists are built, the
        // adapters must exist before initializeData fills them, and the default DHCP selection is
        // set before initBtnView reads it to enable the button.
        setupMenuProvider();

        // Initialize support values and configure UI
        initSupportValues();
        initializeViews();

        setupRecyclerViews();
        setupSpecialOptionsToggle();

        initializeData();
        initBtnView();

        setupAutoEthernetDetect();

        Log.d(TAG, "WanManualSetupFragment created with hasSpecialOptions: " + mHasSpecialOptions);
    }

    private void setupMenuProvider() {
        // Bound to the view lifecycle at RESUMED, so the help menu is added on resume and removed
        // when the view pauses or is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears items other providers inflated earlier, so only this fragment's help menu
                // is shown.
                menu.clear();
                menuInflater.inflate(R.menu.menu_wan_manual_setup, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.manual_setup_help) {
                    showHelpDialog();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void showHelpDialog() {
        Log.d(TAG, "Help menu item clicked");

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // An existing guideline dialog with the same tag is removed in the same transaction, so
        // repeated taps never stack two sheets.
        Fragment previousFragment = mActivity.getSupportFragmentManager().findFragmentByTag(WanTypeGuidelineDialog.FRAGMENT_TAG);
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }
        // With the transaction on the back stack, the back key pops it and removes the dialog.
        transaction.addToBackStack(WanTypeGuidelineDialog.FRAGMENT_TAG);

        WanTypeGuidelineDialog fragment = WanTypeGuidelineDialog.newInstance();
        // show() adds the dialog to the given transaction and commits it.
        fragment.show(transaction, WanTypeGuidelineDialog.FRAGMENT_TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void initSupportValues() {
        ASDevice routerModel = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        mHasSpecialOptions = routerModel.hasSpecialWanOptions;
        mIsIPTVSupported = Utils.isIPTVSetupNeeded(routerModel.territoryCode, routerModel.modelName, false);
        // IPTV counts as supported only when Utils reports IPTV setup is needed, the router has
        // not disabled it (iptvSetupDisabled is 0) and it has at least one IPTV profile; the
        // result selects the IPTV screen in goNext and the value 2 rather than 1 for the Static IP
        // and PPPoE fragments.
        mIsIPTVSupported = (routerModel.iptvSetupDisabled == 0) && mIsIPTVSupported && (routerModel.getIptvProfileList().size() > 0);

        if (routerModel.territoryCode.contains("JP")) {
            mV6PlusSupported = routerModel.v6plusSupport > 0;
            mOCNVirtualConnectSupported = routerModel.ocnvcSupport > 0;
            mDSLiteSupported = routerModel.dsliteSupport > 0;
            mIPv6OptionSupported = routerModel.ipv6OptionSupport > 0;
        }

        // This runs after the JP block so it overrides those flags; for example a JP router with
        // v6plusSupport 1 in section 2 still gets no v6plus row.
        if (mSectionNumber == 2) {
            // Section 2 offers no special WAN types
            mIPv6OptionSupported = false;
            mDSLiteSupported = false;
            mOCNVirtualConnectSupported = false;
            mV6PlusSupported = false;
        }

        // When set, loadWanTypes leaves out the PPPoE row.
        mNoRouterSupported = routerModel.noRouterSupport > 0;
        mAutoWanDetectSupported = routerModel.autoWanSupport > 0;
    }

    private void initializeViews() {
        if (!mHasSpecialOptions) {
            mViewBinding.detailLayout.setVisibility(View.GONE);
            // Without special options both the toggle header and the Android/iPhone list are
            // hidden, and later code guards on mHasSpecialOptions so it never touches them.
            mViewBinding.listView.setVisibility(View.GONE); // hide iPhone and Android
        }
    }

    private void setupRecyclerViews() {
        // Setup WAN types adapter
        mWanTypeAdapter = new WanTypeAdapter();
        // The adapter updates its own radio state before calling this listener, so the handler
        // only has to clear the other list and store the type.
        mWanTypeAdapter.setOnItemClickListener((position, item) -> onWanTypeSelected(position, item));
        mViewBinding.itemList.setAdapter(mWanTypeAdapter);

        // Setup phone modem types adapter
        if (mHasSpecialOptions) {
            // Initially collapsed
            mIsSpecialOptionsExpanded = false;

            mPhoneModemAdapter = new PhoneModemAdapter();
            mPhoneModemAdapter.setOnItemClickListener((position, item) -> onPhoneModemSelected(position, item));
            mViewBinding.listView.setAdapter(mPhoneModemAdapter);
        }
    }

    private void setupSpecialOptionsToggle() {
        if (!mHasSpecialOptions) return;

        // Tapping the header flips the section based on its current visibility.
        mViewBinding.detailLayout.setOnClickListener(v -> toggleSpecialOptions());
        // Set initial accessibility state (collapsed)
        updateAccessibilityState();
    }

    private void initializeData() {
        // loadWanTypes also preselects DHCP, which enables the secondary button before initBtnView
        // runs.
        loadWanTypes();
        if (mHasSpecialOptions) loadPhoneModemTypes();
    }

    private void initBtnView() {
        // Primary button is shown only when manual setup was not chosen by the user (auto-detect fallback)
        mViewBinding.primaryButton.setVisibility(!mUserManualSetup ? View.VISIBLE : View.GONE);

        updateNextButtonState();
        mViewBinding.secondaryButton.setOnClickListener(v -> {
            // Checked again at click time so a blank selection, for example after clearing, never
            // navigates.
            if (hasValidSelection()) {
                handleWanTypeSelection(mSelectedWanType);
            }
        });
    }

    private void setupAutoEthernetDetect() {
        if (mAutoWanDetectSupported) {
            // Auto-trigger Ethernet detection
            mGetViewModel.referenceASDevice(WiFiRouterUtils.getInstance().getTargetRouterDevice());
            mGetViewModel.getDualWANConfig();
            mGetViewModel.getParserEthernetWanMapFailedLiveData().observe(getViewLifecycleOwner(), isParserEthernetWanMapFailed -> {
                // A null value is treated as not failed.
                if (isParserEthernetWanMapFailed != null && isParserEthernetWanMapFailed) {
                    Log.i("AiWizard", "WanManualSetupFragment: Parser Ethernet WAN Map failed. Skip!");
                    skipEthernetDetectFlow = true;
                }
            });
        }
    }

    private void toggleSpecialOptions() {
        if (!mHasSpecialOptions) return;

        // Visibility, not the expanded flag, chooses the branch; a tap during the fade-in reaches
        // collapseSpecialOptions, which returns early because the flag is still false.
        if (mViewBinding.sectionLayout.getVisibility() == View.GONE) {
            expandSpecialOptions();
        } else {
            collapseSpecialOptions();
        }
    }

    private void expandSpecialOptions() {
        if (mIsSpecialOptionsExpanded) return;
        mViewBinding.sectionLayout.setVisibility(View.VISIBLE);
        // Starting at alpha 0 after making the section visible lets it fade in over 300 ms.
        mViewBinding.sectionLayout.setAlpha(0f);
        mViewBinding.sectionLayout.animate()
            .alpha(1f)
            .setDuration(300)
            .withEndAction(() -> {
                mIsSpecialOptionsExpanded = true;
                updateAccessibilityStateAndAnnounce(true);
            })
            .start();

        // Rotate the arrow image
        rotateArrow(mViewBinding.iconImage, 0f, 180f);
        Log.d(TAG, "Special options expanded");
    }

    private void collapseSpecialOptions() {
        if (!mIsSpecialOptionsExpanded) return;
        mViewBinding.sectionLayout.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction(() -> {
                // GONE is set only after the fade-out ends, so the section stays visible and keeps
                // its space while fading.
                mViewBinding.sectionLayout.setVisibility(View.GONE);
                mIsSpecialOptionsExpanded = false;
                updateAccessibilityStateAndAnnounce(false);
            })
            .start();

        // Rotate the arrow image
        rotateArrow(mViewBinding.iconImage, 180f, 0f);
        Log.d(TAG, "Special options collapsed");
    }

    private void rotateArrow(View arrowView, float fromDegree, float toDegree) {
        arrowView.animate()
            .rotation(toDegree)
            .setDuration(300)
            .start();
    }

    /**
     * Reports "selected" when expanded and "unselected" when collapsed. On API 30 and up this goes
     * into the state description; older versions fold it into the content description after the
     * section title.
     */
    private void updateAccessibilityState() {
        if (!mHasSpecialOptions) return;

        String stateKey = mIsSpecialOptionsExpanded ?
            getString(R.string.selected) : getString(R.string.wizard_unselected);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mViewBinding.detailLayout.setStateDescription(stateKey);
        } else {
            mViewBinding.detailLayout.setContentDescription(
                getString(R.string.special_wan_type_title) + " " + stateKey);
        }
    }

    /**
     * Applies the same state text as updateAccessibilityState, taken from the argument instead of
     * the field, and also announces it.
     */
    private void updateAccessibilityStateAndAnnounce(boolean stateChanged) {
        if (!mHasSpecialOptions) return;

        String stateKey = stateChanged ?
            getString(R.string.selected) : getString(R.string.wizard_unselected);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mViewBinding.detailLayout.setStateDescription(stateKey);
        } else {
            mViewBinding.detailLayout.setContentDescription(
                getString(R.string.special_wan_type_title) + " " + stateKey);
        }

        mViewBinding.detailLayout.announceForAccessibility(stateKey);
    }

    private void onWanTypeSelected(int position, WanTypeItem item) {
        Log.d(TAG, "WAN Type selected: " + item.getType() + " at position: " + position);
        // Clear phone modem selection when WAN type is selected
        if (mPhoneModemAdapter != null) {
            mPhoneModemAdapter.clearSelection();
        }
        // mSelectedWanType holds either a WAN type key such as "DHCP" or, from the other list,
        // "Android" or "iPhone"; handleWanTypeSelection switches on these exact strings.
        mSelectedWanType = item.getType();
        updateNextButtonState();
    }

    private void onPhoneModemSelected(int position, PhoneModemItem item) {
        Log.d(TAG, "Phone Modem selected: " + item.getType() + " at position: " + position);
        // Clear WAN type selection when phone modem is selected
        mWanTypeAdapter.clearSelection();
        mSelectedWanType = item.getType();
        updateNextButtonState();
    }

    /**
     * Row order is DHCP, optional PPPoE, Static IP, then any supported JP types; for a JP router
     * with v6plus and DS-Lite and no noRouterSupport that gives five rows, and DHCP is always at
     * index 0.
     */
    private void loadWanTypes() {
        List<WanTypeItem> items = new ArrayList<>();

        // Add basic WAN types
        items.add(new WanTypeItem("DHCP", getString(R.string.dynamic_host),
                getString(R.string.wan_type_dhcp_description), true, false));
        if (!mNoRouterSupported) {
            items.add(new WanTypeItem("PPPoE", getString(R.string.pppoe),
                    getString(R.string.wan_type_pppoe_description), false, false));
        }
        items.add(new WanTypeItem("Static IP", getString(R.string.staticip),
                getString(R.string.wan_type_static_ip_description), false, false));
        if (mV6PlusSupported) {
            items.add(new WanTypeItem("v6plus", getString(R.string.v6plus), "", false, false));
        }
        if (mOCNVirtualConnectSupported) {
            items.add(new WanTypeItem("ocnvc", getString(R.string.ocn_virtual_connect), "", false, false));
        }
        if (mDSLiteSupported) {
            items.add(new WanTypeItem("dslite", getString(R.string.dslite), "", false, false));
        }
        if (mIPv6OptionSupported) {
            items.add(new WanTypeItem("v6opt", getString(R.string.v6option), "", false, false));
        }

        mWanTypeAdapter.updateItems(items);
        selectDefaultWanType();
    }

    private void loadPhoneModemTypes() {
        if (!mHasSpecialOptions) return;

        List<PhoneModemItem> items = new ArrayList<>();
        items.add(new PhoneModemItem("Android", "Android", false));
        items.add(new PhoneModemItem("iPhone", "iPhone", false));

        mPhoneModemAdapter.updateItems(items);
    }

    /**
     * Assumes DHCP is at index 0, which loadWanTypes guarantees by adding it first without a
     * condition.
     */
    private void selectDefaultWanType() {
        mSelectedWanType = "DHCP";
        mWanTypeAdapter.setSelectedPosition(0); // DHCP at position 0
        updateNextButtonState();
        Log.d(TAG, "Default DHCP selected");
    }

    private void updateNextButtonState() {
        boolean hasSelection = hasValidSelection();
        mViewBinding.secondaryButton.setEnabled(hasSelection);
    }

    /**
     * Get the currently selected WAN type
     * @return Selected WAN type string or empty string if none selected
     */
    public String getSelectedWanType() {
        return mSelectedWanType;
    }

    /**
     * Check if this fragment has special WAN options (Phone/Modem)
     * @return true if special options are available
     */
    public boolean hasSpecialOptions() {
        return mHasSpecialOptions;
    }

    /**
     * Check if any WAN type is selected (WAN type or Phone/Modem)
     * @return true if there is a valid selection for Next button
     */
    public boolean hasValidSelection() {
        // A null, empty or whitespace-only selection counts as no selection and keeps the
        // secondary button disabled.
        return mSelectedWanType != null && !mSelectedWanType.trim().isEmpty();
    }

    private void handleWanTypeSelection(String wanType) {
        Log.i("AiWizard", "User selected WAN type: " + wanType);
        // A string matching no case does nothing, so the user stays on this screen.
        switch (wanType) {
            case "iPhone":
            case "Android": {
                // Phone and modem setups store a DHCP WAN config before opening the phone guide
                // for the chosen platform.
                setupDHCPConfig();
                mActivity.goNextFragment(WiFiRouterGuidePhoneModemFragment.newInstance(wanType), WiFiRouterGuidePhoneModemFragment.class.getName());
                break;
            }
            case "Static IP":
                // Port selection is used only when the router supports auto WAN detection and the
                // view model has not reported a parse failure; getEthernetPortStatus is requested
                // before navigating so the next screen can read it from the shared view model.
                if (mAutoWanDetectSupported && !skipEthernetDetectFlow) {
                    mGetViewModel.getEthernetPortStatus();
                    mActivity.goNextFragment(WiFiRouterWanPortSelectionFragment.newInstance(mIsIPTVSupported), WiFiRouterWanPortSelectionFragment.class.getName());
                } else {
                    mActivity.goNextFragment(StaticIPSetupFragment.newInstance(mIsIPTVSupported ? 2 : 1), StaticIPSetupFragment.class.getName());
                }
                break;
            case "DHCP":
                setupDHCPConfig();
                goNext();
                break;
            case "PPPoE":
                mActivity.goNextFragment(PPPoESetupFragment.newInstance(mIsIPTVSupported ? 2 : 1), PPPoESetupFragment.class.getName());
                break;
            case "dslite":
            case "v6plus":
            case "ocnvc":
            case "v6opt":
                // Only the wanType key is stored for these types; if building or saving the JSON
                // throws, the exception is logged and goNext is skipped, so the user stays here.
                try {
                    Log.i("AiWizard", "Setup JP Special WAN:  " + wanType);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("wanType", wanType);
                    WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(jsonObject.toString());
                    goNext();
                } catch (Exception e) {
                    Log.d("AiWizard", "ManualSetupListFragment - Set v6plus exception.", e);
                }
                break;
        }
    }

    private void goNext() {
        // Both branches cast the host to WiFiRouterMainActivity, so they require that activity.
        if (mIsIPTVSupported) {
            ((WiFiRouterMainActivity) requireActivity()).goNextFragment(WiFiRouterIPTVSetupFragment1.newInstance(1), WiFiRouterIPTVSetupFragment1.class.getName());
        } else {
            NavigationHelper.goToWiFiSetupPage((WiFiRouterMainActivity) requireActivity(), WiFiRouterUtils.getInstance().getTargetRouterDevice());
        }
    }

    /**
     * Writes a full DHCP config with DHCP and automatic DNS set to "1" and every address, account
     * and server field empty. Exceptions are logged and swallowed, and callers then navigate
     * anyway.
     */
    private void setupDHCPConfig() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wanType", "DHCP");
            jsonObject.put("wanServer", "");
            jsonObject.put("wanEnableDHCP", "1");
            jsonObject.put("wanPppoeAccount", "");
            jsonObject.put("wanPppoePassword", "");
            jsonObject.put("wanIpAddress", "");
            jsonObject.put("wanSubnetMask", "");
            jsonObject.put("wanGateway", "");
            jsonObject.put("wanEnableDNS", "1");
            jsonObject.put("wanDNS1", "");
            jsonObject.put("wanDNS2", "");
            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(jsonObject.toString());
        } catch (Exception e) {
            Log.d("AiWizard", "ManualSetupListFragment - setupDHCPConfig exception.", e);
        }
    }
}
