/*
 * Shows and edits one router client's details. onCreate copies the fragment arguments into
 * mInfoList and reads the parental control and bandwidth limiter state from AiHomeEngine.
 * onCreateView then fills the collapsing-toolbar layout from that map, from DeviceData (stored
 * name, icon and vendor) and from the engine's list of detected devices. The name field, the
 * bandwidth fields and the two switches open input or confirmation dialogs; their OK handlers
 * update the local flags, send the change through the engine's *InThread calls and show a timed
 * progress dialog. The photo button chains a camera or gallery activity into a crop activity
 * through onActivityResult, then stores the cropped file's URI and sends it to the router.
 * onCreate must run before onCreateView, because the view code reads the map, the flags and the
 * icon enums that onCreate sets.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.device.DeviceData;
import com.teltario.aihome.device.DeviceIcon;
import com.teltario.aihome.util.ImageUtils;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Lives inside a container view; goBack replaces it with the device list fragment in
 * R.id.container.
 */
public class ASRouterDevicesDetailFragment extends Fragment {
    public static final String TAG = "AiHome.Detail";
    public static final String ARG = "fragment_args";
    /**
     * These keys name entries both in the argument Bundle read by onCreate and in mInfoList; the
     * three ICON_* keys are only read from the Bundle.
     */
    public static final String NAME_KEY = "Device name";
    public static final String MAC_KEY = "MAC address";
    public static final String IP_KEY = "IP address";
    public static final String INTERFACE_KEY = "Interface";
    public static final String RSSI_KEY = "Connection quality";
    public static final String ACCESS_KEY = "Limit internet access";
    public static final String ICON_PLATFORM_KEY = "device platform";
    public static final String ICON_PRODUCT_KEY = "device product";
    public static final String ICON_HAS_PHOTO_KEY = "device has photo";
    /**
     * Displayed bandwidth values are "<number> Mb/s", and the code gets the number back by
     * splitting on a space and taking element 0, so the unit must stay after a single space.
     */
    static final String BANDWIDTH_UNITS = "Mb/s";
    private AiHomeEngine dataEngine;
    /**
     * Insertion-ordered map of the device's values; RSSI_KEY is present only for non-wired
     * interfaces, and onCreateView uses that to decide whether to show the signal row.
     */
    private LinkedHashMap<String, Object> mInfoList;

    private View rootView;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private Context mContext;

    /**
     * These mirror the two switches; onCreate sets them from the engine, and the switch and dialog
     * handlers change them before each send.
     */
    private boolean mParentalControlEnabled = false;
    private boolean mBandwidthLimiterEnabled = false;

    private ImageView mIcon;
    private DeviceData mDeviceData;
    private TextView mNameText;
    private TextView mDownloadText;
    private TextView mUploadText;
    /**
     * When false, onCreate sets mDevicePlatform and mDeviceProduct, and onCreateView shows the
     * generic platform/product icon instead of a stored photo.
     */
    private boolean hasPhoto;
    private DeviceIcon.devicePlatform mDevicePlatform;
    private DeviceIcon.deviceProduct mDeviceProduct;

    /**
     * Request codes for startActivityForResult; TAKE_PHOTO and PICK_PHOTO results both start a
     * crop that comes back as CROP_PHOTO.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    private static final int CROP_PHOTO = 3;
    /**
     * mTempUri is the camera's output file, mCropUri is the crop activity's output file, and
     * mCurrentUri is the crop file last stored as the device icon.
     */
    private Uri mTempUri;
    private Uri mCropUri;
    private Uri mCurrentUri;
    /**
     * Pixel size of the detail icon, set in onCreateView and used for the circular clip and for
     * the crop output size; it is 0 until onCreateView has run.
     */
    private int mIconSize;

    /**
     * Indexed by a signal level from 0 to 4, as returned by calculateSignalLevel with 5 levels in
     * onCreate.
     */
    public static final int[] RSSI_STRENGTH = {
            R.drawable.stat_sys_signal_0_fully,
            R.drawable.stat_sys_signal_1_fully,
            R.drawable.stat_sys_signal_2_fully,
            R.drawable.stat_sys_signal_3_fully,
            R.drawable.stat_sys_signal_4_fully
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments Bundle is dereferenced without a check, so the fragment must be created
        // with arguments.
        Bundle args = getArguments();
        mContext = getActivity();

        mInfoList = new LinkedHashMap<String, Object>();
        mInfoList.put(NAME_KEY, args.getString(NAME_KEY));
        mInfoList.put(MAC_KEY, args.getString(MAC_KEY));
        mInfoList.put(IP_KEY, args.getString(IP_KEY));
        // Stored as a boxed Integer; onCreateView casts it back and switches on its value.
        mInfoList.put(INTERFACE_KEY, args.getInt(INTERFACE_KEY));

        int interf = args.getInt(INTERFACE_KEY);
        // 0 is a wired connection, which has no signal level
        if (interf != 0)
        {
            // Maps the raw RSSI in dBm to one of 5 levels (0 to 4), which matches the five entries
            // of RSSI_STRENGTH.
            int rssi = WifiManager.calculateSignalLevel(args.getInt(RSSI_KEY),
                    5);
            mInfoList.put(RSSI_KEY, rssi);
        }

        mInfoList.put(ACCESS_KEY, args.getBoolean(ACCESS_KEY));
        setHasOptionsMenu(true);

        dataEngine = AiHomeEngine.getInstance();
        // The per-device flag is true only when the engine's global setting is on and this MAC is
        // in the engine's enabled list; otherwise it is false.
        if(dataEngine.getParentalControlEnabled()){//PC status: global setting on
            if(dataEngine.isDevicePCEnabled(mInfoList.get(MAC_KEY).toString())){//PC status: MAC is in enabled list
                mParentalControlEnabled = true;
            }else{//PC status: MAC is not in enable list
                mParentalControlEnabled = false;
            }
        }else{//PC status: global setting off
            mParentalControlEnabled = false;
        }

        // Same two-level rule for the bandwidth limiter: the global setting must be on and the MAC
        // must be in the engine's enabled list.
        if(dataEngine.getBandwidthLimiterEnabled()){//BL status: global setting on
            if(dataEngine.isDeviceBLEnabled(mInfoList.get(MAC_KEY).toString())){//BL status: MAC is in enabled list
                mBandwidthLimiterEnabled = true;
            }else{//BL status: MAC is not in enable list
                mBandwidthLimiterEnabled = false;
            }
        }else{//BL status: global setting off
            mBandwidthLimiterEnabled = false;
        }

        // Per-MAC store used for the custom name, the icon URI and the vendor lookup.
        mDeviceData = DeviceData.getInstance(mContext);
        hasPhoto = args.getBoolean(ICON_HAS_PHOTO_KEY);
        if ( ! hasPhoto) {
            int platform = args.getInt(ICON_PLATFORM_KEY);
            int product = args.getInt(ICON_PRODUCT_KEY);
            // The Bundle ints are enum ordinals; a value outside the enum's range throws
            // ArrayIndexOutOfBoundsException here.
            mDevicePlatform = DeviceIcon.devicePlatform.values()[platform];
            mDeviceProduct = DeviceIcon.deviceProduct.values()[product];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_devices_detail, container,
                false);

        // Colour applied to the three editable values (name, download, upload) to mark them as
        // tappable.
        int accentColor = mContext.getResources().getColor(R.color.device_mac_address_color);

        //get MacAddress
        String macAddress="";
        // Filled with the ProductID of the first engine device that matches this MAC; it stays
        // empty when no device matches, and later steps branch on its length.
        String asusProductID = "";
        if(mInfoList.get(MAC_KEY).toString() != null){
            macAddress = mInfoList.get(MAC_KEY).toString();
        }

        //compare detectDevice's MacAddress with the selected device
        for(int i = 0 ; i < dataEngine.networkDevices.size();i++){
            DUT_PKT_GET_INFO targetDevice = dataEngine.networkDevices.get(i);
            String targetProductID ="";
            String targetMacAddress ="";
            if(targetDevice.ProductID != null){
                targetProductID = targetDevice.ProductID;
            }
            if(targetDevice.MacAddress != null){
                targetMacAddress = targetDevice.MacAddress;
            }

            // The length check keeps an empty MAC from matching an entry that also has no MAC.
            if(macAddress.length()>0 && macAddress.equalsIgnoreCase(targetMacAddress)){
                asusProductID = targetProductID;
                break;
            }

            if(macAddress.length() == 17&&targetMacAddress.length() == 17){//17 is length of Mac Address String

                //compare the MAC addresses without their last octet
                String tMAC1 = macAddress.substring(0,macAddress.length() - 3).toUpperCase();
                // For example, "AA:BB:CC:DD:EE:01" and "aa:bb:cc:dd:ee:05" both reduce to
                // "AA:BB:CC:DD:EE" and count as the same device.
                String tMAC2 = targetMacAddress.substring(0,targetMacAddress.length() - 3).toUpperCase();
                if(tMAC1.equals(tMAC2)){
                    asusProductID = targetProductID;
                    break;
                }
            }

        }

        mCollapsingToolbar = (CollapsingToolbarLayout)rootView.findViewById(R.id.collapsing_toolbar);


        // A name stored in DeviceData takes priority over the name passed in the arguments; the
        // toolbar title and the name field always get the same text.
        String deviceName = mDeviceData.getName(mInfoList.get(MAC_KEY).toString());
        View v = rootView.findViewById(R.id.device_name);
        TextView title = (TextView)v.findViewById(R.id.text_title);
        title.setText(R.string.device_name_title);
        // Returns the row's text_info view; the row's touch area and click handler are attached
        // later, in a posted runnable.
        mNameText = delegateTextViewTouchArea(v);
        mNameText.setTextColor(accentColor);

        if (deviceName != null) {
            mCollapsingToolbar.setTitle(deviceName);
            mNameText.setText(deviceName);
        } else {
            mCollapsingToolbar.setTitle(mInfoList.get(NAME_KEY).toString());
            mNameText.setText(mInfoList.get(NAME_KEY).toString());
        }

        // A blank name falls back to the matched product ID, and to the anonymous-name string when
        // no device matched.
        String tempName = mNameText.getText().toString().trim();
        if (tempName.equals("")) {
            if(asusProductID.length() > 0){
                mCollapsingToolbar.setTitle(asusProductID);
                mNameText.setText(asusProductID);
            } else {
                mCollapsingToolbar.setTitle(getString(R.string.device_name_anonymous));
                mNameText.setText(getString(R.string.device_name_anonymous));
            }
        }

        Bitmap headerBitmap =
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_header_client_detail);

        // For adjusting the color of CollapsingToolbar
        Palette.from(headerBitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getVibrantSwatch();

                mCollapsingToolbar.setContentScrimColor(swatch.getRgb());
            }
        });

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoActionDialog();
            }
        });

        // Icon order: a stored photo URI is drawn first, then, if hasPhoto is false, the generic
        // icon replaces it; when both platform and product are UNKNOWN, the icon is hidden but
        // still takes up its space.
        mIconSize = mContext.getResources().getDimensionPixelSize(R.dimen.router_device_detail_icon);
        mIcon = (ImageView)rootView.findViewById(R.id.device_detail_icon);
        Uri imageUri = mDeviceData.getIconUri(mInfoList.get(MAC_KEY).toString());
        Bitmap bitmap = null;
        //Display Icon
        if (imageUri != null) {
            bitmap = ImageUtils.getCircularIconFromUri(mContext, imageUri, mIconSize );
            Log.d(TAG, "imageFileName = "+imageUri.getLastPathSegment());
            if(bitmap != null){
                mIcon.setImageBitmap(bitmap);
            }
        }
        if ( ! hasPhoto) {
            mIcon.setImageDrawable(DeviceIcon.getDeviceIcon(mContext, mDevicePlatform, mDeviceProduct));
            if (mDevicePlatform == DeviceIcon.devicePlatform.UNKNOWN &&
                    mDeviceProduct == DeviceIcon.deviceProduct.UNKNOWN) {
                mIcon.setVisibility(View.INVISIBLE);
            }
        }

        String vendorName;
        TextView detailVendorName = (TextView) rootView.findViewById(R.id.device_detail_vendor_name);

        // A matched product ID gives a fixed vendor string; otherwise the vendor comes from
        // DeviceData's company lookup by MAC, and a null result leaves the layout's default text.
        if(asusProductID.length() > 0){
            vendorName ="ASUS";
        }else{
            vendorName = mDeviceData.getCompanyName(mInfoList.get(MAC_KEY).toString());
        }

        if (vendorName != null) {
            detailVendorName.setText(vendorName);
        }

        v = rootView.findViewById(R.id.device_mac);
        title = (TextView)v.findViewById(R.id.text_title);
        title.setText(R.string.device_mac_title);
        TextView info = (TextView)v.findViewById(R.id.text_info);
        info.setText(mInfoList.get(MAC_KEY).toString());

        v = rootView.findViewById(R.id.device_ip);
        title = (TextView)v.findViewById(R.id.text_title);
        title.setText(R.string.device_ip_title);
        info = (TextView)v.findViewById(R.id.text_info);
        info.setText(mInfoList.get(IP_KEY).toString());

        v = rootView.findViewById(R.id.device_interface);
        title = (TextView)v.findViewById(R.id.text_title);
        title.setText(R.string.device_interface_title);
        String the_interface;
        // interface state
        Integer interf = (Integer)mInfoList.get(INTERFACE_KEY);
        // Interface codes: 0 is wired, 1 is 2.4GHz, 2 is 5GHz, and any other value shows the
        // unknown-state string.
        switch (interf) {
            case 0:
                the_interface = mContext.getResources().getString(R.string.device_wired);
                break;
            case 1:
                the_interface = "2.4GHz";
                break;
            case 2:
                the_interface = "5GHz";
                break;
            default:
                the_interface = mContext.getResources().getString(R.string.state_unknown);
                break;
        }
        info = (TextView)v.findViewById(R.id.text_info);
        info.setText(the_interface);

        // RSSI
        if (mInfoList.containsKey(RSSI_KEY)) {
            v = rootView.findViewById(R.id.device_rssi);
            title = (TextView)v.findViewById(R.id.text_title);
            title.setText(R.string.device_rssi_title);

            Integer rssi = (Integer)mInfoList.get(RSSI_KEY);
            ImageView rssi_icon = (ImageView) v.findViewById(R.id.item_icon);

            int iconSize = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.router_devices_detail_rssi_size);
            ViewGroup.LayoutParams params = rssi_icon.getLayoutParams();
            params.height = iconSize;
            params.width = iconSize;
            rssi_icon.setLayoutParams(params);
            // For example, a level of 3 shows stat_sys_signal_3_fully.
            rssi_icon.setImageResource(RSSI_STRENGTH[rssi.intValue()]);
        } else {
            rootView.findViewById(R.id.device_rssi).setVisibility(View.GONE);
        }

        v = rootView.findViewById(R.id.device_limit_internet);
        title = (TextView)v.findViewById(R.id.text_title);
        title.setText(R.string.device_access_title);

        Switch onoff = (Switch)v.findViewById(R.id.onoff_switch);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger a send or a dialog.
        onoff.setChecked(mParentalControlEnabled);
        onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // Turning the switch on only opens the confirmation dialog. Turning it off sends a
            // disable request only while the flag is true; the dialog's cancel paths clear the
            // flag before unchecking, so that revert sends nothing.
            if(isChecked){
                openOptionsDialog(v);

            }else{
                if(mParentalControlEnabled) {
                    dataEngine.setParentalControlInThread(false, mInfoList.get(MAC_KEY).toString(), mInfoList.get(NAME_KEY).toString());
                    mParentalControlEnabled = false;
                    showApplyProgressDialog();
                }
            }
        }
        });

        //=======================================================================================
        //Bandwidth Limiter
        v = rootView.findViewById(R.id.device_bandwidth_limiter);
        title = (TextView)v.findViewById(R.id.text_title);
        title.setText(mContext.getResources().getText(R.string.bandwidth_limiter_title));

        onoff = (Switch)v.findViewById(R.id.onoff_switch);
        // As above, the initial state is applied before the listener exists.
        onoff.setChecked(mBandwidthLimiterEnabled);
        onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listener reads mDownloadText and mUploadText, which are assigned further below;
            // it only runs on later check changes, after both have been set.
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                // The unit is stripped by taking the text before the first space, e.g. "300 Mb/s"
                // gives "300".
                String[] downloadInputText = mDownloadText.getText().toString().split(" ");
                String[] uploadInputText = mUploadText.getText().toString().split(" ");

                if(isChecked){
                    openBLSwitchOptionsDialog(v, downloadInputText[0], uploadInputText[0]);

                }else{
                    // The flag guard stops the negative button of openBLSwitchOptionsDialog, which
                    // clears the flag before unchecking, from sending a disable request.
                    if(mBandwidthLimiterEnabled) {
                        mBandwidthLimiterEnabled = false;
                        updateBandwidthLimiterView();
                        dataEngine.setBandwidthLimiterSettingInThread(false, mInfoList.get(MAC_KEY).toString(), downloadInputText[0], uploadInputText[0]);
                        showApplyProgressDialog();
                    }
                }
            }
        });

        v = rootView.findViewById(R.id.device_bandwidth_limiter_download);
        title = (TextView)v.findViewById(R.id.text_title);
        title.setText(mContext.getResources().getText(R.string.bandwidth_limiter_download_title));


        mDownloadText = delegateTextViewTouchArea(v);
        mDownloadText.setTextColor(accentColor);

        v = rootView.findViewById(R.id.device_bandwidth_limiter_upload);
        title = (TextView)v.findViewById(R.id.text_title);
        title.setText(mContext.getResources().getText(R.string.bandwidth_limiter_upload_title));

        mUploadText = delegateTextViewTouchArea(v);
        mUploadText.setTextColor(accentColor);

        // A device already in the engine's limiter list shows its stored download and upload
        // values; otherwise the fields show 300 and 100.
        if(dataEngine.isDeviceInBLList(mInfoList.get(MAC_KEY).toString())){
            String[] bandwidth= dataEngine.getBandwidth(mInfoList.get(MAC_KEY).toString());
            mDownloadText.setText(bandwidth[0] + " " + BANDWIDTH_UNITS );
            mUploadText.setText(bandwidth[1] + " " + BANDWIDTH_UNITS );

        }else{
            mDownloadText.setText("300" + " " + BANDWIDTH_UNITS );
            mUploadText.setText("100" + " " + BANDWIDTH_UNITS );

        }

        // Must run after both bandwidth fields are assigned, because it reads them to set the
        // enabled state and the alpha.
        updateBandwidthLimiterView();


        // The root view must be focusable and focused for onKeyListener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);
        return rootView;
    }

    /**
     * Wires a row's value text for editing. The work is posted so that it runs after layout, when
     * the hit rectangles have real sizes. The click listener is also attached inside the runnable,
     * so a tap arrives only after it has run.
     */
    private TextView delegateTextViewTouchArea(final View v) {
        final TextView inputText = (TextView)v.findViewById(R.id.text_info);

        v.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                //Increase the touch area of TextView
                inputText.setOnClickListener(mInputTextClickListener);
                inputText.getHitRect(delegateArea);

                Rect parentRect = new Rect();
                v.getHitRect(parentRect);

                // This sets left to parentRect.left, e.g. left 200 and parent left 16 gives 200 -
                // 184 = 16, so the touch area reaches the row's left edge.
                delegateArea.left -= (delegateArea.left - parentRect.left);
                // Adds 50 pixels above and below the text's bounds.
                delegateArea.top -= 50;
                delegateArea.bottom += 50;

                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, inputText);
                ((View)inputText.getParent()).setTouchDelegate(touchDelegate);
            }
        });

        return inputText;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity risActivity = (AppCompatActivity)getActivity();
        if(risActivity != null){
            ActionBar actionBar = risActivity.getSupportActionBar();
            String name = mDeviceData.getName(mInfoList.get(MAC_KEY).toString());
            if(name != null){
                actionBar.setTitle(name);
            }else{
                actionBar.setTitle(mInfoList.get(NAME_KEY).toString());
            }
        }
    }
    /**
     * Back key down is consumed and returns true; the matching key up calls goBack and then
     * returns false.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };

    /**
     * Asks the engine to re-read the parental control and limiter state, removes the key handling
     * so back is not handled twice, and swaps in the device list fragment; it always returns true.
     */
    public boolean goBack() {
        Log.i("AiHome", "ASRouterDevicesDetailFragment goBack");

        //update parental control
        dataEngine.getParentalControlInThread();

        //update bandwidth limiter
        dataEngine.getBandWidthLimiterInThread();

        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, ASRouterDevicesFragment.newInstance(1),"ASRouterDevicesFragment");
        ft.commit();
        return true;
    }

    /**
     * OK sets the flag and sends the enable request; Cancel and dismissal both clear the flag and
     * uncheck the switch, which runs the switch listener with the flag already false.
     */
    private void openOptionsDialog(final View v) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.device_list_access_dialog_message);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                mParentalControlEnabled = true;
                dataEngine.setParentalControlInThread(true, mInfoList.get(MAC_KEY).toString(),mInfoList.get(NAME_KEY).toString());
                showApplyProgressDialog();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mParentalControlEnabled = false;
                ((CompoundButton) v).setChecked(false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Covers dismissal by the back key or by touching outside the dialog, so the switch
            // does not stay on without a request.
            public void onCancel(DialogInterface dialog) {
                mParentalControlEnabled = false;
                ((CompoundButton) v).setChecked(false);
            }
        });
        dialog.show();
    }

    /**
     * One listener shared by the name, download and upload fields; the tapped view tells
     * openInputTextOptionsDialog which field to edit.
     */
    private View.OnClickListener mInputTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openInputTextOptionsDialog(v);
        }
    };

    /**
     * Builds one edit dialog for three fields, told apart by view identity. Bandwidth fields drop
     * the unit and take digits only, up to 6 characters; the name field keeps only the
     * no-suggestions flag.
     */
    private void openInputTextOptionsDialog(final View v) {
        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(mContext);
        final EditText editText = new EditText(mContext);

        int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        String inputText = ((TextView) v).getText().toString();
        
        if (v == mDownloadText) {
            dialog.setTitle(mContext.getResources()
                    .getText(R.string.bandwidth_limiter_download_title));
            
            //set EditText number-only and input length limit
            String[] arr = inputText.split(" ");
            inputText = arr[0];
            inputType = InputType.TYPE_CLASS_NUMBER;
            InputFilter[] filters = {new InputFilter.LengthFilter(6)};
            editText.setFilters(filters);
            
        } else if (v == mUploadText) {
            dialog.setTitle(mContext.getResources()
                    .getText(R.string.bandwidth_limiter_upload_title));

            //set EditText number-only and input length limit
            String[] arr = inputText.split(" ");
            inputText = arr[0];
            inputType = InputType.TYPE_CLASS_NUMBER;
            InputFilter[] filters = {new InputFilter.LengthFilter(6)};
            editText.setFilters(filters);
        } else {
            dialog.setTitle(mContext.getResources()
                    .getString(R.string.device_name_change_title));
        }
        dialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        if (v == mDownloadText || v == mUploadText) {
                            String input = editText.getText().toString();
                            // Blank input and zero each show a warning and leave the field
                            // unchanged; the 6-character limit keeps the parsed value within int
                            // range, and "000" parses to 0 and is rejected.
                            if (input.trim().equals("")) {
                                showWarningDialog(getString(R.string.bandwidth_limiter_input_check_empty));
                            } else if (Integer.parseInt(editText.getText().toString()) == 0) {
                                showWarningDialog(getString(R.string.bandwidth_limiter_input_check_min));
                            } else {
                                ((TextView) v).setText(editText.getText() + " " + BANDWIDTH_UNITS);
                                String[] downloadInputText = mDownloadText.getText().toString().split(" ");
                                String[] uploadInputText = mUploadText.getText().toString().split(" ");

                                // The three-argument call passes no enable flag, unlike the calls
                                // from the switch handlers.
                                dataEngine.setBandwidthLimiterSettingInThread(mInfoList.get(MAC_KEY).toString(), downloadInputText[0], uploadInputText[0]);
                                showApplyProgressDialog();
                            }


                        } else if (v == mNameText) {
                            String inputName = editText.getText().toString();
                            // A valid name updates the field, the toolbar title, the local
                            // DeviceData record and the router, in that order.
                            if (isClientNameValid(inputName)) {
                                ((TextView) v).setText(inputName);
                                mCollapsingToolbar.setTitle(inputName);

                                // Update client name
                                mDeviceData.updateDeviceName(mInfoList.get(MAC_KEY).toString(), inputName);

                                // Set client name to DUT
                                dataEngine.setClientListNameInThread(mInfoList.get(MAC_KEY).toString(), inputName);
                            } else {
                                showWarningDialog(getString(R.string.device_name_check_message));
                            }
                        }
                    }
                }
        );
        dialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );

        // The dialog starts with the current value, without the unit for bandwidth fields.
        editText.setText(inputText);
        editText.getBackground().setColorFilter(
                mContext.getResources().getColor(R.color.device_list_divider_color), PorterDuff.Mode.SRC_IN);
        editText.setInputType(inputType);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setSingleLine();
        editText.requestFocus();
        final AlertDialog realDialog = dialog.setView(editText).create();
        // Opens the soft keyboard together with the dialog so the user can type at once.
        realDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        realDialog.show();
    }

    /**
     * Rejects only names containing '<' or '>'; an empty name passes, while "Living<Room" fails.
     */
    private boolean isClientNameValid(String name) {
        if (name.contains("<") || name.contains(">")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires both bandwidth fields to be assigned. A disabled limiter disables the two values
     * and dims their rows to half opacity.
     */
    private void updateBandwidthLimiterView() {
        mDownloadText.setEnabled(mBandwidthLimiterEnabled);
        mUploadText.setEnabled(mBandwidthLimiterEnabled);
        ((View) mDownloadText.getParent()).setAlpha(mBandwidthLimiterEnabled ? 1.0f : 0.5f);
        ((View) mUploadText.getParent()).setAlpha(mBandwidthLimiterEnabled ? 1.0f : 0.5f);
    }

    /**
     * download and upload are the field values captured when the switch changed, and they are sent
     * with the enable request.
     */
    private void openBLSwitchOptionsDialog(final View v, final String download, final String upload) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(mContext.getResources().getString(R.string.bandwidth_limiter_switch_confirm));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                mBandwidthLimiterEnabled = true;
                updateBandwidthLimiterView();

                //put on bandwidth limiter received list and set enable status on
                dataEngine.setBandwidthLimiterSettingInThread(true, mInfoList.get(MAC_KEY).toString(),download ,upload);
                showApplyProgressDialog();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reverting the switch runs its listener with the flag already false, so no
                // disable request is sent.
                dialog.dismiss();
                mBandwidthLimiterEnabled = false;
                updateBandwidthLimiterView();
                ((CompoundButton) v).setChecked(false);
            }
        });
        dialog.show();
    }

    private void showWarningDialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a modal progress dialog for a fixed 3000 ms, independent of the engine request; the
     * dismiss sits in finally, so it runs even if the sleep is interrupted.
     */
    private void showApplyProgressDialog() {
        final ProgressDialog dialog;
        dialog = ProgressDialog.show(mContext,
                mContext.getResources().getString(R.string.applying_settings) ,
                mContext.getResources().getString(R.string.please_wait));

        Thread progressThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    dialog.dismiss();
                }
            }
        });
        progressThread.start();
    }

    private void showPhotoActionDialog() {
        String[] actionArray = {
                mContext.getResources().getString(R.string.device_photo_action_take),
                mContext.getResources().getString(R.string.device_photo_action_pick)
        };

        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.device_photo_change_photo));
        // Item indexes follow actionArray: 0 takes a photo and 1 picks one from the gallery.
        dialog.setItems(actionArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: //Take a photo
                        takePhoto();
                        break;
                    case 1: //Pick a photo from gallery
                        pickPhoto();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        Bitmap bitmap = null;
        // -1 is Activity.RESULT_OK; any other result code goes to the cleanup branch.
        if (resultCode == -1) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    // The crop output file is created only now, and the crop reads the camera file
                    // that takePhoto created.
                    mCropUri = getImageUri();
                    intent = getCropIntent(mTempUri, mCropUri);
                    startActivityForResult(intent, CROP_PHOTO);
                    break;
                case PICK_PHOTO:
                    Uri uri = data.getData();
                    // The crop reads the picked image and writes to the mCropUri that pickPhoto
                    // created.
                    intent = getCropIntent(uri, mCropUri);
                    startActivityForResult(intent, CROP_PHOTO);
                    break;
                case CROP_PHOTO:
                    try {
                        bitmap = BitmapFactory.decodeStream(
                                mContext.getContentResolver().openInputStream(mCropUri));

                        // Scales and clips the decoded crop to a circle of mIconSize by mIconSize
                        // pixels.
                        bitmap = ImageUtils.createCircularClip(bitmap, mIconSize, mIconSize);
                        if (bitmap != null) {
                            mIcon.setImageBitmap(bitmap);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The previous icon file is deleted before the new crop URI is stored, so
                    // DeviceData keeps one photo file per device.
                    Uri oldPhotoUri = mDeviceData.getIconUri(mInfoList.get(MAC_KEY).toString());
                    if (oldPhotoUri != null) {
                        deleteTempPhotoIfExist(oldPhotoUri);
                    }

                    mCurrentUri = mCropUri;
                    mDeviceData.updateIconUri(mInfoList.get(MAC_KEY).toString(), mCurrentUri.toString());

                    // delete temp photo taken by camera
                    if (mTempUri != null) {
                        deleteTempPhotoIfExist(mTempUri);
                    }

                    // sync cropped photo to router
                    String macAddress = mInfoList.get(MAC_KEY).toString();
                    syncToRouter(macAddress, mCurrentUri);
                    break;
                default:
                    break;
            }
        } else {
            // getImageUri creates empty files in advance, so a cancelled or failed step deletes
            // both of them.
            Toast.makeText(mContext, "ActivityResult resultCode error", Toast.LENGTH_SHORT).show();

            // delete temp photos left behind
            if (mCropUri != null) { deleteTempPhotoIfExist(mCropUri); }
            if (mTempUri != null) { deleteTempPhotoIfExist(mTempUri); }
        }
    }
    /**
     * Sends the client icon to the router through AiHomeEngine.
     * @param macAddress
     * @param mCurrentUri
     */

    private void syncToRouter(String macAddress,Uri mCurrentUri) {
        dataEngine.setClientListIconInThread(macAddress,mCurrentUri);
    }

    /**
     * Treats the URI path as a local file path, which fits the file URIs made by getImageUri; the
     * result of delete is ignored.
     */
    private void deleteTempPhotoIfExist(Uri uri) {
        File tempPhoto = new File(uri.getPath());
        if (tempPhoto.exists()) {
            tempPhoto.delete();
        }
    }

    /**
     * Builds a crop request for the image at input: a 1:1 aspect ratio scaled to an mIconSize
     * square, written to output.
     */
    private Intent getCropIntent(Uri input, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mIconSize);
        intent.putExtra("outputY", mIconSize);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    private void takePhoto() {
        // Each capture gets a new output file; mCropUri is cleared so the TAKE_PHOTO result
        // creates the crop target.
        mTempUri = getImageUri();
        mCropUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    private void pickPhoto() {
        // For a gallery pick the crop target is created before the picker opens, and the
        // PICK_PHOTO branch uses it.
        mCropUri = getImageUri();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
        startActivityForResult(intent, PICK_PHOTO);
    }

    private Uri getImageUri() {
        //Get current time
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date tDate = new Date(System.currentTimeMillis());
        String fileName = "IMG_" + sDateFormat.format(tDate) + ".jpg";     //Image Name

        String path = dataEngine.appRouterDir;
        File dir = new File(path);
        // Creates the engine's app directory, including any missing parents.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File outPutImage = new File(path, fileName);
        Log.d(TAG, "Path : " + path.toString());
        try {
            if (outPutImage.exists()) {
                outPutImage.delete();
            }
            outPutImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.fromFile(outPutImage);
    }

    @Override
    public void onStop() {
        super.onStop();
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        // Hides the activity's toolbar and, when the layout has a nested toolbar, uses that as the
        // action bar.
        super.onResume();
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.nested_toolbar);
        if(toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
    }

}
