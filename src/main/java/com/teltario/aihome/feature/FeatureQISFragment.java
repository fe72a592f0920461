package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;

/** Quick internet setup from the settings menu: its entry starts the setup wizard. */
public class FeatureQISFragment extends FeatureBasedFragment {

    public static FeatureQISFragment newInstance(int sectionNumber) {
        FeatureQISFragment fragment = new FeatureQISFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        View entry = inflater.inflate(R.layout.layout_entry_with_arrow, content, false);
        ((TextView) entry.findViewById(R.id.entry_text_view)).setText(R.string.mainmenu_qis);
        entry.setOnClickListener(v -> ((MainActivity) requireActivity()).showDeviceSetupActivity());
        content.addView(entry);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.mainmenu_qis);
        toolbar.setTitle(R.string.mainmenu_qis);
    }
}
