/*
 * Shows a weak-signal help screen with a four-paragraph message, a product icon and a complete
 * button that goes back through the host activity. The host must be WiFiRouterMainActivity, cast
 * in onAttach. While this fragment is resumed the host has back press enabled, and while it is
 * started the host shows the connection-guide toolbar title; pause and stop undo these. Model name
 * and co-brand are read from WiFiRouterUtils' target router device when the view is created.
 */
package com.valvibex.aiwizard.wifirouter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

public class GuideZenWiFiSignalWeakFragment extends Fragment
{
    private WiFiRouterMainActivity mActivity;
    private AiHomeEngine mDataEngine;

    private static final String ARG_SECTION_NUMBER = "section_number";

    private int mSectionNumber;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle b;

        super.onCreate(savedInstanceState);

        b = getArguments();
        // Needs the arguments set by newInstance; null arguments throw here.
        mSectionNumber = b.getInt(ARG_SECTION_NUMBER);

        // get engine
        mDataEngine = AiHomeEngine.getInstance();
    }

    public static GuideZenWiFiSignalWeakFragment newInstance(int sectionNumber)
    {
        GuideZenWiFiSignalWeakFragment fragment = null;
        Bundle args;

        fragment = new GuideZenWiFiSignalWeakFragment();

        args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    protected void onAttachToContext(Context context)
    {
        // Throws ClassCastException if the host is not WiFiRouterMainActivity; the button handler
        // and lifecycle methods depend on it.
        mActivity = (WiFiRouterMainActivity) context;

        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_guide_zen_wifi_signal_weak, container, false);

        String realModelName = WiFiRouterUtils.getInstance().getTargetRouterDevice().modelName;
        String coBrand = WiFiRouterUtils.getInstance().getTargetRouterDevice().coBrand;

        // message
        TextView contentText = rootView.findViewById(R.id.guide_lan_message_1_3);
        // The weak-signal statement followed by three solution texts, each separated by a blank
        // line.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.wifirouter_guide_zen_wifi_led_3_1_signal_weak));
        sb.append("\n\n");
        sb.append(getString(R.string.wifirouter_guide_zen_wifi_led_3_2_signal_weak_solution));
        sb.append("\n\n");
        sb.append(getString(R.string.wifirouter_guide_zen_wifi_led_3_3_signal_weak_solution));
        sb.append("\n\n");
        sb.append(getString(R.string.wifirouter_guide_zen_wifi_led_3_4_signal_weak_solution));

        contentText.setText(sb.toString());

        // button1
        Button btn = rootView.findViewById(R.id.complete_btn);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Completing returns through the activity's back handling instead of pushing
                // another fragment.
                mActivity.onBackPressed();
            }
        });

        ImageView productIcon = rootView.findViewById(R.id.product_icon);
        // Substring match: any model name containing "XT8" or "CT8" gets the fixed drawable. Other
        // models get the packed drawable looked up with bundle count 1 and the device's co-brand.
        if(realModelName.contains("XT8") || realModelName.contains("CT8")){
            productIcon.setImageResource(R.drawable.landingpage_3x3_1_orangeboxwithline);
        }
        else{
            int bundleNum = 1;
            int icon = Utils.getBundlePackedDrawableId(realModelName, bundleNum, coBrand );
            productIcon.setImageResource(icon);
        }
        return rootView;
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
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; every other use of mActivity in this class comes earlier in the
        // lifecycle.
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause disables back press and resume enables it, so it is on only while this screen is
        // resumed.
        mActivity.setBackPressEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.setBackPressEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Title set on start; onStop restores the product name.
        mActivity.setToolbarTitle(getString(R.string.wifirouter_guide_wifi_connection_title));
    }

    @Override
    public void onStop() {
        super.onStop();

        mActivity.setToolbarTitle(getString(R.string.wifirouter_home_page_product_name));
    }
}
