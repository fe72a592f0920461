/*
 * Shows a router security checklist and lets the user scan it and then apply secure settings.
 * Creation starts a WAN check on the shared engine, and the view puts a header holding Scan and
 * Secure buttons above a list. Scan, and confirmed Secure, each run work on a background thread.
 * Each then posts to the UI thread, which replaces the shared mMap with the engine's assessment
 * map, rebuilds the adapter rows from it and resizes the list. The adapter reads mMap directly, so
 * setData must run after mMap is replaced and before notifyDataSetChanged. The back key replaces
 * this fragment in R.id.container.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.notification.NotificationUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Builds on FeatureBaseFragment, whose inherited rootView, initAppbar and initFAB supply the page
 * frame; this class only adds the header, the list and their behaviour.
 */
public class ASRouterSecurityScanFragment extends FeatureBaseFragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Context mContext;
    private AiHomeEngine dataEngine = null;
    /**
     * A LinkedHashMap keeps insertion order, so rows appear in the order the keys were put in.
     * After a successful scan this field is pointed at the engine's map instead of being copied
     * into.
     */
    private LinkedHashMap<String, String> mMap;
    /**
     * Created once in onCreate and set on each list built for this fragment, so rows survive when
     * the view is rebuilt.
     */
    private SecurityListViewAdapter mAdapter;
    /**
     * Shown while a scan or secure request runs and hidden when its result is posted, whether it
     * succeeded or failed.
     */
    private ProgressBar mPB;
    /**
     * Scan and Secure take turns: a successful scan hides Scan and shows Secure, and a successful
     * secure does the reverse.
     */
    private Button mScanButton;
    private Button mSecureButton;
    /**
     * A single listener instance serves both buttons; onClick tells them apart by comparing the
     * clicked view with these fields.
     */
    private ScanButtonClickListener mScanButtonClickListener;
    private ListView mListView;
    /**
     * Written by the worker thread and then read inside the runnable it posts to the UI thread, so
     * the UI reads the field rather than a captured local.
     */
    private boolean isLoaded;

    /**
     * Factory that passes the section number through the arguments Bundle, so the value is
     * restored with the fragment.
     */
    public static ASRouterSecurityScanFragment newInstance(int sectionNumber) {
        ASRouterSecurityScanFragment fragment = new ASRouterSecurityScanFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * travels in the arguments.
     */
    public ASRouterSecurityScanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the action bar title would not be
        // set.
        setHasOptionsMenu(true);
        // The host activity serves as the Context for toasts, dialogs, system services and
        // notification strings.
        mContext = getActivity();
        dataEngine = AiHomeEngine.getInstance();
        mMap = new LinkedHashMap<>();
        // Built before any view exists, so onCreateView and refreshViewForOrientation can attach
        // the same adapter.
        mAdapter = new SecurityListViewAdapter(getActivity());
        // Starts the engine's WAN check; this fragment does not read its result.
        dataEngine.checkWANInfoInThread();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Sets the page background, title and icon through the base class, then the floating
        // button label on the next line.
        initAppbar(R.drawable.bg_security_scan, R.string.network_security_title, R.drawable.ic_security);
        initFAB(getString(R.string.security_scan_page_title));

        // rootView is inherited from the base class and used after the super call; its
        // content_container receives the views built here.
        LinearLayout mContent = (LinearLayout) rootView.findViewById(R.id.content_container);
        mScanButtonClickListener = new ScanButtonClickListener();

        // Inflated with attachToRoot false so it takes layout params from mContent but is added by
        // hand, after the header.
        View mListViewZone = inflater.inflate(R.layout.fragment_routernetwork, mContent ,false);

        mPB = (ProgressBar) mListViewZone.findViewById(R.id.progressbar);

        mListView = (ListView) mListViewZone.findViewById(R.id.network_security_listview);

        // In this path the header is a normal child of mContent placed above the list, not a
        // ListView header view.
        View headerView = inflater.inflate(R.layout.security_scan_listview_header, mContent ,false);

        mScanButton = (Button) headerView.findViewById(R.id.network_security_scan);
        mScanButton.setOnClickListener(mScanButtonClickListener);

        mSecureButton = (Button) headerView.findViewById(R.id.network_security_secure);
        mSecureButton.setOnClickListener(mScanButtonClickListener);

        // Adding order sets the vertical order: the header first, then the list zone with its
        // progress bar.
        mContent.addView(headerView);
        mListView.setAdapter(mAdapter);
        mContent.addView(mListViewZone);

        // The root view must be focusable and hold focus for its OnKeyListener to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

        return rootView;
    }

    /**
     * Rebuilds the content inside viewGroup. Unlike onCreateView, it adds the button header
     * through addHeaderView, so the header scrolls with the rows. It creates a new click listener
     * and rebinds every view field, because the old views are removed.
     */
    private void refreshViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Removes the children without requesting a layout pass; the inflate below adds the new
        // ones.
        viewGroup.removeAllViewsInLayout();
        // Inflating with viewGroup as root attaches the layout and returns viewGroup itself, so
        // the lookups below search the whole container.
        View subView = inflater.inflate(R.layout.fragment_routernetwork, viewGroup);

        mScanButtonClickListener = new ScanButtonClickListener();

        mListView = (ListView) subView.findViewById(R.id.network_security_listview);

        // Inflated with a null root because ListView lays out its own header views.
        View headerView = inflater.inflate(R.layout.security_scan_listview_header, null);
        mScanButton = (Button) headerView.findViewById(R.id.network_security_scan);
        mScanButton.setOnClickListener(mScanButtonClickListener);

        mSecureButton = (Button) headerView.findViewById(R.id.network_security_secure);
        mSecureButton.setOnClickListener(mScanButtonClickListener);

        // The header is added before setAdapter, so ListView wraps mAdapter together with the
        // header.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        mPB = (ProgressBar) subView.findViewById(R.id.progressbar);

        // Moves back-key handling to the new content, as onCreateView does with rootView.
        subView.setFocusableInTouchMode(true);
        subView.requestFocus();
        subView.setOnKeyListener(onKeyListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // getActivity is null once the fragment is detached; in that case the title is left
        // unchanged.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(getResources().getString(R.string.network_security_title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Consumes the ACTION_DOWN of the back key, so the activity does not handle it, and acts on
     * the following event. For example, one back press sends a DOWN, which returns true, then an
     * UP, which calls goBack and returns false.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if( keyCode == KeyEvent.KEYCODE_BACK ){

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    goBack();
                }
            }
            return false;

        }
    };

    /**
     * Stops this view from catching keys and swaps the fragment in R.id.container for
     * ASRouterMoreFragment section 1. It always returns true.
     */
    public boolean goBack(){

        Log.i("AiHome", "ASRouterSecurityScanFragment goBack");

        // The focus and the listener are removed first so that no further key events reach this
        // fragment while the replacement commits.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        // commitAllowingStateLoss lets the replacement go through even after the activity has
        // saved its state, at the cost that the change may not be restored.
        fragmentTransaction.commitAllowingStateLoss();

        return true;
    }

    /**
     * Holds a row's child views in the row's tag, so reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        Button info;
    }

    /**
     * mKeyList and mValueList are parallel: index i in both forms one row, a label and a status
     * text.
     */
    public class SecurityListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private LinkedList<String> mKeyList, mValueList;
        private Context mContext;

        public SecurityListViewAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(this.mContext);
            mKeyList = new LinkedList<>();
            mValueList = new LinkedList<>();
        }

        /**
         * Rebuilds both lists from mMap, so an empty map leaves no rows. Only the keys tested
         * below produce rows, and any other key is skipped. For most of these keys a row is added
         * only when the value is non-empty. Those keys show yes for 0, except encryption, the
         * anonymous FTP and CIFS checks and the three wrs keys, which show yes for 1. For example,
         * wps_enable "0" gives yes and "1" gives no, while check_wireless_encryption "1" gives
         * yes.
         */
        public void setData() {
            mKeyList.clear();
            mValueList.clear();
            if (!mMap.isEmpty()) {
                for (String key : mMap.keySet()) {
                    String value = mMap.get(key);
                    int displayValue;
                    if(key.equals("check_acorpw")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 0) {
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_check_acorpw));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("check_wireless_encryption")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 1) {  // 1 -> on
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_check_wireless_encryption));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("wps_enable")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 0) {
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_wps));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("wan0_upnp_enable")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 0) {
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_wan0_upnp));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("misc_http_x")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 0) {
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_misc_http));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("misc_ping_x")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 0) {
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_misc_ping));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("dmz_ip")) {
                        if(value.equals("")) {
                            displayValue = R.string.network_security_yes;
                        }
                        else {
                            displayValue = R.string.network_security_no;
                        }
                        mKeyList.add(getString(R.string.network_security_dmz));
                        mValueList.add(getString(displayValue));
                    }
                    else if(key.equals("autofw_enable_x")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 0) {
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_autofw));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("vts_enable_x")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 0) {
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_vts));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("check_ftp_samba_anonymous-ftp")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 1) {  // 1 -> on
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_check_ftp_samba_anonymous));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("check_ftp_samba_anonymous-cifs")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 1) {  // 1 -> on
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_check_ftp_samba_anonymous_cifs));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("wrs_mals_enable")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 1) {  // 1 -> on
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_wrs_mals));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("wrs_vp_enable")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 1) {  // 1 -> on
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_wrs_vp));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("wrs_cc_enable")) {
                        if(!value.equals("")) {
                            if(Integer.parseInt(value) == 1) {  // 1 -> on
                                displayValue = R.string.network_security_yes;
                            }
                            else {
                                displayValue = R.string.network_security_no;
                            }
                            mKeyList.add(getString(R.string.network_security_wrs_cc));
                            mValueList.add(getString(displayValue));
                        }
                    }
                    else if(key.equals("check_passwd_strength-wl_key")) {
                        if(Integer.parseInt(value) > 40) {
                            displayValue = R.string.network_security_strong;
                        }
                        else {
                            displayValue = R.string.network_security_weak; 
                        }
                        mKeyList.add(getString(R.string.network_security_check_passwd_strength));
                        mValueList.add(getString(displayValue));
                    }
                }
            }


        }

        @Override
        public int getCount() {
            // The row count comes from the label list, which always has the same length as the
            // value list.
            return mKeyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no identity beyond their position, so the position doubles as the id.
            return position;
        }

        /**
         * Reuses convertView when the ListView offers one; otherwise createView builds a row with
         * its holder tag. The status control is marked selected when it shows a good result, so
         * the row layout can style it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createView();
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.title.setText(mKeyList.get(position));
            holder.info.setText(mValueList.get(position));
            // Rows are recognised by their localised label text, so the strength row is selected
            // only when it reads strong and every other row only when it reads yes.
            if(mKeyList.get(position).equals(getString(R.string.network_security_check_passwd_strength))) {
                holder.info.setSelected(mValueList.get(position).equals(getString(R.string.network_security_strong)));
            }
            else {
                holder.info.setSelected(mValueList.get(position).equals(getString(R.string.network_security_yes)));
            }
            return convertView;
        }

        /**
         * Inflates with a null root because the ListView attaches the row itself, then stores the
         * holder in the tag that getView reads.
         */
        public View createView() {
            View convertView = mInflater.inflate(R.layout.network_security_assessment_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.network_security_item_title);
            holder.info = (Button) convertView.findViewById(R.id.network_security_item_info);

            convertView.setTag(holder);
            return convertView;
        }

    }

    /**
     * Reads the current mMap, so it is called only after mMap has been replaced with the scan
     * result. It posts a notification when the value is non-empty and non-zero, for example "1",
     * and does nothing for "0" or empty. The title is a fixed string, and the subtitle and detail
     * come from resources.
     */
    void checkDefaultACorPW() {
        String value = mMap.get("check_acorpw");
        if (!value.equals("") && Integer.parseInt(value) != 0) {
            String title = "Default ac or pw";
            String sub_title = mContext.getString(R.string.notification_default_acorpw_title);
            String detail = mContext.getString(R.string.notification_default_acorpw_sub_title);
            NotificationUtil.sendAppNotificationIfNecessary(getActivity(), title, sub_title, detail);
        }
    }

    /**
     * Posts the Wi-Fi password strength notification when the parsed value is below 40; for
     * example, 35 posts it. Like the check above, it is called only after a successful scan.
     */
    void checkPWStrength() {
        String value = mMap.get("check_passwd_strength-wl_key");
        if(Integer.parseInt(value) < 40) {
            String title = "Wif password Strength";
            String sub_title = mContext.getString(R.string.notification_wifi_pw_strength_title);
            String detail = mContext.getString(R.string.notification_wifi_pw_strength_sub_title);
            NotificationUtil.sendAppNotificationIfNecessary(getActivity(), title, sub_title, detail);
        }
    }

    /**
     * Handles clicks for both header buttons; any click first requires a connected Wi-Fi network.
     */
    private class ScanButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Queries the Wi-Fi NetworkInfo; when it is not connected, only a toast is shown and
            // neither button starts work.
            NetworkInfo mWifiInfo = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(!mWifiInfo.isConnected()){
                Toast.makeText(mContext, R.string.network_diagnostic_wifi_state_check, Toast.LENGTH_SHORT).show();
            }else if (v == mScanButton) {

                // The map is cleared and the adapter emptied first, so stale results disappear
                // while the scan runs. The scan button stays disabled until a result comes back.
                // If isLoaded is false, the progress bar is hidden and the button is enabled
                // again.
                mMap.clear();
                mAdapter.setData();
                mAdapter.notifyDataSetChanged();
                // Returns the list to wrap-content height while it is empty.
                updateListViewLayout(false);
                mPB.setVisibility(View.VISIBLE);
                mScanButton.setEnabled(false);

                // The engine query runs off the UI thread. The 500 ms pause keeps the progress bar
                // on screen; an interrupt is only logged and the result is still posted.
                Thread th = new Thread(new Runnable() {
                    public void run() {
                        isLoaded = dataEngine.isGetSecurityAssessmentSuccess();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.e("AiHome.Network", "Thread Interrupted");
                        }
                        // When the fragment is no longer attached, nothing is posted and the
                        // progress bar and disabled button stay as they are.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if(isLoaded){
                                        mPB.setVisibility(View.GONE);
                                        // The engine's map replaces mMap before setData, because
                                        // setData reads mMap; the reverse order would rebuild the
                                        // rows from the empty map.
                                        mMap = dataEngine.getSecurityAssessmentMap();
                                        mAdapter.setData();
                                        mAdapter.notifyDataSetChanged();
                                        // The Secure button is shown and Scan is hidden, so the
                                        // next action offered is applying secure settings.
                                        mSecureButton.setVisibility(View.VISIBLE);
                                        mScanButton.setEnabled(true);
                                        mScanButton.setVisibility(View.GONE);
                                        // Called after setData so the height is computed from the
                                        // new row count.
                                        updateListViewLayout(true);
                                        // Notifications are checked against the new map only after
                                        // the list shows it.
                                        checkDefaultACorPW();
                                        checkPWStrength();
                                    } else {
                                        mPB.setVisibility(View.GONE);
                                        mScanButton.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                });
                th.start();

            } else if(v == mSecureButton) {
                // to show a dialog
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle(R.string.network_security_set_secure_dialog_title);
                dialog.setMessage(R.string.network_security_set_secure_dialog_message);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface loAlertDialog, int id) {
                        // Clears the old rows and disables Secure so the request cannot be started
                        // twice while it runs.
                        mMap.clear();
                        mAdapter.setData();
                        mAdapter.notifyDataSetChanged();
                        updateListViewLayout(false);
                        mPB.setVisibility(View.VISIBLE);
                        mSecureButton.setEnabled(false);

                        // Unlike Scan, this calls setSecurity first, waits 700 ms, then asks the
                        // engine whether the assessment succeeded before posting.
                        Thread th = new Thread(new Runnable() {
                            public void run() {
                                dataEngine.setSecurity();
                                try {
                                    Thread.sleep(700);
                                } catch (InterruptedException e) {
                                    Log.e("AiHome.Network", "Thread Interrupted");
                                }
                                isLoaded = dataEngine.isGetSecurityAssessmentSuccess();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            if(isLoaded){
                                                mPB.setVisibility(View.GONE);
                                                // As after a scan, mMap must be replaced before
                                                // setData rebuilds the rows; no notifications are
                                                // checked on this path.
                                                mMap = dataEngine.getSecurityAssessmentMap();
                                                mAdapter.setData();
                                                mAdapter.notifyDataSetChanged();
                                                updateListViewLayout(true);
                                                // Reverses the scan swap: Scan becomes visible again
                                                // and Secure is hidden.
                                                mScanButton.setVisibility(View.VISIBLE);
                                                mSecureButton.setEnabled(true);
                                                mSecureButton.setVisibility(View.GONE);
                                            } else {
                                                mPB.setVisibility(View.GONE);
                                                mSecureButton.setEnabled(true);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        th.start();
                    }
                });
                // Cancel only dismisses the dialog; mMap, the rows and the buttons stay unchanged.
                dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * With true, fixes the list height so every row is shown at full size; with false, it returns
     * to wrap content. The height is (row dimen + 1) times (count + 1). For example, a 48 px dimen
     * and 5 rows give 49 × 6 = 294 px. When a header view was added, getAdapter returns the
     * wrapper, whose count includes that header.
     */
    void updateListViewLayout(boolean isSetLargeSize) {
        if(isSetLargeSize) {
            // The extra pixel per row accounts for the divider line under each row.
            int listViewHeightPerLine = (getResources().getDimensionPixelSize(R.dimen.router_network_security_listview_height) + 1);  // + 1 for line width
            // The added row height is room for one more line beyond the data rows.
            int listViewHeight = listViewHeightPerLine * (mListView.getAdapter().getCount()) + listViewHeightPerLine; // add title
            mListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listViewHeight));
        }
        else {
            // Used while the list is cleared before a request, so the empty list does not keep the
            // old fixed height.
            mListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
