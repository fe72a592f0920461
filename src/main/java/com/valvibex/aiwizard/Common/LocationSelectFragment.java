/*
 * Shows a list of preset locations from a string array resource and hands the user's pick to
 * whoever registered a Callback. The current value arrives through the arguments Bundle built by
 * newInstance and is passed to the list adapter, which reports taps back through onSelect. A
 * preset pick goes to the callback at once, while the custom entry opens a text dialog whose
 * result goes through the same callback. Either way the fragment then leaves through the host's
 * back action, so the callback must apply the value before the screen is gone.
 */
package com.valvibex.aiwizard.Common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.SingleEditTextDialog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.ble.LocationListAdapter;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;

import java.util.LinkedList;

/**
 * Registers itself as the adapter's click callback, so LocationListAdapter calls onSelect directly
 * for every row tap.
 */
public class LocationSelectFragment extends Fragment implements LocationListAdapter.ClickCallback {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_LOCATION = "select_location";
    private FragmentActivity mActivity;
    private int mSectionNumber;
    private String mSelectedLocation;
    private AiHomeEngine mDataEngine;
    /**
     * Receiver of the chosen location; if it is never set, a selection only closes the screen and
     * the value is dropped.
     */
    private Callback mCallback;

    /**
     * The framework recreates fragments through this empty constructor, which is why the inputs
     * travel in the arguments Bundle rather than in constructor parameters.
     */
    public LocationSelectFragment() {}

    /**
     * @param sectionNumber the section number.
     * @param location the location.
     */
    public static LocationSelectFragment newInstance(int sectionNumber, String location) {
        LocationSelectFragment fragment = new LocationSelectFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, sectionNumber);
        bundle.putString(ARG_LOCATION, location);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called with either a preset string from the resource array or free text typed into the
     * custom dialog.
     */
    public interface Callback {
        void onLocationSetup(String location);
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
        // On API 23 and later the Context overload already calls onAttachToContext, so this guard
        // keeps the older-release path from running it a second time.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context){
        // The host must be a FragmentActivity, or this cast throws; later lifecycle methods
        // further require a PrelinkMainActivity.
        mActivity = (FragmentActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only non-null when the fragment was built with newInstance; a missing
        // location falls back to "" so the isEmpty check in showInputDialog works.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mSelectedLocation = getArguments().getString(ARG_LOCATION, "");
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        rootView = inflater.inflate(R.layout.fragment_location_select, container, false);

        // The resource strings are copied in order into a LinkedList, since offer appends each one
        // at the tail.
        String[] locationArray = getResources().getStringArray(R.array.hive_location);
        LinkedList<String> locationList = new LinkedList<>();
        for (String location : locationArray) {
            locationList.offer(location);
        }

        LocationListAdapter adapter = new LocationListAdapter(mActivity, locationList, this);
        // Passes the value received in the arguments so the adapter knows which entry is already
        // chosen.
        adapter.setDefaultLocation(mSelectedLocation);

        // Setup location list
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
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

    /**
     * Back navigation on the host is enabled only while this screen is resumed and switched off
     * again in onPause, which casts the host to PrelinkMainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((PrelinkMainActivity)mActivity).setBackPressEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PrelinkMainActivity)mActivity).setBackPressEnabled(false);
    }

    @Override
    public void onSelect(String location, boolean isCustomInput) {
        Log.d("k99", "onSelect : " + location);
        // The custom row defers the callback until the dialog finishes; a preset row reports
        // immediately.
        if (isCustomInput) {
            showInputDialog();
        } else {
            if (mCallback != null) mCallback.onLocationSetup(location);
            // Runs after the callback so the caller's state is updated before this screen is
            // popped.
            mActivity.onBackPressed();
        }

    }

    // show input dialog
    private void showInputDialog() {
        final FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        String tag = "single_edittext_fragment_tag";
        // Prefills the dialog with the previous choice, or with the custom-location prompt when
        // nothing was chosen yet.
        String defaultText = mSelectedLocation.isEmpty()
                ? getString(R.string.custom_location) : mSelectedLocation;
        SingleEditTextDialog singleEditDialogFragment =
                SingleEditTextDialog.newInstance(
                        1,
                        getString(R.string.qis_setup_location_custom_dialog_msg),
                        defaultText,
                        2,
                        mDataEngine.isG100orG1);
        singleEditDialogFragment.setCallback(new SingleEditTextDialog.OnDoneCallback() {
            @Override
            public void onDone(String aString) {
                // Typed text goes to the same callback as a preset pick and then leaves the screen
                // the same way.
                if (mCallback != null) mCallback.onLocationSetup(aString);
                mActivity.onBackPressed();
            }
        });
        singleEditDialogFragment.show(ft, tag);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
