/*
 * Shows the manual connection-type chooser in the router setup wizard. It uses two RecyclerViews,
 * one for WAN types and one for phone-modem tethering, which share one adapter class. That
 * adapter's click handler writes a WAN config JSON into the current QIS profile and then moves the
 * activity to the next fragment. onCreate reads the target router's capabilities into boolean
 * flags and allocates the lists, onViewCreated wraps those lists in adapters, and
 * onViewStateRestored fills them from the flags, so that order must hold. The flags survive
 * recreation through the saved-instance bundle, and a view-model observer can switch off the
 * Ethernet port detection step for Static IP.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ManualSetupListFragment extends Fragment
{
    /**
     * Bundle key for the section number; newInstance writes it and onCreate reads it back,
     * defaulting to 1 when absent.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Hosting activity, set in onAttach and cleared in onDetach; every navigation call in this
     * class goes through it.
     */
    private QISBaseActivity mActivity;
    /**
     * Value 2 turns off the four territory-specific WAN types in onCreate before the list is
     * built.
     */
    private int mSectionNumber;
    private AiHomeEngine mDataEngine;
    /**
     * When true, PPPoE and Static IP setup screens are created with 2 instead of 1, and
     * proceedNext goes to IPTV setup before Wi-Fi setup.
     */
    private boolean mIsIPTVSupported;
    private boolean mV6PlusSupported;
    private boolean mOCNVirtualConnectSupported;
    private boolean mDSLiteSupported;
    private boolean mIPv6OptionSupported;
    private boolean mPhoneModemSupported;
    private boolean mNoRouterSupported;
    private boolean mMLOSupported;
    /**
     * True when the router reports auto WAN detection; it routes Static IP through the WAN port
     * selection screen.
     */
    protected boolean mAutoWanDetectSupported;
    /**
     * The adapters keep these exact list objects, so the lists are cleared and refilled in place
     * and never replaced.
     */
    protected List<String> mWanTypeList;
    protected List<String> mPhoneTypeList;
    protected ListItemAdapter mWanTypeAdapter;
    protected ListItemAdapter mPhoneTypeAdapter;
    /**
     * Holds the phone-modem views; it is made visible only when the router reports phone modem
     * support.
     */
    protected Group mPhoneModemGroup;
    private QISWiFiGetViewModel mGetViewModel;

    /**
     * Set once by the view-model observer when parsing the Ethernet WAN map fails; from then on
     * Static IP goes straight to its setup screen.
     */
    private boolean skipEthernetDetectFlow = false;

    /**
     * Shows one row per key string in its list; onBindViewHolder picks the row's label and the
     * listener built in onCreateViewHolder picks the action for that key.
     */
    class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.ViewHolder>
    {
        /**
         * Same object as mWanTypeList or mPhoneTypeList, so changes the fragment makes show up
         * after notifyDataSetChanged.
         */
        private List<String> mDataSet;

        public ListItemAdapter(List<String> mDataSet)
        {
            this.mDataSet = mDataSet;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public ListItemHelper.OnClickListener listener;

            private TextView mWanTitle;

            public ViewHolder(View v, ListItemHelper.OnClickListener listener)
            {
                super(v);

                mWanTitle = v.findViewById(R.id.wan_type_name);
                this.listener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view)
            {
                // getLayoutPosition gives the row's current position, which the listener uses to
                // index mDataSet.
                listener.onClick(view, getLayoutPosition());
            }
        }

        /*
         * On create view holder.
         * */
        @NonNull
        @Override
        public ListItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_item_emphasized, parent, false);
            // Dispatches on the key string, which must match the entries of R.array.wan_item_list
            // or the keys added in code; "DHCP" and any unmatched key fall through to the final
            // branch.
            ListItemAdapter.ViewHolder viewHolder = new ListItemAdapter.ViewHolder(listItem, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    String wanType = mDataSet.get(position);

                    if (wanType.equals("PPPoE")) {
                        mActivity.goNextFragment(PPPoESetupFragment.newInstance(mIsIPTVSupported ? 2 : 1),
                                PPPoESetupFragment.class.getName());
                    } else if (wanType.equals("Static IP")) {
                        // Example: auto WAN supported and no parse failure → port status request,
                        // then the port selection screen; otherwise the Static IP setup screen.
                        if (mAutoWanDetectSupported && !skipEthernetDetectFlow) {
                            // Asks the activity-scoped view model for the Ethernet port status
                            // before the port selection screen opens.
                            mGetViewModel.getEthernetPortStatus();
                            mActivity.goNextFragment(WiFiRouterWanPortSelectionFragment.newInstance(mIsIPTVSupported),
                                    WiFiRouterWanPortSelectionFragment.class.getName());

                        } else {
                            mActivity.goNextFragment(StaticIPSetupFragment.newInstance(mIsIPTVSupported ? 2 : 1),
                                    StaticIPSetupFragment.class.getName());
                        }
                    } else if (wanType.equals("v6plus")) {
                        // The four territory-specific types store a JSON holding only "wanType"
                        // and then call proceedNext; if building or storing fails, the error is
                        // logged and the user stays on this screen.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("wanType", "v6plus");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(jsonObject.toString());

                            proceedNext();
                        } catch (Exception e) {
                            Log.d("AiWizard", "ManualSetupListFragment - Set v6plus exception.", e);
                        }
                    } else if (wanType.equals("Android")) {
                        // Phone tethering is stored as a DHCP WAN config, and the guide screen
                        // receives the phone type key.
                        setupDHCPConfig();

                        mActivity.goNextFragment(WiFiRouterGuidePhoneModemFragment.newInstance(wanType),
                                WiFiRouterGuidePhoneModemFragment.class.getName());
                    } else if (wanType.equals("iPhone")) {
                        setupDHCPConfig();

                        mActivity.goNextFragment(WiFiRouterGuidePhoneModemFragment.newInstance(wanType),
                                WiFiRouterGuidePhoneModemFragment.class.getName());
                    } else if (wanType.equals("ocnvc")) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("wanType", "ocnvc");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(jsonObject.toString());

                            proceedNext();
                        } catch (Exception e) {
                            Log.d("AiWizard", "ManualSetupListFragment - Set ocnvc exception.", e);
                        }
                    } else if (wanType.equals("dslite")) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("wanType", "dslite");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(jsonObject.toString());

                            proceedNext();
                        } catch (Exception e) {
                            Log.d("AiWizard", "ManualSetupListFragment - Set dslite exception.", e);
                        }
                    } else if (wanType.equals("v6opt")) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("wanType", "v6opt");
                            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(jsonObject.toString());

                            proceedNext();
                        } catch (Exception e) {
                            Log.d("AiWizard", "ManualSetupListFragment - Set v6opt exception.", e);
                        }
                    } else {
                        // Covers "DHCP" and any key not matched above: the DHCP config is stored
                        // and the flow continues.
                        setupDHCPConfig();

                        proceedNext();
                    }
                }
            });
            return viewHolder;
        }

        /*
         * On bind view holder.
         * */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Most keys map to string resources, "Android" and "iPhone" are shown verbatim, and
            // any unknown key shows the none label.
            String wanType = mDataSet.get(position);

            if (wanType.equals("PPPoE"))
                holder.mWanTitle.setText(R.string.pppoe_line_type);
            else if (wanType.equals("DHCP"))
                holder.mWanTitle.setText(R.string.dhcp_type);
            else if (wanType.equals("Static IP"))
                holder.mWanTitle.setText(R.string.fixed_ip_type);
            else if (wanType.equals("v6plus"))
                holder.mWanTitle.setText(R.string.active_v6plus);
            else if (wanType.equals("Android"))
                holder.mWanTitle.setText("Android");
            else if (wanType.equals("iPhone"))
                holder.mWanTitle.setText("iPhone");
            else if (wanType.equals("ocnvc"))
                holder.mWanTitle.setText(R.string.active_ocn_virtual_connect);
            else if (wanType.equals("dslite"))
                holder.mWanTitle.setText(R.string.active_dslite);
            else if (wanType.equals("v6opt"))
                holder.mWanTitle.setText(R.string.active_ipv6_option);
            else
                holder.mWanTitle.setText(R.string.none_line_type);
        }

        /*
         * Returns the dataset size.
         * */
        @Override
        public int getItemCount()
        {
            return mDataSet.size();
        }
    }

    /**
     * Rebuilds the WAN list from the resource array, then appends the territory-specific keys in a
     * fixed order. Clearing first keeps repeated calls from duplicating entries. Example: v6plus
     * and dslite on and no-router mode on gives the base array without "PPPoE", followed by
     * "v6plus" and "dslite". The adapter must already exist, so this runs only after
     * onViewCreated.
     */
    private void fetchWanTypeList() {
        mWanTypeList.clear();
        String[] wanStringArray = getResources().getStringArray(R.array.wan_item_list);
        mWanTypeList.addAll(Arrays.asList(wanStringArray));

        // For Japan model.
        if (mV6PlusSupported) mWanTypeList.add("v6plus");
        if (mOCNVirtualConnectSupported) mWanTypeList.add("ocnvc");
        if (mDSLiteSupported) mWanTypeList.add("dslite");
        if (mIPv6OptionSupported) mWanTypeList.add("v6opt");
        // remove(Object) drops the first matching entry only, and does nothing when "PPPoE" is
        // absent.
        if (mNoRouterSupported) mWanTypeList.remove("PPPoE");

        mWanTypeAdapter.notifyDataSetChanged();
    }

    /**
     * With IPTV the next step is IPTV setup step 1; otherwise NavigationHelper picks the Wi-Fi
     * setup screen from the target router.
     */
    private void proceedNext() {
        if (mIsIPTVSupported) {
            mActivity.goNextFragment(WiFiRouterIPTVSetupFragment1.newInstance(1),
                    WiFiRouterIPTVSetupFragment1.class.getName());
        } else {
            NavigationHelper.goToWiFiSetupPage(mActivity, WiFiRouterUtils.getInstance().getTargetRouterDevice());
        }
    }

    /*
     * Creates a fragment for the given section number.
     * */
    public static ManualSetupListFragment newInstance(int sectionNumber)
    {
        ManualSetupListFragment fragment = new ManualSetupListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores a full WAN config: type DHCP, with the DHCP and automatic DNS fields set to "1" and
     * every address, account and server field set to an empty string. A failure is only logged,
     * and callers still navigate afterwards.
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

    /*
     * Keeps a reference to the hosting QIS activity.
     * */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the host activity is not a QISBaseActivity.
        mActivity = (QISBaseActivity) context;
    }

    /*
     * Reads the WAN capabilities of the target router on first creation.
     * */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 1);
        }

        mDataEngine = AiHomeEngine.getInstance();
        // Scoped to the activity, so the same view model instance is shared with the activity's
        // other fragments.
        mGetViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiGetViewModel.class);

        // Capabilities are read only on first creation; after recreation the flags come back from
        // the bundle in onViewStateRestored.
        if (savedInstanceState == null) {
            ASDevice ASDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
            boolean isZenWiFiSeries = ASDevice.isZenWiFiSeries;

            mIsIPTVSupported = Utils.isIPTVSetupNeeded(ASDevice.territoryCode, ASDevice.iptvSetting, false);

            // IPTV needs three things: Utils says setup is needed, the restrict flag is 0, and at
            // least one VLAN rule exists. For example, with restrict 0 and IPTV needed but 0
            // rules, the result is false.
            int vlanIPTVRules = ASDevice.getIPTVVlanRules().size();
            mIsIPTVSupported = ((ASDevice.iptvRestrictFlag == 0) && (mIsIPTVSupported == true) && (vlanIPTVRules > 0));
            // Each territory-specific type needs a support value above 0 and a territory code
            // containing "JP".
            mV6PlusSupported = ((ASDevice.v6plusSupport > 0) && ASDevice.territoryCode.contains("JP"));
            mOCNVirtualConnectSupported = ((ASDevice.ocnvcSupport > 0) && ASDevice.territoryCode.contains("JP"));
            mPhoneModemSupported = ASDevice.phoneModemSupport;
            mDSLiteSupported = ((ASDevice.dsliteSupport > 0) && ASDevice.territoryCode.contains("JP"));
            mIPv6OptionSupported = ((ASDevice.ipv6OptionSupport > 0) && ASDevice.territoryCode.contains("JP"));

            if (mSectionNumber == 2) {
                mIPv6OptionSupported = false;
                mDSLiteSupported = false;
                mOCNVirtualConnectSupported = false;
                mV6PlusSupported = false;
            }

            mNoRouterSupported = ASDevice.noRouterModeSupport > 0;
            mMLOSupported = ASDevice.mloSupport > 0;
            mAutoWanDetectSupported = ASDevice.autoWanSupport > 0;

            // Auto WAN detection only: the view model gets the device and is asked for its Dual
            // WAN config, which feeds the later port status handling.
            if (mAutoWanDetectSupported) {
                // Get the ASDevice object selected.
                mGetViewModel.referenceASDevice(ASDevice);

                // Try to get the Dual WAN configuration of the selected ASDevice.
                mGetViewModel.getDualWANConfig();
            }
        }

        // Allocated here because onViewCreated hands these lists to the adapters; they stay empty
        // until onViewStateRestored fills them.
        mWanTypeList = new LinkedList<>();
        mPhoneTypeList = new LinkedList<>();
    }

    /*
     * Inflates the xml file and returns the view.
     * */
    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_manual_setup_list, container, false);
    }

    /*
     * The "onViewStateRestored" will be called after the Activity's "onRestoreInstanceState".
     * */
    @Override
    public void onViewStateRestored(@Nullable Bundle outState)
    {
        // On recreation this reads back the seven flags saved in onSaveInstanceState, then fills
        // both lists from them.
        super.onViewStateRestored(outState);

        if (outState != null) {
            mIsIPTVSupported = outState.getBoolean("IPTV_SUPPORTED");
            mV6PlusSupported = outState.getBoolean("V6_PLUS_SUPPORTED");
            mPhoneModemSupported = outState.getBoolean("PHONE_MODEM_SUPPORTED");
            mOCNVirtualConnectSupported = outState.getBoolean("OCNVC_SUPPORTED");
            mNoRouterSupported = outState.getBoolean("NO_ROUTER_MODE_SUPPORTED");
            mDSLiteSupported = outState.getBoolean("DSLITE_SUPPORTED");
            mIPv6OptionSupported = outState.getBoolean("IPv6_OPTION_SUPPORTED");
        }

        fetchWanTypeList();

        // The phone list is rebuilt on each call, and the group keeps its layout visibility when
        // phone modem support is off.
        if (mPhoneModemSupported) {
            mPhoneModemGroup.setVisibility(View.VISIBLE);

            mPhoneTypeList.clear();
            mPhoneTypeList.add("Android");
            mPhoneTypeList.add("iPhone");
            mPhoneTypeAdapter.notifyDataSetChanged();
        }
    }

    /*
     * Releases the activity reference once the fragment is detached.
     * */
    @Override
    public void onDetach()
    {
        super.onDetach();

        mActivity = null;
    }

    /*
     * Save data with Bundle object. (Maybe called before the "onDestroy" was called.)
     * */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keys must match those read in onViewStateRestored.
        outState.putBoolean("IPTV_SUPPORTED", mIsIPTVSupported);
        outState.putBoolean("V6_PLUS_SUPPORTED", mV6PlusSupported);
        outState.putBoolean("PHONE_MODEM_SUPPORTED", mPhoneModemSupported);
        outState.putBoolean("OCNVC_SUPPORTED", mOCNVirtualConnectSupported);
        outState.putBoolean("NO_ROUTER_MODE_SUPPORTED", mNoRouterSupported);
        outState.putBoolean("DSLITE_SUPPORTED", mDSLiteSupported);
        outState.putBoolean("IPv6_OPTION_SUPPORTED", mIPv6OptionSupported);
    }

    /*
     * When this method was called, the fragment is visible for the user.
     * */
    @Override
    public void onStart()
    {
        super.onStart();

        // Sets the manual-setup title while the fragment is shown; onStop puts back the general
        // wizard title.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.router_manual_setup);
    }

    /*
     * When this method was called, the fragment is no longer visible for the user.
     * */
    @Override
    public void onStop()
    {
        super.onStop();

        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.router_panda_message);
    }

    /*
     * Called before showing the view in the layout.
     * */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // [WAN] WAN Type List.
        RecyclerView list = view.findViewById(R.id.wan_type_list);
        // The hosting activity is the layout manager's context.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        list.setLayoutManager(layoutManager);
        // Wraps the list allocated in onCreate; the rows appear once onViewStateRestored fills the
        // list and notifies the adapter.
        mWanTypeAdapter = new ListItemAdapter(mWanTypeList);
        list.setAdapter(mWanTypeAdapter);

        // [PHONE MODEM] Phone Type List.
        list = view.findViewById(R.id.phone_model_type_list);
        layoutManager = new LinearLayoutManager(mActivity);
        list.setLayoutManager(layoutManager);
        mPhoneTypeAdapter = new ListItemAdapter(mPhoneTypeList);
        list.setAdapter(mPhoneTypeAdapter);

        mPhoneModemGroup = view.findViewById(R.id.group_phone_modem);

        // The observer is tied to the view lifecycle; a null or false value leaves the flag
        // unchanged, so once set it stays true for this fragment instance.
        mGetViewModel.getParserEthernetWanMapFailedLiveData().observe(getViewLifecycleOwner(), (isDetectFailed) -> {
            if ((isDetectFailed != null) && isDetectFailed) {
                Log.i("AiWizard", "WiWiFiRouterWanPortSelectionFragment: Parer Ethernet WAN Map failed. Skip!");
                skipEthernetDetectFlow = true;
            }
        });
    }
}
