/*
 * Setup step that lets the user assign a location to two devices, a router and a node, before the
 * wizard moves on. onCreate takes those two BLEDevice objects from the host PrelinkMainActivity,
 * padding with dummy items when fewer than two exist. onCreateView shows each device's location in
 * a row; tapping a row pushes LocationSelectFragment with the current value and a callback that
 * writes the chosen string into that device's location field. The Next button reads back the two
 * row labels and only advances to PrelinkSettingUpFragment when neither is blank nor still the
 * placeholder text. The host activity, the two device objects and the two label views are the
 * state the listeners share.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.LocationSelectFragment;

public class PrelinkLocationSetupFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_SECTION_NUMBER
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set in onAttach and cleared in onDetach; every cast to PrelinkMainActivity goes through it.
     */
    private FragmentActivity mActivity;
    private int mSectionNumber;
    private AiHomeEngine mDataEngine;
    /**
     * Placeholder shown for a device with no location yet; the Next check compares labels against
     * it to detect an unset row.
     */
    private String mDefaultLocationString;
    private TextView mCapLocation;
    private TextView mReLocation;
    /**
     * Router device; its location field is read for the label and overwritten by the selection
     * callback.
     */
    private PrelinkMainActivity.BLEDevice mTargetBLEDevice;
    /**
     * Node device, either a real second scan result or a dummy item from the host.
     */
    private PrelinkMainActivity.BLEDevice mReBLEDevice;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber the section number.
     * @return A new instance of fragment PrelinkLocationSetupFragment.
     */
    public static PrelinkLocationSetupFragment newInstance(int sectionNumber) {
        PrelinkLocationSetupFragment fragment = new PrelinkLocationSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PrelinkLocationSetupFragment() {
        // Required empty public constructor
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Deprecated in API 23.
     * Use onAttachToContext instead.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context){
        mActivity = (FragmentActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was created through newInstance.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();

        // onAttach runs before onCreate, so mActivity is already set for this cast.
        PrelinkMainActivity.BLEDevice[] bleDeviceArray = ((PrelinkMainActivity)mActivity).getBLEItemArray();
        // With one device found, it becomes the router and the node is padded with a dummy, e.g. a
        // one-element array gives [real, dummy].
        if (bleDeviceArray.length == 1) {
            mTargetBLEDevice = bleDeviceArray[0];
            PrelinkMainActivity.BLEDevice[] dummyArray = ((PrelinkMainActivity)mActivity).createDummyBLEItemArray(1);
            mReBLEDevice = dummyArray[0];
        } else if (bleDeviceArray.length > 1) {
            mTargetBLEDevice = bleDeviceArray[0];
            mReBLEDevice = bleDeviceArray[1];
        } else {
            Log.d("AiWizard", "Location data exception");
            PrelinkMainActivity.BLEDevice[] dummyArray = ((PrelinkMainActivity)mActivity).createDummyBLEItemArray(2);
            mTargetBLEDevice = dummyArray[0];
            mReBLEDevice = dummyArray[1];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_prelink_location_setup, container, false);
        ((PrelinkMainActivity)mActivity).setToolbarTitle(getString(R.string.prelink_system_setup));
        // Read here because getString needs the fragment attached; the Next check depends on this
        // exact text.
        mDefaultLocationString = getString(R.string.prelink_location_setup_item_text);

        // click function
        View view;

        // for target device
        view = rootView.findViewById(R.id.cap_location);
        TextView textView = view.findViewById(R.id.text_title);
        textView.setText(R.string.router_text);
        textView.setTextColor(getResources().getColor(R.color.prelink_text_color_gray));

        mCapLocation = view.findViewById(R.id.text_info);
        // Labels are filled only when the view is built, from the device's current location; a
        // value chosen in the selector reaches the label only when this view is created again.
        if (mTargetBLEDevice.location.isEmpty()) {
            mCapLocation.setText(mDefaultLocationString);
        } else {
            // A stored location is turned into its room display name before showing; the Next
            // check later compares that displayed text, not the stored value.
            String displayLocation = LocationUtils.getRoomDisplayName(mActivity, mTargetBLEDevice.location);
            mCapLocation.setText(displayLocation);
        }
        mCapLocation.setTextColor(getResources().getColor(R.color.prelink_white_msg_text_color));

        // Opens the selector with the router's current location as its preselected value.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSelectFragment fragment =
                        LocationSelectFragment.newInstance(1, mTargetBLEDevice.location);
                // The callback keeps references to this fragment's device objects, so the selector
                // writes straight into mTargetBLEDevice.
                fragment.setCallback(new LocationSelectFragment.Callback() {
                    @Override
                    public void onLocationSetup(String aString) {
                        mTargetBLEDevice.location = aString; // Sync location value
                    }
                });

                ((PrelinkMainActivity)mActivity).goNextFragment(fragment,
                        LocationSelectFragment.class.getName());
            }
        });
        ImageView itemIcon = view.findViewById(R.id.item_icon);
        itemIcon.setImageResource(R.drawable.ic_vector_arrow_right);

        // for ReAimesh node devie
        View reView = rootView.findViewById(R.id.re_location);
        // The node row is forced visible, since this screen always sets up both devices.
        reView.setVisibility(View.VISIBLE);
        textView = reView.findViewById(R.id.text_title);
        textView.setText(R.string.node_text);
        textView.setTextColor(getResources().getColor(R.color.prelink_text_color_gray));

        mReLocation = reView.findViewById(R.id.text_info);
        if (mReBLEDevice.location.isEmpty()) {
            mReLocation.setText(mDefaultLocationString);
        } else {
            String displayLocation =
                    LocationUtils.getRoomDisplayName(mActivity, mReBLEDevice.location);
            mReLocation.setText(displayLocation);
        }
        mReLocation.setTextColor(getResources().getColor(R.color.prelink_white_msg_text_color));

        // Same flow as the router row, but the callback writes into mReBLEDevice.
        reView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSelectFragment fragment =
                        LocationSelectFragment.newInstance(1, mReBLEDevice.location);
                fragment.setCallback(new LocationSelectFragment.Callback() {
                    @Override
                    public void onLocationSetup(String aString) {
                        mReBLEDevice.location = aString; // Sync location value
                    }
                });

                ((PrelinkMainActivity)mActivity).goNextFragment(fragment,
                        LocationSelectFragment.class.getName());
            }
        });
        itemIcon = reView.findViewById(R.id.item_icon);
        itemIcon.setImageResource(R.drawable.ic_vector_arrow_right);

        // Both rows are checked in order and the first failure shows a toast and stops; nothing
        // advances until both pass.
        Button nextButton = rootView.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Check blank
                if (mCapLocation != null) {
                    // Trimmed, so a label holding only spaces counts as blank.
                    String txtStr = mCapLocation.getText().toString().trim();
                    if (txtStr.isEmpty()) {
                        Toast.makeText(mActivity, R.string.check_not_blank,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A row still showing the placeholder, compared without regard to case, means
                    // no location was chosen; the toast repeats the placeholder text as the
                    // prompt.
                    if (txtStr.equalsIgnoreCase(mDefaultLocationString)) {
                        Toast.makeText(mActivity, R.string.prelink_location_setup_item_text,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Checked only after the router row passes, so at most one toast appears per tap.
                if (mReLocation!= null) {
                    String txtStr = mReLocation.getText().toString().trim();
                    if (txtStr.isEmpty()) {
                        Toast.makeText(mActivity, R.string.check_not_blank,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (txtStr.equalsIgnoreCase(mDefaultLocationString)) {
                        Toast.makeText(mActivity, R.string.prelink_location_setup_item_text,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                ((PrelinkMainActivity)mActivity).goNextFragment(PrelinkSettingUpFragment.newInstance(1),
                        PrelinkSettingUpFragment.class.getName());
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference after detach; the listeners above use mActivity and assume the
        // fragment is attached.
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
