package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialog.EditPlaceDialog;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.engine.ASAmeshScanResult;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.aihome.DeviceLocationSetupFragment;
import com.valvibex.aiwizardlibrary.R;

import org.json.JSONObject;

/**
 * Shows the scanned node with its location and product image, and polls device info while resumed.
 * Choices are written into the engine's shared scan result, so later steps of the wizard see them.
 */
public class AmeshWelcomeFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "AmeshWelcomeFragment";
    protected FragmentActivity mActivity;
    private static final String LOCATION = "location";

    private AiHomeEngine dataEngine = null;
    private ASCommit mGetTriggerCommit = null;
    private ASCommit mGetInfoCommit = null;
    private ASAmeshScanResult scanResult = null;
    private Button locationButton = null;
    private ImageView productImageView = null;
    private ASCommit mGetProductImageCommit = null;
    private String mLocation = null;

    private Handler timerHandler = null;
    private long timerInterval = 1000;
    private long timerCount = 0;
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing any work, so the tick keeps running every timerInterval
            // ms until timerPowerOff clears the handler.
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            // Counted after timerUpdate, so the first tick sees 0 and requests info right away.
            ++timerCount;
        }
    };


    public static AmeshWelcomeFragment newInstance(int sectionNumber) {
        AmeshWelcomeFragment fragment = new AmeshWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static AmeshWelcomeFragment newInstance(int sectionNumber, String location) {
        AmeshWelcomeFragment fragment = new AmeshWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The host must be a FragmentActivity. onCreateView uses mActivity for the room name and
        // the icon, so it relies on this having run.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get parametes from the fragment creator
        Bundle args = getArguments();
        // Arguments must be present, so build this fragment through newInstance. The one-argument
        // form stores no location, which leaves null here, and onCreateView then falls back to
        // "Home".
        mLocation = args.getString(LOCATION);

        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_amesh_welcome, container, false);
        ViewGroup scanResultLayout = rootView.findViewById(R.id.before_scan_layout);


        // calculate initial value
        dataEngine = AiHomeEngine.getInstance();
        // This object is shared through the engine, so setting its location here changes it for
        // the rest of the flow.
        scanResult = dataEngine.currentDevice.ameshScanResult;
        // location
        if (mLocation == null) {
            scanResult.location = "Home";
        } else {
            scanResult.location = mLocation;
        }
        String location_display = LocationUtils.getRoomDisplayName(mActivity, (scanResult.location));
        locationButton = rootView.findViewById(R.id.scan_select_location_button);
        locationButton.setText(location_display);
        locationButton.setAllCaps(false);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDialogFragment();
            }
        });

        TextView productTypeTextView = scanResultLayout.findViewById(R.id.scan_result_product_type);
        String productType = ASProductDatabase.getDisplayName(scanResult.productName, scanResult.productEdition);
        // extraInfo and detailInfo must be non-null. Empty ones add no extra line.
        if (scanResult.extraInfo.length() > 0) {
            productType += "\n" + scanResult.extraInfo;
        }
        if (scanResult.detailInfo.length() > 0) {
            productType += "\n" + scanResult.detailInfo;
        }
        productTypeTextView.setText(productType);

        productImageView = scanResultLayout.findViewById(R.id.scan_result_product_image);
        ASProductDatabase db = ASProductDatabase.getInstance();
        // The image is looked up in three places: the bundled icon, then a bitmap cached in
        // commitsById under productName + ".png", then a network request. In the last case the
        // view stays hidden until the callback shows a result.
        Bitmap productBitmap = db.loadIconWithEdition(mActivity, scanResult.productName, scanResult.productCode, scanResult.productEdition);
        if (productBitmap != null) {
            productImageView.setImageBitmap(productBitmap);
        } else {
            productBitmap = (Bitmap) dataEngine.commitsById.get(scanResult.productName + ".png");
            if (productBitmap != null) {
                productImageView.setImageBitmap(productBitmap);
            } else {
                try {
                    productImageView.setVisibility(View.INVISIBLE);
                    JSONObject paras = new JSONObject();
                    paras.put("productName", scanResult.productName);
                    mGetProductImageCommit = dataEngine.requestProductImage(paras);
                } catch (Exception e) {
                    // If the request cannot be built, the default icon is shown at once, because
                    // no callback will arrive.
                    productImageView.setImageResource(R.drawable.icon_amesh_beforescan);
                    productImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        // next button
        Button nextButton = rootView.findViewById(R.id.button_next);
        nextButton.setText(R.string.id_next_button_text);
        nextButton.setAllCaps(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be AiWizardAmeshSetupActivity, or this cast throws.
                AiWizardAmeshSetupActivity activity = (AiWizardAmeshSetupActivity) getActivity();
                activity.clickNextButton(v);
            }
        });

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // set title for the page under this fragment
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // onStart can run with no activity attached. Without this guard the action bar lookup
        // would throw.
        if (activity == null)
            return;
        activity.getSupportActionBar().setTitle(getString(R.string.scan_result_page_title));

    }

    @Override
    public void onResume() {
        super.onResume();
        // set dataEngine callback
        dataEngine.addCallback(callback);
        // turn on self timer
        timerPowerOn();
    }


    @Override
    public void onPause() {
        // turn off self timer
        timerPowerOff();
        // clear dataEngine callback
        dataEngine.removeCallback(callback);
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
        mActivity = null;
    }


    public void timerPowerOff()
    {
        if (timerHandler == null)
            return;
        // Passing null drops the pending tick. Clearing the field makes this idempotent and lets
        // timerPowerOn start over.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }

    public void timerPowerOn()
    {
        // Guards against a second handler, which would double the tick rate.
        if (timerHandler != null)
            return;
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, timerInterval);
    }

    public void timerUpdate()
    {
        // refresh the info every third tick
        if (timerCount % 3 == 0) {
            if (mGetInfoCommit == null || mGetInfoCommit.state >= 2) {
                mGetInfoCommit = dataEngine.currentDevice.doGetDeviceInfo();
            }
        }

    }


    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timeStamp) {
            // State 2 means finished but not yet handled. Setting it to 3 consumes the result, so
            // each one is acted on once across repeated updateUI calls. A result of 1 is the
            // success case.
            if (mGetInfoCommit != null && mGetInfoCommit.state == 2) {
                mGetInfoCommit.state = 3;
                if (mGetInfoCommit.result == 1) {
                    dataEngine.currentDevice.nodeList.size();
                    if (dataEngine.currentDevice.onboardingStatus == "2") {
                        // no action needed
                    } else if (dataEngine.currentDevice.onboardingStatus == "1") {
                        // A trigger is only requested when no earlier trigger is still pending.
                        if (mGetTriggerCommit == null || mGetTriggerCommit.state >= 2) {
                            mGetTriggerCommit = dataEngine.currentDevice.doAmeshTriggerSearch();
                        }
                    }
                }
            }
            if (mGetTriggerCommit != null && mGetTriggerCommit.state == 2) {
                mGetTriggerCommit.state = 3;
                int triggerResult = mGetTriggerCommit.result;
            }
            // On success the bitmap is read from the same commitsById key used in onCreateView.
            // Either a miss or a failure falls back to the default icon, and the view is made
            // visible again in every branch.
            if (mGetProductImageCommit != null && mGetProductImageCommit.state == 2) {
                mGetProductImageCommit.state = 3;
                if (mGetProductImageCommit.result == 1) {
                    Bitmap bitmap = (Bitmap) dataEngine.commitsById.get(scanResult.productName + ".png");
                    if (bitmap != null) {
                        productImageView.setImageBitmap(bitmap);
                        productImageView.setVisibility(View.VISIBLE);
                    } else {
                        productImageView.setImageResource(R.drawable.icon_amesh_beforescan);
                        productImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    productImageView.setImageResource(R.drawable.icon_amesh_beforescan);
                    productImageView.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
    };


    public void showLocationDialogFragment() {
        Fragment fragment = DeviceLocationSetupFragment.newInstance();
        Bundle args = new Bundle();
        // The current location is passed under the same "location" key that this fragment reads in
        // onCreate.
        args.putString(LOCATION, scanResult.location);
        fragment.setArguments(args);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.setting_frame_layout, fragment, "LocationSelectFragment");
        ft.commitAllowingStateLoss();
    }

    private void showCustomLocationDlg() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("edit_place_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        EditPlaceDialog newFragment = EditPlaceDialog.newInstance(1,
                scanResult.deviceId, "custom");
        newFragment.setCallback(new EditPlaceDialog.Callback() {
            @Override
            public void onFinish(String id) {
                // The returned id is stored as the location and shown on the button unchanged, not
                // through getRoomDisplayName as in onCreateView.
                scanResult.location = id;
                locationButton.setText(scanResult.location);
            }
        });
        newFragment.show(ft, "edit_place_fragment_tag");
    }

}
