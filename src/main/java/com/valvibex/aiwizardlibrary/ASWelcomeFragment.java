/*
 * Builds the welcome step of the setup wizard from state already held in the shared
 * AiWizardEngine: the router's name and picture, and a status line made from the auto-detected WAN
 * type and status. Two buttons record the user's choice in the engine and then ask the hosting
 * AiWizardMainActivity to advance. The start button adopts the detected WAN type and clears the
 * manual flag; the manual button only sets that flag and leaves qisUserChooseWanType unchanged.
 */
package com.valvibex.aiwizardlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ASWelcomeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set in onCreateView so the click listeners can share it; stays null until the view is
     * created.
     */
    AiWizardEngine dataEngine = null;

    public static ASWelcomeFragment newInstance(int sectionNumber) {
        ASWelcomeFragment fragment = new ASWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_welcome, container, false);

        final ViewGroup b1 = rootView.findViewById(R.id.block1);
        final ViewGroup b2 = rootView.findViewById(R.id.block2);
        final ViewGroup b3 = rootView.findViewById(R.id.block3);
        final ViewGroup b4 = rootView.findViewById(R.id.block4);
        
        TextView b1TextView1;
        TextView b1TextView2;
        TextView b2TextView1;
        TextView b2TextView2;
        ImageView b2ImageView1;
        Button b3Button1;
        Button b4Button1;

        // The engine's auto-detect fields are read below, so they must be filled in before this
        // view is built.
        dataEngine = AiWizardEngine.getInstance();

        b1TextView1 = b1.findViewById(R.id.textView1);
        b1TextView2 = b1.findViewById(R.id.textView2);
        b1TextView1.setText(getString(R.string.aiwizard_qis_welcome));
        b1TextView2.setText(getString(R.string.aiwizard_qis_quick_internet_setup));

        b2TextView1 = b2.findViewById(R.id.textView1);
        b2TextView2 = b2.findViewById(R.id.textView2);
        b2ImageView1 = b2.findViewById(R.id.imageView1);
        b2TextView1.setText(dataEngine.qisRouterName);
        // Without a bitmap in the engine, a drawable bundled with the library is shown instead.
        if(dataEngine.qisRouterBitmap != null) {
            b2ImageView1.setImageBitmap(dataEngine.qisRouterBitmap);
        }
        else {
            b2ImageView1.setImageResource(R.drawable.aiwizard_image_rt_ac87u);
        }
        String routerStatus = null;
        // qisAutoDetectWanType must be non-null, since the comparison is called on it. When type
        // and status match ignoring case, the text appears once: "DHCP" and "dhcp" give "DHCP",
        // while "DHCP" and "Ethernet No Plug" give "DHCP, Ethernet No Plug".
        if(dataEngine.qisAutoDetectWanType.equalsIgnoreCase(dataEngine.qisAutoDetectWanStatus)) {
            routerStatus = dataEngine.qisAutoDetectWanType;
        }
        else {
            routerStatus = dataEngine.qisAutoDetectWanType + ", "+ dataEngine.qisAutoDetectWanStatus;
        }
        // Known raw status phrases are swapped for localized strings; replace is case-sensitive
        // and matches anywhere in the text, so "DHCP, Ethernet No Plug" keeps "DHCP, " and
        // translates the rest.
        routerStatus = routerStatus.replace("IP Conflict", getString(R.string.aiwizard_qis_ip_conflict));
        routerStatus = routerStatus.replace("Ethernet No Plug", getString(R.string.aiwizard_qis_wan_disconnected));
        b2TextView2.setText(routerStatus);

        b3Button1 = b3.findViewById(R.id.button1);
        b3Button1.setText(getString(R.string.aiwizard_qis_start));
        b3Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the manual flag here undoes an earlier tap on the manual button, so the
                // next step sees the detected type.
                dataEngine.qisUserChooseWanType = dataEngine.qisAutoDetectWanType;
                dataEngine.qisUserSetUpManually = false;
                // The cast requires the host to be AiWizardMainActivity, otherwise it throws
                // ClassCastException; the tapped button is passed along as the clicked view.
                AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
                activity.clickNextButton(v);
            }
        });

        b4Button1 = b4.findViewById(R.id.button1);
        b4Button1.setText(getString(R.string.aiwizard_qis_set_up_manually));
        b4Button1.setTextColor(0xff477afe);
        b4Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; qisUserChooseWanType keeps whatever value it already
                // had.
                dataEngine.qisUserSetUpManually = true;
                AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
