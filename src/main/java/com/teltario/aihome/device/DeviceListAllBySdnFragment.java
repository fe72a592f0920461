/*
 * Shows the current device's online clients in a RecyclerView, grouped under the network rules
 * that Sdn.getSdnRules returns. onCreateView creates a header item and an empty client list for
 * each rule idx, with every group expanded, and then calls rebuildItems to fill the flat items
 * list that the adapter shares. When the adapter reports that a group was toggled, or when
 * refresh() is called, the list is rebuilt and redrawn.
 */
package com.teltario.aihome.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltario.aihome.databinding.FragmentDevicelistPageAmesh2Binding;
import com.teltario.aihome.sdn.Sdn;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceListAllBySdnFragment extends Fragment {

    private FragmentDevicelistPageAmesh2Binding binding;
    private ASDevice device;
    private AiHomeEngine engine;
    private DeviceListAdapterAiMesh2 adapter;
    /**
     * Shared by reference with the adapter, mixing SdnUiItem headers and ASClient rows; it is
     * edited in place so notifyDataSetChanged sees the change.
     */
    private ArrayList items;

    /**
     * Both maps are keyed by rule idx and filled together in onCreateView, so they hold the same
     * keys in rule order.
     */
    LinkedHashMap sdnItemMap;
    LinkedHashMap clientsBySdn;


    /**
     * Example: with rules A and B, two online clients in A, none in B, and A selected, items
     * become [A, c1, c2, B], with B.visible false.
     */
    private void rebuildItems() {
        // items exists only after onCreateView, so earlier calls do nothing.
        if (items == null) {
            return;
        }
        items.clear();
        for (Map.Entry e : (Set<Map.Entry>) clientsBySdn.entrySet()) {
            ((List) e.getValue()).clear();
        }
        for (ASClient c : (List<ASClient>) device.clientList) {
            if (!c.online) {
                continue;
            }
            // Offline clients, and clients whose sdnIdx matches no rule, appear in no group.
            if (clientsBySdn.get(c.sdnIdx) != null) {
                ((List) clientsBySdn.get(c.sdnIdx)).add(c);
            }
        }
        for (Map.Entry e : (Set<Map.Entry>) clientsBySdn.entrySet()) {
            String idx = (String) e.getKey();
            List<ASClient> v = (List<ASClient>) e.getValue();
            if (sdnItemMap.get(idx) != null) {
                items.add(sdnItemMap.get(idx));
            }
            ((DeviceListAdapterAiMesh2.SdnUiItem) sdnItemMap.get(idx)).visible = (v.size() > 0);
            if (!((DeviceListAdapterAiMesh2.SdnUiItem) sdnItemMap.get(idx)).selected) {
                continue;
            }
            for (ASClient c : v) {
                items.add(c);
            }
        }
    }

    private void onSdnEnabledChanged(String idx, boolean enabled) {
        setSdnEnabled(idx, enabled);
        rebuildItems();
        adapter.notifyDataSetChanged();
    }

    public static DeviceListAllBySdnFragment newInstance() {
        DeviceListAllBySdnFragment fragment = new DeviceListAllBySdnFragment();
        return fragment;
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        rebuildItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only sets the flag, and callers must rebuild and notify for it to show; an unknown idx is
     * ignored.
     */
    public void setSdnEnabled(String idx, boolean enabled) {
        if (!sdnItemMap.containsKey(idx)) {
            return;
        }
        ((DeviceListAdapterAiMesh2.SdnUiItem) sdnItemMap.get(idx)).selected = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceListAllBySdnFragment self = this;
        binding = FragmentDevicelistPageAmesh2Binding.inflate(getLayoutInflater());
        LinearLayout root = binding.getRoot();
        items = new ArrayList();

        List<Sdn.SdnItem> sdnRules = new Sdn().getSdnRules(getContext(), device);
        sdnItemMap = new LinkedHashMap();
        clientsBySdn = new LinkedHashMap();

        for (Sdn.SdnItem sdnItem : sdnRules) {
            DeviceListAdapterAiMesh2.SdnUiItem i = new DeviceListAdapterAiMesh2.SdnUiItem();
            i.sdnItem = sdnItem;
            i.selected = true;
            sdnItemMap.put(sdnItem.idx, i);
            clientsBySdn.put(sdnItem.idx, new ArrayList<ASClient>());
        }

        rebuildItems();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceListAdapterAiMesh2(getContext(), items, true);
        binding.recyclerView.setAdapter(adapter);
        // Toggling a header in the adapter feeds back into onSdnEnabledChanged, which rebuilds and
        // redraws the whole list.
        adapter.setOnSdnItemExtendedListener((idx,enabled)->{
                self.onSdnEnabledChanged(idx,enabled);
        });
        return root;
    }
};
