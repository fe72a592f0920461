/*
 * Inflates the tab-home layout and fills its list once, from the current router's data, when the
 * view is made. Nothing here refreshes the list later or fetches the SDN rules.
 */
package com.teltario.aihome.sdn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.TabHomeFragment;
import com.teltario.engine.AiHomeEngine;

/** The tab-home form of the networks list: the networks the user made, with their headers. */
public class SdnListTabHomeFragment extends TabHomeFragment {

    public static SdnListTabHomeFragment newInstance() {
        return new SdnListTabHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559080, container, false);
        RecyclerView recyclerView = rootView.findViewById(2131364244);
        SdnListAdapter adapter = new SdnListAdapter(getContext());
        // Guest and mesh groups are included, and the other adapter options keep the values the
        // adapter sets.
        adapter.setIncludeGuest(true);
        adapter.setIncludeMesh(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.refreshItems(AiHomeEngine.getInstance().currentDevice);
        return rootView;
    }
}
