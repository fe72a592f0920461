/*
 * Shows a list of internet connection types and sends the wizard to the next screen for the type
 * the user taps. onCreate reads the section number and decides once whether IPTV setup is needed.
 * onCreateView picks one of two string arrays by section number and hands it to WanTypesAdapter.
 * Taps reach a per-row listener that either opens the PPPoE or static IP form, or records
 * automatic settings and skips ahead. The IPTV decision is passed on as section 2, otherwise 1, so
 * later screens know whether an IPTV step follows.
 */
package com.valvibex.aiwizard.Common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.prelink.PrelinkWiFiSetupFragment;
import com.valvibex.aiwizardlibrary.R;

import java.util.LinkedList;

public class ManualSetupListFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate; if the arguments lack it, Bundle.getInt
     * returns 0, which selects the standard list.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private QISBaseActivity mActivity;
    /**
     * Selects the list contents: 2 shows the guest network array, any other value the standard WAN
     * type array.
     */
    private int mSectionNumber;
    private AiHomeEngine mDataEngine;
    /**
     * Computed once in onCreate from the engine's country code and mesh version, so later changes
     * to those values are not seen while this fragment lives.
     */
    private boolean mIsIPTVSupported;

    public ManualSetupListFragment() {
    }

    /**
     * Stores the section number in the arguments bundle, which the framework keeps when it
     * recreates the fragment, so the number survives recreation.
     */
    public static ManualSetupListFragment newInstance(int sectionNumber) {
        ManualSetupListFragment fragment = new ManualSetupListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Any host that is not a QISBaseActivity throws ClassCastException here. Only the Context
     * overload calls this, so mActivity is set from onAttach(Context).
     */
    protected void onAttachToContext(Context context) {
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments set through newInstance; without them getArguments returns null.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        mIsIPTVSupported = Utils.isIPTVSetupNeeded(mDataEngine.countryCode, mDataEngine.aiMeshVersionCode, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_internet_type, container, false);

        LinkedList<String> wanTypes = new LinkedList<>();
        String[] internetTypes = null;
        // Entries are matched by exact text in the adapter ("PPPoE", "DHCP", "Static IP"), so
        // renaming an array entry changes both its label and what a tap does.
        if (mSectionNumber == 2) {
            internetTypes = getResources().getStringArray(R.array.GuestNetworkUtilsWanTypes);
        } else {
            internetTypes = getResources().getStringArray(R.array.WanTypes);
        }
        for (String internetType : internetTypes) {
            wanTypes.offer(internetType);
        }
        RecyclerView mRecyclerView = rootView.findViewById(R.id.internet_type_list);
        // Uses the host activity as context, which onAttach has set by the time onCreateView runs.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        WanTypesAdapter adapter = new WanTypesAdapter(wanTypes);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop sets the generic setup title back, so the heading only reads "internet type"
        // while this list is started.
        mActivity.setToolbarTitle(getString(R.string.wizard_internet_type));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.wizard_setup));
    }

    /**
     * Row labels and tap actions are both chosen from the same raw array string at a given
     * position.
     */
    class WanTypesAdapter extends RecyclerView.Adapter<WanTypesAdapter.ViewHolder> {

        private LinkedList<String> mDataSet;

        /**
         * The whole row view is the click target; it forwards its current position to the listener
         * supplied by the adapter.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView mWanTitle;
            public ListItemHelper.OnClickListener listener;

            public ViewHolder(View view, ListItemHelper.OnClickListener listener) {
                super(view);
                mWanTitle = view.findViewById(R.id.wan_title);
                this.listener = listener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getLayoutPosition is the position as currently laid out, which the listener uses
                // to index mDataSet.
                listener.onClick(view, getLayoutPosition());
            }

        }

        public WanTypesAdapter(LinkedList<String> dataSet) {
            mDataSet = dataSet;
        }

        @Override
        public WanTypesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.wan_types_item, parent, false);
            // Each holder gets its own listener, which reads mDataSet and mActivity at tap time;
            // the host must be a PrelinkMainActivity and still attached, or the cast fails.
            return new WanTypesAdapter.ViewHolder(view, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    String wanType = mDataSet.get(position);
                    // PPPoE and static IP need a form and open it with section 2 when IPTV
                    // applies, else 1. Any other entry, such as DHCP, needs no form: it stores
                    // wanType "0" and wanDNSEnable "0" directly.
                    if (wanType.equals("PPPoE")) {
                        ((PrelinkMainActivity) mActivity).goNextFragment(PPPoESetupFragment.newInstance(mIsIPTVSupported ? 2 : 1), PPPoESetupFragment.class.getName());
                    } else if (wanType.equals("Static IP")) {
                        ((PrelinkMainActivity) mActivity).goNextFragment(StaticIPSetupFragment.newInstance(mIsIPTVSupported ? 2 : 1), StaticIPSetupFragment.class.getName());
                    } else {
                        ((PrelinkMainActivity) mActivity).insertSetupData("wanType", "0");
                        ((PrelinkMainActivity) mActivity).insertSetupData("wanDNSEnable", "0");
                        // With IPTV the IPTV screen opens as section 2; otherwise the wizard goes
                        // straight to Wi-Fi setup as section 1.
                        if (mIsIPTVSupported) {
                            ((PrelinkMainActivity) mActivity).goNextFragment(BleIPTVSetupFragment1.newInstance(2), BleIPTVSetupFragment1.class.getName());
                        } else {
                            ((PrelinkMainActivity) mActivity).goNextFragment(PrelinkWiFiSetupFragment.newInstance(1), PrelinkWiFiSetupFragment.class.getName());
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(WanTypesAdapter.ViewHolder holder, int position) {
            String wanType = mDataSet.get(position);
            // Any entry that is not one of the three known strings gets one shared fallback label.
            if (wanType.equals("PPPoE")) {
                holder.mWanTitle.setText(R.string.prelink_dongle_wan_type_pppoe_format);
            } else if (wanType.equals("DHCP")) {
                holder.mWanTitle.setText(R.string.prelink_dongle_wan_type_dhcp_format);
            } else if (wanType.equals("Static IP")) {
                holder.mWanTitle.setText(R.string.prelink_dongle_wan_type_static_ip_format);
            } else {
                holder.mWanTitle.setText(R.string.bt_aiwizard_noti24_1);
            }
        }

        @Override
        public int getItemCount() {
            // The list is never changed after construction, so the count stays the array length.
            return mDataSet.size();
        }
    }

}
