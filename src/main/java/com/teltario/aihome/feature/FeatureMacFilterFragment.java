/*
 * Shows the MAC filter feature screen for the engine's current device. onCreate asks the device
 * for its MAC filter, keeps the returned commit and shows a cancelable progress dialog. The view
 * holds an optional warning text and an entry row that opens either a warning screen or the filter
 * list. While the fragment is resumed, an engine callback waits for the commit to reach state 2,
 * then marks it 3, closes the dialog and, if a MAC address was passed in, opens the list for that
 * address.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class FeatureMacFilterFragment extends FeatureBasedFragment {

    // engine and device
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    /**
     * Set by onCreate from device.getMacFilter(). The callback reads and changes its state field.
     */
    private ASCommit commit = null;

    // user interface
    private View filterEntryView;

    // auxiliary
    private String macAddress = "";

    // callback: once the commit has been sent, mark it finished and open the list
    private AiHomeEngine.Callback callback = time -> {
        // Moving state from 2 to 3 means later engine callbacks for this same commit fail the
        // check, so the dialog and navigation are not repeated.
        if (commit != null && commit.state == 2) {
            commit.state = 3;
            dismissProgressDialog();

            openMacFilterList();
        }
        return true;
    };

    // constructors and instance creation
    public static FeatureMacFilterFragment newInstanceForSection(int sectionNumber) {
        FeatureMacFilterFragment fragment = new FeatureMacFilterFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static FeatureMacFilterFragment newInstanceForMacAddress(String macAddress) {
        FeatureMacFilterFragment fragment = new FeatureMacFilterFragment();
        Bundle args = new Bundle();
        args.putString("mac_address", macAddress);
        fragment.setArguments(args);
        return fragment;
    }

    public FeatureMacFilterFragment() {
    }

    // life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        // mac address
        if (getArguments() != null) {
            // Bundle.getString with a default also returns "" when the stored value is null, so
            // macAddress is never null here.
            macAddress = getArguments().getString("mac_address", "");
        }

        // save a reference
        commit = device.getMacFilter();

        // show progress dialog
        showCancelableProgressDialog(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView comes from the superclass call above, so that call must come first.
        ViewGroup mainLayout = rootView.findViewById(R.id.content_frame_layout);

        // add header if necessary
        if (!device.macFilterGroups.isEmpty()) {
            addHeaderText();
        }

        // entry view
        filterEntryView = inflater.inflate(R.layout.layout_entry_with_arrow, mainLayout, false);
        filterEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // A device flag chooses between the warning screen and the list, which is opened
                // with section 1.
                if (getDevice(FeatureMacFilterFragment.this).showMacFilterWarning) {
                    transaction.replace(R.id.root_layout, MacFilterWarningFragment.newInstance(), "MacFilterWarningFragment");
                } else {
                    transaction.replace(R.id.root_layout, MacFilterListFragment.newInstanceWithSection(1), "MacFilterListFragment");
                }

                transaction.addToBackStack(null);
                // The commit is allowed after the activity state is saved. Such a transaction can
                // be lost if the activity is later restored.
                transaction.commitAllowingStateLoss();
            }
        });

        TextView filterEntryTextView = filterEntryView.findViewById(R.id.entry_text_view);
        filterEntryTextView.setText(R.string.an_filter_list);
        mainLayout.addView(filterEntryView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHeaderIcon(R.drawable.ic_feature_mac_filter);
        setHeaderText(R.string.an_filter_header);

        toolbar.setTitle(R.string.an_mac_filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks are only registered between onResume and onPause, so the fragment does not
        // navigate while it is paused.
        engine.removeCallback(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(callback);
    }

    /**
     * Adds a text view with 24dp margins that joins two strings with a space.
     */
    private void addHeaderText() {
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin_24dp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        TextView textView = new TextView(activity);
        String headerText = getString(R.string.an_wifi_security_disables) + " " + getString(R.string.an_wan_access_disabled);
        textView.setText(headerText);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14sp));
        textView.setTextColor(ThemeUtil.getThemeAttributeValue(requireActivity(), R.attr.card_device_info_text_color));

        LinearLayout rootLayout = rootView.findViewById(R.id.content_frame_layout);
        rootLayout.addView(textView, layoutParams);
    }

    private void openMacFilterList() {
        if (macAddress.isEmpty()) {
            return;
        }

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.root_layout, MacFilterListFragment.newInstanceWithMac(macAddress), "MacFilterListFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        // Clearing the address stops a later callback from pushing the same list screen again.
        macAddress = "";
    }

    // accessors
    static ASDevice getDevice(FeatureMacFilterFragment featureMacFilterFragment) {
        return featureMacFilterFragment.device;
    }
}
