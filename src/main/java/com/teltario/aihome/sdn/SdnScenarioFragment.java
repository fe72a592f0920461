package com.teltario.aihome.sdn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.AiHomeEngine;

/**
 * The scenario entry of the add page: the business kinds of network (SdnDataGetter without the
 * scenario entry), each opening the router's wizard for it as the add page's rows do.
 */
public class SdnScenarioFragment extends ToolbarFragment {

    public static SdnScenarioFragment newInstance() {
        return new SdnScenarioFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131559035, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) {
            toolbar.setTitle(SdnView.getTitleResId(AiHomeEngine.getInstance().currentDevice));
        }
        RecyclerView recyclerView = view.findViewById(2131364244);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(new SdnAddAdapter(getContext(), new SdnDataGetter(false).getEnabledTypes()));
    }
}
