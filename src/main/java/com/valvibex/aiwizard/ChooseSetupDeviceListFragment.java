/*
 * Shows a list of router families to set up and sends a tap on each row to the matching setup
 * flow. onViewCreated fills a RecyclerView through the inner RouterTypeAdapter. Each row shows a
 * title, a joined list of model names and icons that load asynchronously through the fragment's
 * ChooseSetupDeviceViewModel. A tap either advances the host activity directly or launches a setup
 * activity through one of two result launchers, whose callbacks finish the host with RESULT_OK or
 * with a NEED_LOGIN flag. The wired-router path first checks BLE support, then policy consent and
 * then account login, placing fragments in the host's main_content container before it launches
 * the wired setup activity.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.databinding.ListItemQisDeviceTypeBinding;
import com.teltario.aihome.util.BLEConnectionUtils;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.newble.WiredMainActivity;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.viewmodel.ChooseSetupDeviceViewModel;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;
import com.google.android.flexbox.FlexboxLayout;

import java.util.LinkedList;

/**
 * The host must be a FragmentActivity (onAttach casts to it), an AppCompatActivity (onStart sets
 * the title) and, for the BLE_LYRA row, an AiWizardMainActivity. A host of another type fails with
 * a ClassCastException at those casts.
 */
public class ChooseSetupDeviceListFragment extends Fragment {
    /**
     * The same key is used for this fragment's own arguments and for the extra passed to
     * PrelinkMainActivity.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Row type codes are held in the adapter's data set and matched in both switches of
     * onBindViewHolder. Only the codes added in onViewCreated produce rows.
     */
    private static final int DEVICE_TYPE_WIFI_ROUTER = 1;
    private static final int DEVICE_TYPE_BLE_LYRA = 2;
    private static final int DEVICE_TYPE_BLE_ZENWIFI = 3;
    private static final int DEVICE_TYPE_WIFI_ROUTER_2 = 4;
    private static final int DEVICE_TYPE_BUSINESS_ROUTER = 5;
    private static final int DEVICE_TYPE_WIRED_ROUTER = 6;
    /**
     * Set in onAttach and nulled in onDetach. The result callbacks and click handlers dereference
     * it, so they assume the fragment is still attached.
     */
    private FragmentActivity mActivity;
    private int mSectionNumber;
    /**
     * The shared engine singleton: it is read for consent and account state and is powered on
     * again after policy consent.
     */
    private AiHomeEngine mDataEngine;
    private RouterTypeAdapter mAdapter;
    /**
     * Scoped to this fragment by ViewModelProvider(this), so the same instance is returned across
     * configuration changes while the fragment lives.
     */
    private ChooseSetupDeviceViewModel mViewModel;

    /**
     * Stores the section number in the arguments bundle. onCreate reads it back with
     * getArguments(), so an instance built without this method has no arguments and fails there
     * with a NullPointerException.
     */
    public static ChooseSetupDeviceListFragment newInstance(int sectionNumber) {
        ChooseSetupDeviceListFragment choose_setup_device = new ChooseSetupDeviceListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        choose_setup_device.setArguments(args);
        return choose_setup_device;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        this.mViewModel = new ViewModelProvider(this).get(ChooseSetupDeviceViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_choose_setup_device_list_layout, container,
                false);
    }

    @Override
    public void onDestroyView() {
        // Only the reference is dropped. The RecyclerView goes away with the view, and
        // onViewCreated builds a new adapter if the view is recreated.
        if (mAdapter != null) {
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title comes back after returning from the fragments or
        // activities launched below.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.wireless_router));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows follow insertion order: WIFI_ROUTER_2 first, then BLE_ZENWIFI, then BLE_LYRA, so
        // getItemCount returns 3.
        LinkedList<Integer> deviceTypes = new LinkedList<>();
        deviceTypes.offer(DEVICE_TYPE_WIFI_ROUTER_2);
        deviceTypes.offer(DEVICE_TYPE_BLE_ZENWIFI);
        deviceTypes.offer(DEVICE_TYPE_BLE_LYRA);
        // Set up the RecyclerView
        RecyclerView mRecyclerView = view.findViewById(R.id.stw_rt);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new RouterTypeAdapter(deviceTypes);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Registered in a field initializer, during construction, because the Activity Result API
     * needs registration before the fragment reaches STARTED. It receives the result of the
     * PrelinkMainActivity flow.
     */
    ActivityResultLauncher<Intent> mZenWiFiQISStartActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            //QIS Finish
            Log.d("AiWizard", "ChooseSetupDeviceListFragment - mZenWiFiQISStartActivityForResult - onActivityResult");
            Log.d("AiWizard", "ChooseSetupDeviceListFragment - ResultCode : " + result.getResultCode());

            int resultCode = result.getResultCode();

            // A successful setup ends the whole host activity with RESULT_OK, which passes the
            // success up one more level.
            if (resultCode == Activity.RESULT_OK) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            } else if (result.getData() != null) {
                Bundle bundle = result.getData().getExtras();
                if (bundle != null) {
                    boolean needLogin = bundle.getBoolean("NEED_LOGIN");
                    Log.d("AiWizard", "ChooseSetupDeviceListFragment - Default encryption. Need login : " + needLogin);

                    // The flag is forwarded as RESULT_CANCELED plus NEED_LOGIN true, so the host's
                    // caller can tell a login request from a plain cancel.
                    if (needLogin) {
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putBoolean("NEED_LOGIN", true);
                        intent.putExtras(extras);
                        mActivity.setResult(Activity.RESULT_CANCELED, intent);
                        mActivity.finish();
                    }
                }
            }
        }
    });

    /**
     * Shared by the Wi-Fi router, business router and wired router launches. It handles results
     * the same way as the prelink launcher, except for the extra step at the end.
     */
    ActivityResultLauncher<Intent> mWiFiQISStartActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            //QIS Finish
            Log.d("AiWizard", "ChooseSetupDeviceListFragment - mWiFiQISStartActivityForResult - onActivityResult");
            Log.d("AiWizard", "ChooseSetupDeviceListFragment - ResultCode : " + result.getResultCode());

            int resultCode = result.getResultCode();

            if (resultCode == Activity.RESULT_OK) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            } else if (result.getData() != null) {
                Bundle bundle = result.getData().getExtras();
                if (bundle != null) {
                    boolean needLogin = bundle.getBoolean("NEED_LOGIN");
                    Log.d("AiWizard", "ChooseSetupDeviceListFragment - Default encryption. Need login : " + needLogin);

                    if (needLogin) {
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putBoolean("NEED_LOGIN", true);
                        intent.putExtras(extras);
                        mActivity.setResult(Activity.RESULT_CANCELED, intent);
                        mActivity.finish();
                    }
                }
            }
            // Runs after every result from these flows, whatever the result code and whether or
            // not the host was finished above.
            WiFiRouterUtils.getInstance().finish();
        }
    });

    /**
     * Builds one card per device type code, made of a title, the comma-joined model names and a
     * flexbox of icons.
     */
    class RouterTypeAdapter extends RecyclerView.Adapter<RouterTypeAdapter.ViewHolder> {
        private LinkedList<Integer> mDataSet;
        /**
         * Icon width and height in pixels, read from a dimension resource. Each icon is added with
         * square LayoutParams of this size plus end and bottom margins from a second dimension.
         */
        private int mIconSize;
        private FlexboxLayout.LayoutParams mLayoutParams;

        /**
         * Reads resources through the enclosing fragment, so it must be built while the fragment
         * is attached, as it is in onViewCreated.
         */
        public RouterTypeAdapter(LinkedList<Integer> dataSet) {
            this.mDataSet = dataSet;
            Resources resources = getResources();
            this.mIconSize = resources.getDimensionPixelSize(R.dimen.qis2_icon_size);
            int iconMargin = resources.getDimensionPixelSize(R.dimen.qis2_flexbox_layout_view_margin);
            this.mLayoutParams = new FlexboxLayout.LayoutParams(mIconSize, mIconSize);
            this.mLayoutParams.setMarginEnd(iconMargin);
            this.mLayoutParams.bottomMargin = iconMargin;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ListItemQisDeviceTypeBinding listItemQisDeviceTypeBinding = ListItemQisDeviceTypeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ViewHolder(listItemQisDeviceTypeBinding);
        }

        /**
         * Short form for icons identified only by a model name; tCode and coBrand are passed on as
         * null.
         */
        private void loadBitmapAsync(String modelName, ImageView icon) {
            loadBitmapAsync(modelName, null, null, icon);
        }

        private void loadBitmapAsync(String modelName, String tCode, String coBrand, ImageView icon) {
            // The icon stays hidden until a bitmap arrives, so a failed load (a null bitmap)
            // leaves no empty gap in the flexbox.
            icon.setVisibility(View.GONE);
            mViewModel.loadBitmapAsync(icon.getContext(), modelName, tCode, coBrand, bitmap -> {
                if (bitmap != null) {
                    // The callback can arrive after the fragment has been removed; this check
                    // skips updating views in that case.
                    if (!isAdded()) {
                        return;
                    }
                    icon.setImageBitmap(bitmap);
                    icon.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder wiFiRouterHolder, int position) {
            int deviceType = mDataSet.get(position);
            // Needed because holders are recycled. Without it, rebinding would append a second set
            // of icons after the ones already present.
            wiFiRouterHolder.viewBinding.flexBox.removeAllViews();

            switch (deviceType) {
                case DEVICE_TYPE_WIFI_ROUTER:
                case DEVICE_TYPE_WIFI_ROUTER_2: {
                    wiFiRouterHolder.viewBinding.title.setText(R.string.wifi_router);

                    String[] deviceNames;
                    ImageConfig[] setupDevice;

                    // The name text and the icon list depend on the engine's accountReady flag.
                    // Each branch pairs its own display names with a separate array of image
                    // configs, so the counts can differ: 11 names and 8 icons in the first branch,
                    // 8 and 8 in the second.
                    if (AiHomeEngine.getInstance().accountReady) {
                        deviceNames = new String[]{"GT-BN98 Pro", "GT-BE19000AI", "GT-BE98", "RT-BE96U", "RT-BE58 Go", "RT-BE88U", "TUF-BE3600", "GT-AXE16000", "GT-AX6000", "RT-AX86U", "TUF-AX5400"};
                        setupDevice = new ImageConfig[]{new ImageConfig("GT-BN98_Pro", "", ""), new ImageConfig("GT-BE19000AI", "", ""), new ImageConfig("GT-BE98_Pro", "", ""), new ImageConfig("RT-BE88U", "", ""), new ImageConfig("RT-BE58_Go", "", ""), new ImageConfig("TUF-BE3600", "", ""), new ImageConfig("GS-BE18000", "", ""), new ImageConfig("GS-BE7200", "", "")};

                    } else {
                        deviceNames = new String[]{"ROG 八爪鱼7 AI", "RT-BE88U", "RT-AX86U Pro", "RT-BE58 Go", "TUF小旋风 Pro", "天选游戏路由", "ROG 魔盒", "RT-AX57 热血版"};
                        setupDevice = new ImageConfig[]{new ImageConfig("GT-BE19000AI", "", ""), new ImageConfig("RT-BE88U", "", ""), new ImageConfig("RT-AX86U_Pro", "", ""), new ImageConfig("RT-BE58_Go", "", ""), new ImageConfig("TUF-BE3600", "", ""), new ImageConfig("RT-BE57", "CN/01", "11"), new ImageConfig("GS7_Air", "", "4"), new ImageConfig("RT-AX57M", "", "4")};
                    }

                    // Example: names {A, B, C} give A, separator, B, separator, C, and then the
                    // period string is appended. This row is the only one that ends with the
                    // period.
                    String devices = String.join(getString(R.string.common_comma_with_space), deviceNames);
                    devices += getString(R.string.period);
                    wiFiRouterHolder.viewBinding.brandTv.setText(devices);
                    // One ImageView is made per config and added to the flexbox before its load
                    // starts. Each icon therefore keeps its place in the order even when bitmaps
                    // arrive out of order.
                    for (ImageConfig ic : setupDevice) {
                        ImageView icon = new ImageView(wiFiRouterHolder.itemView.getContext());
                        wiFiRouterHolder.viewBinding.flexBox.addView(icon, mLayoutParams);
                        loadBitmapAsync(ic.modelName, ic.tCode, ic.coBrand, icon);
                    }
                    break;
                }
                case DEVICE_TYPE_BLE_ZENWIFI: {
                    wiFiRouterHolder.viewBinding.title.setText(R.string.aimesh_router);

                    String[] deviceNames;
                    ImageConfig[] setupDevice;
                    // The same accountReady split as the Wi-Fi row. Here the first branch shows 12
                    // names with 8 icons, and the second shows 8 names with 8 icons.
                    if (AiHomeEngine.getInstance().accountReady) {
                        deviceNames = new String[]{"ZenWiFi BN12", "BQ16/BQ16 Pro", "BT10", "BD5", "BD4 Outdoor", "Pro XT12/ET12", "ET9", "XT9", "AX", "XD6", "AX Mini", "AX Hybrid"};
                        setupDevice = new ImageConfig[]{new ImageConfig("ZenWiFi_BN12", "", ""), new ImageConfig("ZenWiFi_BQ16", "", ""), new ImageConfig("ZenWiFi_BT10", "", ""), new ImageConfig("ZenWiFi_BD4_Outdoor", "", ""), new ImageConfig("ZenWiFi_BD5", "", ""), new ImageConfig("ZenWiFi_Pro_ET12", "", ""), new ImageConfig("ZenWiFi_ET9", "", ""), new ImageConfig("ZenWiFi_XT9", "", "4")};
                    } else {
                        deviceNames = new String[]{"灵耀 BQ16 Pro", "灵耀 AX6600", "灵耀魔方 无界", "灵耀魔方Pro WiFi7", "灵耀 AX5400", "灵耀 Pro ET12", "灵耀魔方 WiFi7", "灵耀AX魔方Pro"};
                        setupDevice = new ImageConfig[]{new ImageConfig("ZenWiFi_BQ16", "", ""), new ImageConfig("ZenWiFi_XT8_black", "", ""), new ImageConfig("ZenWiFi_BD4_Outdoor", "", ""), new ImageConfig("ZenWiFi_BT8P", "", ""), new ImageConfig("ZenWiFi_XD6", "", ""), new ImageConfig("ZenWiFi_Pro_ET12", "", ""), new ImageConfig("ZenWiFi_BD4", "", "19"), new ImageConfig("ZenWiFi_XD4", "", "")};
                    }

                    String devices = String.join(getString(R.string.common_comma_with_space), deviceNames);
                    wiFiRouterHolder.viewBinding.brandTv.setText(devices);

                    for (ImageConfig ic : setupDevice) {
                        ImageView icon = new ImageView(wiFiRouterHolder.itemView.getContext());
                        wiFiRouterHolder.viewBinding.flexBox.addView(icon, mLayoutParams);
                        loadBitmapAsync(ic.modelName, ic.tCode, ic.coBrand, icon);
                    }
                    break;
                }
                case DEVICE_TYPE_BLE_LYRA: {
                    wiFiRouterHolder.viewBinding.title.setText(R.string.lyra_router);

                    String[] deviceNames = {"Lyra", "Lyra Mini", "Lyra Trio", "Lyra Voice"};
                    String devices = String.join(getString(R.string.common_comma_with_space), deviceNames);
                    wiFiRouterHolder.viewBinding.brandTv.setText(devices);

                    // Four names are shown but only three icons load, through the short overload
                    // with no tCode or coBrand.
                    String[] setupDevice = {"Lyra", "Lyra_Trio", "LYRA_VOICE"};
                    for (String prodid : setupDevice) {
                        ImageView icon = new ImageView(wiFiRouterHolder.itemView.getContext());
                        wiFiRouterHolder.viewBinding.flexBox.addView(icon, mLayoutParams);
                        loadBitmapAsync(prodid, icon);
                    }
                    break;
                }
                case DEVICE_TYPE_BUSINESS_ROUTER: {
                    wiFiRouterHolder.viewBinding.title.setText(R.string.common_business_router);

                    // The business and wired rows have no accountReady split. Each shows fixed
                    // names and loads icons from its own setupDevice array.
                    String[] deviceNames = {"EBM68", "EBA63", "EBR63"};
                    String devices = String.join(getString(R.string.common_comma_with_space), deviceNames);
                    wiFiRouterHolder.viewBinding.brandTv.setText(devices);

                    String[] setupDevice = {"ExpertWiFi_EBM68", "ExpertWiFi_EBA63", "ExpertWiFi_EBR63"};
                    for (String prodid : setupDevice) {
                        ImageView icon = new ImageView(wiFiRouterHolder.itemView.getContext());
                        wiFiRouterHolder.viewBinding.flexBox.addView(icon, mLayoutParams);
                        loadBitmapAsync(prodid, icon);
                    }
                    break;
                }
                case DEVICE_TYPE_WIRED_ROUTER: {
                    wiFiRouterHolder.viewBinding.title.setText(R.string.common_wired_router);
                    String[] deviceNames = {"EBG15", "EBG19P"};
                    String devices = String.join(getString(R.string.common_comma_with_space), deviceNames);
                    wiFiRouterHolder.viewBinding.brandTv.setText(devices);

                    String[] setupDevice = {"EBG15", "EBG19P"};
                    for (String prodid : setupDevice) {
                        ImageView icon = new ImageView(wiFiRouterHolder.itemView.getContext());
                        wiFiRouterHolder.viewBinding.flexBox.addView(icon, mLayoutParams);
                        loadBitmapAsync(prodid, icon);
                    }
                    break;
                }
            }

            // deviceType is captured at each bind, so a recycled holder's listener is replaced
            // with one for its new type every time it is bound.
            wiFiRouterHolder.itemView.setOnClickListener(view -> {
                switch (deviceType) {
                    case DEVICE_TYPE_BLE_LYRA:
                        ASLog.d("AiWizard", "Choose BLE QIS");
                        // This row launches no activity. It sets the engine's connection type,
                        // changes the theme and advances the host wizard directly, so no result
                        // callback runs for it.
                        mDataEngine.connectionType = "ble";
                        ThemeUtil.applyTheme(mActivity, 1);
                        ThemeUtil.applyThemeBackground(mActivity.getWindow().getDecorView().getRootView(), 0);
                        ((AiWizardMainActivity) mActivity).clickNextButton(null);
                        break;
                    case DEVICE_TYPE_BLE_ZENWIFI:
                        ASLog.d("AiWizard", "Choose ZenWiFi QIS");
                        // Each launched flow starts with the shared wizard engine's savedNetworkId
                        // set to -1.
                        AiWizardEngine.getInstance().savedNetworkId = -1;

                        // Go Prelink
                        Intent prelinkIntent = new Intent(mActivity, PrelinkMainActivity.class);
                        // The prelink flow receives section number 1 under the same key this
                        // fragment uses for its own arguments. Its result arrives in
                        // mZenWiFiQISStartActivityForResult.
                        Bundle bundle = new Bundle();
                        bundle.putInt(ARG_SECTION_NUMBER, 1);
                        prelinkIntent.putExtras(bundle);
                        mZenWiFiQISStartActivityForResult.launch(prelinkIntent);
                        break;
                    // Plain Wi-Fi router setup launches with no extras. The business row below
                    // opens the same activity with IS_BUSINESS_ROUTER set to true, and that flag
                    // is the only difference between the two launches.
                    case DEVICE_TYPE_WIFI_ROUTER_2:
                        ASLog.d("AiWizard", "Choose WiFi QIS");
                        AiWizardEngine.getInstance().savedNetworkId = -1;

                        // Go WiFi Router QIS
                        Intent wifiRouterIntent = new Intent(mActivity, WiFiRouterMainActivity.class);
                        mWiFiQISStartActivityForResult.launch(wifiRouterIntent);
                        break;
                    case DEVICE_TYPE_BUSINESS_ROUTER:
                        ASLog.d("AiWizard", "Choose Business router QIS");
                        AiWizardEngine.getInstance().savedNetworkId = -1;

                        // Go WiFi Router QIS
                        Intent businessIntent = new Intent(mActivity, WiFiRouterMainActivity.class);
                        Bundle businessBundle = new Bundle();
                        businessBundle.putBoolean("IS_BUSINESS_ROUTER", true);
                        businessIntent.putExtras(businessBundle);
                        mWiFiQISStartActivityForResult.launch(businessIntent);
                        break;
                    case DEVICE_TYPE_WIRED_ROUTER:
                        ASLog.d("AiWizard", "Choose Wired router QIS");
                        // The checks run in a fixed order: BLE support, then policy consent, then
                        // account. The first check that fails decides the path, and the later ones
                        // are not reached.
                        if (!BLEConnectionUtils.isBleSupported(requireActivity())) {
                            Log.i("AiWizard", "BLE is not supported.");
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setTitle(R.string.common_warning);
                            builder.setMessage(R.string.wired_no_ble_alert);
                            builder.setPositiveButton(R.string.aiwizard_ok, null);
                            builder.show();
                            // Without BLE the row only shows a warning and returns; the wired
                            // setup activity is never launched.
                            return;
                        }

                        // Missing consent leads to the policy fragment, and accepting it continues
                        // to login with showLater true. Having no account goes straight to login
                        // with showLater false. Only a user with both reaches goEBGQIS
                        // immediately.
                        if (EulaUtil.isAppPpValueZero(mDataEngine)) {
                            Log.i("AiWizard", "PP is not agreed.");
                            showPPFragment();
                        } else if (!mDataEngine.hasAccount()) {
                            Log.i("AiWizard", "No account login.");
                            goAccountLoginPage(false);
                        } else {
                            goEBGQIS();
                        }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The size of the list built in onViewCreated. The list is never changed afterwards,
            // so no change notifications are needed.
            return mDataSet.size();
        }

        /**
         * Holds the generated binding, so onBindViewHolder reaches title, brandTv and flexBox
         * without view lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ListItemQisDeviceTypeBinding viewBinding;

            public ViewHolder(ListItemQisDeviceTypeBinding listItemQisDeviceTypeBinding) {
                super(listItemQisDeviceTypeBinding.getRoot());
                this.viewBinding = listItemQisDeviceTypeBinding;
            }
        }
    }

    /**
     * Icon request parameters passed unchanged to the view model's loader. The configs here use
     * empty strings for fields they don't set, whereas the short loadBitmapAsync overload passes
     * null.
     */
    private static class ImageConfig {
        String modelName;
        String tCode;
        String coBrand;

        ImageConfig(String modelName, String tCode, String coBrand) {
            this.modelName = modelName;
            this.tCode = tCode;
            this.coBrand = coBrand;
        }
    }

    /**
     * Registers the next step before showing the login welcome fragment. When a result is
     * published under the key "go_wired_qis", the wired setup starts.
     */
    private void goAccountLoginPage(boolean showLater) {
        Log.i("AiWizard", "Choose QIS - goAccountLoginPage - showLater : " + showLater);
        FragmentManager fm = requireActivity().getSupportFragmentManager();

        // The listener is bound to this fragment's lifecycle. Under the FragmentManager API it
        // replaces any earlier listener for the same key and receives a result only once this
        // fragment is at least STARTED, so a result set while the fragment is on the back stack
        // waits until it returns.
        fm.setFragmentResultListener("go_wired_qis", ChooseSetupDeviceListFragment.this, (requestKey, result) -> {
            Log.i("AiWizard", "Choose QIS - goAccountLoginPage - FragmentResul callback");
            goEBGQIS();
        });

        // replace plus addToBackStack lets back navigation return to this list. showLater becomes
        // the welcome fragment's argument: 1 for true, 0 for false.
        fm.beginTransaction()
                .replace(R.id.main_content, QISAccountLoginWelcomeFragment.newInstance(showLater ? 1 : 0), QISAccountLoginWelcomeFragment.class.getName())
                .addToBackStack(QISAccountLoginWelcomeFragment.class.getName())
                .commit();
    }

    private void showPPFragment() {
        Log.i("AiWizard", "Choose QIS - showPPFragment");
        // Declining does nothing and leaves the user on the list.
        EulaUtil.PpFragmentCallback callback = agree -> {
            Log.i("AiWizard", "Choose QIS - showPPFragment - callback - agree : " + agree);
            if (agree) {
                EulaUtil.syncAppPpToRouter(AiHomeEngine.getInstance());
                // On consent, EulaUtil.syncAppPpToRouter runs and the engine's context is cleared.
                // The engine is then powered on again with the application context and its tunnel
                // started with a fixed identifier string, all before the login page is shown.
                mDataEngine.context = null;
                mDataEngine.powerOn(requireActivity().getApplicationContext());
                mDataEngine.tunnelPowerOn("Android_ExampleRouter_2.0.0.9.80");
                goAccountLoginPage(true);
            }
        };
        Bundle bundle = new Bundle();
        // The wired_router_alert flag reaches the policy fragment in this bundle, together with
        // the callback above.
        bundle.putBoolean("wired_router_alert", true);
        EulaUtil.showPpFragmentWithBundle(5.0f, getActivity(), callback, bundle);
    }

    /**
     * Reached directly when consent and an account are already in place, or later from the
     * go_wired_qis result listener. The wired flow's result goes through
     * mWiFiQISStartActivityForResult, so it is handled like the Wi-Fi router flows, including the
     * closing WiFiRouterUtils call.
     */
    private void goEBGQIS() {
        Log.i("AiWizard", "Choose QIS - Go EBG QIS.");
        AiWizardEngine.getInstance().savedNetworkId = -1;
        Intent intentStartWiredMainActivity = new Intent(mActivity, WiredMainActivity.class);
        intentStartWiredMainActivity.putExtras(new Bundle());
        mWiFiQISStartActivityForResult.launch(intentStartWiredMainActivity);
    }

}
