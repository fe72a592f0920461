/*
 * Shows a Wi-Fi prompt with a single button. Tapping the button asks the system `WifiManager` to
 * turn Wi-Fi on when it is off. It then fades in an "enabling" message, or the original prompt
 * again when no `WifiManager` is available. The fragment reports its section number to
 * `MainActivity` when it attaches.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ASLaunchMessageFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    AiHomeEngine dataEngine = null;
    TextView launchTopTextView = null;
    TextView launchCenterTextView = null;
    TextView launchBottomTextView = null;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASLaunchMessageFragment newInstance(int sectionNumber) {
        // The section number is kept in the arguments because `onAttach` reads it from there;
        // instances should therefore be built through this factory.
        ASLaunchMessageFragment fragment = new ASLaunchMessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASLaunchMessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_launch_message, container, false);

        dataEngine = AiHomeEngine.getInstance();

        launchTopTextView = (TextView) rootView.findViewById(R.id.launchTopTextView);
        launchCenterTextView = (TextView) rootView.findViewById(R.id.launchCenterTextView);
        launchBottomTextView = (TextView) rootView.findViewById(R.id.launchBottomTextView);

        // WiFi
        launchCenterTextView.setText(R.string.launch_wifi_message);
        launchBottomTextView.setText(R.string.launch_wifi_button);
        launchBottomTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                boolean wifiIsON = false;
                WifiManager wifi = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                // When the service lookup returns null, `wifiIsON` stays false and the else branch
                // restores the prompt text.
                if(wifi != null) {
                    wifiIsON = wifi.isWifiEnabled();
                    if(!wifiIsON) {
                        // The flag is set to true right after the enable request, without waiting
                        // for the radio to turn on, so the enabling message appears immediately.
                        wifi.setWifiEnabled(true);
                        wifiIsON = true;
                    }
                }

                // Both branches reset alpha to 0 before animating, so each tap fades the text in
                // again over 500 ms, even when the text itself does not change.
                if (wifiIsON) {
                    launchCenterTextView.setText(R.string.launch_wifi_enabling);

                    // fade in
                    launchCenterTextView.setAlpha(0.0f);
                    launchCenterTextView.animate().alpha(1.0f).setDuration(500).setListener(null);
                } else {
                    launchCenterTextView.setText(R.string.launch_wifi_message);

                    // fade in
                    launchCenterTextView.setAlpha(0.0f);
                    launchCenterTextView.animate().alpha(1.0f).setDuration(500).setListener(null);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a `MainActivity`, and the arguments must hold the section
        // number set by `newInstance`.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }
}
