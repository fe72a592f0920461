package com.teltario.aihome;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.ble.LocationListAdapter;

import org.json.JSONObject;

/**
 * Picks a location for the current device; the engine callback closes the screen once the
 * submitted commit finishes.
 */
public class DeviceLocationSetupFragment extends LocationBaseFragment implements LocationListAdapter.ClickCallback {
    public static DeviceLocationSetupFragment newInstance() {
        DeviceLocationSetupFragment adf = new DeviceLocationSetupFragment();
        return adf;
    }

    /**
     * Set before showing the non-cancelable dialog so onPause and onResume keep the engine
     * callback registered while the result is pending.
     */
    public void submitLocation(String loc) {
        isSubmitting = true;
        progressDialog = ProgressDialog.show(getContext(),
                getString(2132017906),
                getString(2132019912),
                true, false);

        try {
            JSONObject jo = new JSONObject();
            jo.put("location", loc);
            jo.put("mac", mMacAddress);
            // A MAC equal to the device's own, ignoring case, sets the router location; any other
            // MAC is treated as a node.
            if(device.macAddress.equalsIgnoreCase(mMacAddress)) {
                commit = device.setRouterLocation(jo);
            } else {
                commit = device.setNodeLocation(jo);
            }

        } catch (Exception ex) {

        }

    }

    @Override
    public LocationListAdapter getAdapter() {
        LocationListAdapter adapter = new LocationListAdapter(getActivity(), getData(), this);
        adapter.setDefaultLocation(mLocation);
        return adapter;
    }

    @Override
    public void goBack(String bandName) {
        // Releases first, then pops the back stack only while the fragment is still attached.
        release();
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private boolean isSubmitting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation so a rebuilt view manages the callback normally.
        isSubmitting = false;
        engine = AiHomeEngine.getInstance();
        this.device = engine.currentDevice;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        if(!isSubmitting)
            engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        if(!isSubmitting)
            engine.addCallback(engineCallback);
    }

    private ProgressDialog progressDialog;
    private ASCommit commit = null;

    private AiHomeEngine engine = null;
    private ASDevice device = null;

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long signal) {
            if(commit != null) {
                // State 2 or above counts as finished; setting 3 marks it handled. Any result
                // other than 1 shows an error toast.
                if(commit.state >= 2) {
                    commit.state = 3;

                    if(commit.result != 1) {
                        Toast.makeText(getContext(),
                                2132019819, Toast.LENGTH_SHORT).show();
                    }

                    // Leaving the screen is tied to the dialog, so goBack runs at most once per
                    // submission.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        goBack(null);
                    }

                    // Cleared so later engine signals don't handle the same commit again.
                    commit = null;

                }
            }
            return true;
        }
    };

    @Override
    public void onSelect(String location, boolean isCustom) {
        if(isCustom) {
            showCustomDialog();
        } else {
            submitLocation(location);
        }
    }
 }
