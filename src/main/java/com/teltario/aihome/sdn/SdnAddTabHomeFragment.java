/*
 * Tab-home variant of the add-network screen: shows the same list of network kinds from
 * SdnAddAdapter inside the tab layout and puts a fixed title in the action bar. No source type is
 * set, so a tap stores mode 0 in SdnWebview.sdnMode.
 */
package com.teltario.aihome.sdn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.TabHomeFragment;

public class SdnAddTabHomeFragment extends TabHomeFragment {
    private View rootView;

    public static SdnAddTabHomeFragment newInstance() {
        return new SdnAddTabHomeFragment();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title can only be set once the fragment is attached to an activity; before that the
        // call is skipped.
        if (getActivity() == null) {
            return;
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(2132020512);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(2131559080, container, false);

        RecyclerView recyclerView = rootView.findViewById(2131364244);
        SdnAddAdapter adapter = new SdnAddAdapter(getContext());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Without this, onCreateOptionsMenu is not called and the title is never set.
        setHasOptionsMenu(true);

        return rootView;
    }
}
