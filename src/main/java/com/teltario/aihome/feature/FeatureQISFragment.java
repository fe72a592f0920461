/*
 * Builds a settings page with one entry below the shared header, and tapping it starts the device
 * setup through the hosting activity. The header and the toolbar both show the quick setup title.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;

/** Quick internet setup from the settings menu: its entry starts the setup wizard. */
public class FeatureQISFragment extends FeatureBasedFragment {

    public static FeatureQISFragment newInstance(int sectionNumber) {
        return withSection(new FeatureQISFragment(), sectionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        // The cast holds only while the page is hosted by MainActivity. A tap calls its
        // showDeviceSetupActivity.
        addEntry(inflater, content, R.string.mainmenu_qis, v -> ((MainActivity) requireActivity()).showDeviceSetupActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.mainmenu_qis);
        toolbar.setTitle(R.string.mainmenu_qis);
    }
}
