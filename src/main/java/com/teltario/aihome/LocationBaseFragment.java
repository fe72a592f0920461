package com.teltario.aihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.dialog.SingleEditTextDialog;
import com.valvibex.aiwizard.ble.LocationListAdapter;

import java.util.LinkedList;

/**
 * A page that lists the locations a router or node can stand in (the "mac_address" and current
 * "location" come as arguments); the subclass builds the adapter and handles the choice. The
 * custom entry asks for the name in a dialog and hands it on as a plain choice.
 */
public abstract class LocationBaseFragment extends Fragment {
    protected String mMacAddress = "";
    protected String mLocation = "";
    private RecyclerView recyclerView;

    public abstract LocationListAdapter getAdapter();

    public abstract void goBack(String bandName);

    public abstract void onSelect(String location, boolean isCustom);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMacAddress = getArguments().getString("mac_address", "");
            mLocation = getArguments().getString("location", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_select, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getAdapter());
        return rootView;
    }

    /** The locations offered, in the order the list shows them. */
    protected LinkedList<String> getData() {
        LinkedList<String> list = new LinkedList<>();
        for (String location : getResources().getStringArray(R.array.hive_location)) {
            list.offer(location);
        }
        return list;
    }

    /** Asks for a location of the person's own; the name typed is then chosen like a listed one. */
    protected void showCustomDialog() {
        String defaultText = mLocation.isEmpty() ? getString(R.string.custom_location) : mLocation;
        SingleEditTextDialog dialog = SingleEditTextDialog.newInstance(1,
                getString(R.string.qis_setup_location_custom_dialog_msg), defaultText, 2, false);
        dialog.setCallback(text -> onSelect(text, false));
        dialog.show(getParentFragmentManager().beginTransaction(), "single_edittext_fragment_tag");
    }

    /** Lets go of the list before the page closes. */
    protected void release() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }
}
