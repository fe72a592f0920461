/*
 * Lets the user pick, from a checklist, which of the current device's wireless bands take part,
 * and returns the choice as a bit mask. The starting mask and MLO flag come from the fragment
 * arguments. loadItems turns the mask into one checked or unchecked Item per band, and the adapter
 * draws and toggles them. Each toggle re-evaluates whether the toolbar's confirm action may be
 * used. Confirming publishes the combined mask and the unchanged MLO flag under the result key
 * "choose_radio_bands" and leaves the screen.
 */
package com.teltario.aihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

public class ASRouterWirelessRadioBandFragment extends ToolbarFragment {

    public interface OnSelectedListener {
    }

    /**
     * Shared by the fragment and the adapter: row positions are indexes into this list, and row
     * clicks change the checked flags in place.
     */
    private List<Item> items = new ArrayList<>();
    private ASDevice device;

    /**
     * Bit mask of the bands selected on entry; it is not updated afterwards, so it serves as the
     * baseline for detecting a change.
     */
    private int selectedBands        = 0;
    /**
     * Read from the arguments and sent back unchanged; nothing in this screen edits it.
     */
    private boolean mloEnabled = false;

    /**
     * A band counts as selected only if every bit of its mask is set: with mask 6 and
     * selectedBands 2, (2 & 6) is 2, not 6, so the band stays unchecked, and a mask of 0 always
     * counts as checked.
     */
    private void loadItems() {
        items.clear();
        // Needs device to have been set in onCreate; a null current device makes this loop throw.
        for (ASRouterWireless wl : device.wirelessList) {
            int mask = ASRouterWlSettingV2.bandToMask(wl.bandType);
            boolean isChecked = (selectedBands & mask) == mask;
            items.add(new Item(wl.bandName, wl.bandType, isChecked));
        }
    }

    /**
     * OR-ing means a mask shared by two checked items is counted only once in the result.
     */
    private int collectBands() {
        int bits = 0;

        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.checked) {
                bits |= ASRouterWlSettingV2.bandToMask(item.band);
            }
        }
        return bits;
    }

    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the confirm action is handled; returning false leaves other menu items to default
        // handling.
        if (id == R.id.menu_check) {

            Bundle out = new Bundle();
            out.putInt("radio_bands", collectBands());
            out.putBoolean("mlo_enable_status", mloEnabled);
            requireActivity().getSupportFragmentManager().setFragmentResult("choose_radio_bands", out);

            requireActivity().onBackPressed();
            return true;
        }

        return false;
    }

    public ASRouterWirelessRadioBandFragment() {

    }

    /**
     * Sets no arguments, so unless the caller adds them, the list starts with selectedBands 0 and
     * mloEnabled false.
     */
    public static ASRouterWirelessRadioBandFragment newInstance() {
        ASRouterWirelessRadioBandFragment fragment = new ASRouterWirelessRadioBandFragment();
        return fragment;
    }

    /**
     * Confirm is enabled only when at least two bands are checked and the set differs from the
     * starting mask; starting from mask 3, re-checking the same two bands gives 3 again and keeps
     * it disabled, and a single band never enables it.
     */
    private void updateConfirmState() {
        int newMask = 0;
        int count = 0;

        for (Item it : items) {
            if (it.checked) {
                count++;
                newMask |= ASRouterWlSettingV2.bandToMask(it.band);
            }
        }
        boolean changed = (newMask != selectedBands);
        boolean enable = (count >= 2) && changed;
        toolbar.getMenu().findItem(R.id.menu_check).setEnabled(enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the engine's current device once at creation; loadItems later reads its
        // wirelessList.
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_asus_aimesh_home_select, container, false);

        if (getArguments() != null){
            // Missing keys read as 0 and false, so an absent mask starts with nothing checked
            // apart from bands whose mask is 0.
            selectedBands = getArguments().getInt( "smart_selif_band");
            mloEnabled = getArguments().getBoolean( "mlo_enable_status");
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_select);

        // Runs before the adapter is attached, so the first layout already sees the full list.
        loadItems();

        ASRouterWirelessRadioBandFragment.RadioBandsAdapter adapter = new ASRouterWirelessRadioBandFragment.RadioBandsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(R.string.setting_rig_radio_band_choose);
        toolbar.inflateMenu(R.menu.menu_fragment_confirm);
        MenuItem confirmItem = toolbar.getMenu().findItem(R.id.menu_check);
        // Starts disabled because nothing has changed yet; updateConfirmState enables it after
        // taps.
        confirmItem.setEnabled(false);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
    }

    /**
     * One row per band: name is shown, band is passed to bandToMask, and checked is flipped by row
     * clicks.
     */
    class Item {

        public String name;
        public String band;
        public boolean checked;

        Item(String name, String band, boolean checked) {
            this.name = name;
            this.band = band;
            this.checked = checked;
        }
    }

    public class RadioBandsAdapter extends RecyclerView.Adapter<ASRouterWirelessRadioBandFragment.RadioBandsAdapter.ViewHolder>{

        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView titleView;
            private SelectedItemCheckBox checkBox;

            public ViewHolder(View view) {
                super(view);

                titleView = view.findViewById(com.valvibex.aiwizardlibrary.R.id.title);
                checkBox = view.findViewById(R.id.checkbox);

                // Flips the row's flag, redraws just that row, then re-checks the confirm rule,
                // which relies on the toolbar menu that onViewCreated inflates.
                view.setOnClickListener(v -> {
                    boolean currentState = items.get(getBindingAdapterPosition()).checked;
                    items.get(getBindingAdapterPosition()).checked = !currentState;
                    notifyItemChanged(getBindingAdapterPosition());
                    updateConfirmState();
                });
            }
        }

        @NonNull
        @Override
        public ASRouterWirelessRadioBandFragment.RadioBandsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cid_select, parent, false);

            return new ASRouterWirelessRadioBandFragment.RadioBandsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ASRouterWirelessRadioBandFragment.RadioBandsAdapter.ViewHolder viewHolder, int position) {
            Item item = items.get(position);
            viewHolder.titleView.setText(item.name);
            viewHolder.checkBox.setCheck(item.checked);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
