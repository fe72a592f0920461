/*
 * Builds the mesh feature screen. It adds a button that opens the onboarding activity and, when
 * the engine's current device meets a narrow set of conditions, a warning message with repair
 * text. The warning check needs, in this order: a matching product id, an "EU" territory, a
 * firmware or inner version containing one of three listed builds, non-empty bdl key and bdl
 * values, and no online mesh node with the same product id. The section number given to
 * newInstance is read in onCreate and decides where navigateBack goes.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.commonui.ThemeButton;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

public class FeatureAMESHFragment extends FeatureBasedFragment {

    private int sectionNumber;

    /**
     * Returns true only when every check below passes, and each failing check returns false at
     * once. A null device counts as no issue. Example: matching product, "EU" territory, default
     * firmware and both bdl values set, with one mesh node of the same product that is offline,
     * gives true; if that node were online, false.
     */
    private boolean hasBD4PrelinkIssue(ASDevice device) {
        if (device == null) return false;

        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue device.productId = "+device.productId);
        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue device.territoryCode = "+device.territoryCode);
        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue device.firmwareVersion = "+device.firmwareVersion);
        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue device.nvram_innerver = "+device.nvram_innerver);
        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue device.nvram_amas_bdlkey = "+device.nvram_amas_bdlkey);
        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue device.nvram_amas_bdl = "+device.nvram_amas_bdl);

        if (!device.productId.equalsIgnoreCase("ZenWiFi_BD4"))
            return false;

        // This is a substring match, so any territory code that contains "EU" passes.
        if (!device.territoryCode.contains("EU"))
            return false;

        // Either the reported firmware version or the nvram inner version may match, and the check
        // fails only when neither holds a listed build.
        if (!isDefaultFirmwareOfBD4(device.firmwareVersion) &&
                !isDefaultFirmwareOfBD4(device.nvram_innerver))
            return false;

        // Both bdl values must be non-empty; one empty string is enough to rule out the issue.
        if (device.nvram_amas_bdlkey.length() == 0 ||
                device.nvram_amas_bdl.length() == 0)
            return false;

        //HAS ZF BD4 AS RE AND ONLINE
        for (int i=0; i<device.meshNodes.size(); i++) {
            // A single online mesh node with the same product id clears the issue. Offline nodes
            // and other products are skipped, so an empty node list reaches the true result.
            ASDevice reChild = device.meshNodes.get(i);
            if (reChild.productId.equalsIgnoreCase("ZenWiFi_BD4")) {
                if (reChild.online) { //online
                    return false;
                }
            }
        }

        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue with no RE BD4 or all RE BD4 offline");
        ASLog.d("FeatureAMESHFragment", "hasBD4PrelinkIssue true");
        return true; //with no RE BD4 or all RE BD4 offline
    }

    /**
     * Matches by substring, so a longer version string that embeds one of the three listed builds
     * also counts; null gives false.
     */
    private boolean isDefaultFirmwareOfBD4(String firmwareVersion) {
        if (firmwareVersion == null)
            return false;

        if (firmwareVersion.contains("3.0.0.6.102_55878") ||
                firmwareVersion.contains("3.0.0.6.102_56094") ||
                firmwareVersion.contains("3.0.0.6.102_56259"))
            return true;

        return false;
    }

    /**
     * onCreate reads "section_number" from getArguments() with no null check, so the fragment must
     * be created through this factory or with an equivalent bundle.
     */
    public static FeatureAMESHFragment newInstance(int sectionNumber) {
        FeatureAMESHFragment fragment = new FeatureAMESHFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean navigateBack() {
        // Clears touch focus and the key listener on the root view before leaving, so the
        // departing view stops handling key events.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        // Section 10 and section 11 return to specific MainActivity screens. Any other section
        // number falls to the fragment manager's popBackStack().
        if (sectionNumber == 10) {
            ((MainActivity) getActivity()).showInsightTab();
        }
        else if (sectionNumber == 11) {
            ((MainActivity) getActivity()).showHomeFragment();
        }
        else
            getActivity().getSupportFragmentManager().popBackStack();

        // Returns true in every branch, reporting the back action as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable Fragment's optionMenu
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        sectionNumber = bundle.getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The button and warning are appended to a container that is looked up by a numeric id
        // inside the inherited rootView, which is used after the superclass call.
        LinearLayout layout = rootView.findViewById(2131362583);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is twice the dimension resource and is applied to left, top and right, with
        // no bottom margin.
        int margin = getResources().getDimensionPixelSize(R.dimen.ameshit_margin) * 2;
        layoutParams.setMargins(margin, margin, margin, 0);

        ThemeButton themeButton = new ThemeButton(getActivity());
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showAmeshOnboardingActivity();
            }
        });
        themeButton.setText(R.string.amesh_feature_introduce);
        // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling the
        // value a second time.
        themeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ameshit_text_size));
        layout.addView(themeButton, layoutParams);

        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (hasBD4PrelinkIssue(engine.currentDevice)) {
            String bd4Warning = getString(R.string.bd4_prelink_warning) + " : ";
            String bd4Repair = getString(R.string.bd4_prelink_repair);
            // The final text is the warning, then " : ", then a line break, then the repair text.
            bd4Warning = bd4Warning + "\n" + bd4Repair;

            // The container is passed only for layout parameters and attachToRoot is false; the
            // view is then added to the button's layout, not to container.
            View view1 = inflater.inflate(R.layout.item_message, container, false);
            TextView text = view1.findViewById(R.id.text);
            text.setText(bd4Warning);
            layout.addView(view1);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderIcon(R.drawable.pic_amesh);

        setHeaderText(R.string.get_start_amesh);
        toolbar.setTitle(R.string.mesh_feature);
    }
}
