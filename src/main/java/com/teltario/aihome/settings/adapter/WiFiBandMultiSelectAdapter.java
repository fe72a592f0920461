/*
 * Renders band options as checkbox rows and keeps a set of selected band ids in step with each
 * option's own selected flag. setOptions rebuilds that set from the flags it receives. Taps on
 * enabled rows, clearSelection and updateOptionState change the flag and the set together, then
 * redraw rows from the flags. The selection listener gets a fresh copy of the set after a tap,
 * after clearSelection, and when updateOptionState deselects a band, while the band toggle
 * listener hears only of taps that turn a band off.
 */
package com.teltario.aihome.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.commonui.SelectedItemCheckBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-select adapter for WiFi band options.
 */
public class WiFiBandMultiSelectAdapter extends RecyclerView.Adapter<WiFiBandMultiSelectAdapter.ViewHolder> {

    /**
     * Receives a new copy of the selected ids, so changes the receiver makes to it do not reach
     * the adapter.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(Set<String> selectedIds);
    }
    
    /**
     * Called with the id of a band that a tap has just turned off, never when a band is turned on.
     */
    public interface MLOBandToggleListener {
        void onBandToggled(String bandId);
    }

    /**
     * Mutable row model: the adapter writes selected, enabled and the sub info fields on these
     * objects in place, and setOptions copies only the list, so the caller's instances see those
     * writes.
     */
    public static class BandOption {
        public String bandId;
        public String label;
        public boolean selected;
        public boolean enabled;
        public boolean showSubInfo;
        public CharSequence subInfoMessage;

        public BandOption(String bandId, String label, boolean selected, boolean enabled) {
            this.bandId = bandId;
            this.label = label;
            this.selected = selected;
            this.enabled = enabled;
            // Sub info starts hidden; only updateOptionState can turn it on.
            this.showSubInfo = false;
            this.subInfoMessage = null;
        }
    }

    private List<BandOption> options = new ArrayList<>();
    /**
     * Mirrors the ids of options whose selected flag is true; each mutating method updates flag
     * and set together so getSelectedIds matches what the rows show.
     */
    private Set<String> selectedIds = new HashSet<>();
    private OnSelectionChangeListener selectionListener;
    private MLOBandToggleListener bandToggleListener;

    /**
     * The listener may be null; every call site checks before notifying.
     */
    public WiFiBandMultiSelectAdapter(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131559156, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The click lambda captures this position and this option object, so a tap toggles whatever
     * was bound here until the row is rebound.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BandOption option = options.get(position);
        holder.titleView.setText(option.label);
        
        // Set checkbox state
        holder.checkBox.setCheck(option.selected);
        
        // Handle disabled state
        holder.itemView.setEnabled(option.enabled);
        // A disabled row dims only the checkbox to 40% opacity; the title keeps full opacity.
        float alpha = option.enabled ? 1.0f : 0.4f;
        holder.checkBox.setAlpha(alpha);
        
        // Handle sub information message
        if (option.showSubInfo && option.subInfoMessage != null) {
            // The message shows only when the flag is on and a message exists; a flag with a null
            // message hides the view.
            holder.subInfoView.setText(option.subInfoMessage);
            holder.subInfoView.setVisibility(View.VISIBLE);
        } else {
            // Hiding explicitly is needed because a recycled holder may still show the message of
            // the row it held before.
            holder.subInfoView.setVisibility(View.GONE);
        }
        
        // Click listener - only if enabled
        holder.itemView.setOnClickListener(option.enabled ? v -> onOptionClick(option, position, v) : null);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    private void onOptionClick(BandOption option, int position, View view) {
        toggleSelection(option, position);
    }

    /**
     * Flips the flag, updates the set and redraws the row. Example: band "b" selected, tap: flag
     * becomes false, "b" leaves the set, the toggle listener gets "b", then the selection listener
     * gets the set without "b".
     */
    private void toggleSelection(BandOption option, int position) {
        option.selected = !option.selected;
        if (option.selected) {
            selectedIds.add(option.bandId);
        } else {
            selectedIds.remove(option.bandId);
            // Notify band toggle listener when a band is unselected
            if (!option.selected && bandToggleListener != null) {
                bandToggleListener.onBandToggled(option.bandId);
            }
        }
        // The row must be rebound because the checkbox state is only applied in onBindViewHolder.
        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(new HashSet<>(selectedIds));
        }
    }

    /**
     * Set the MLO band toggle listener
     */
    public void setBandToggleListener(MLOBandToggleListener listener) {
        this.bandToggleListener = listener;
    }

    /**
     * The set is rebuilt only from incoming flags, so ids selected before this call are dropped;
     * two options sharing one id fill a single set entry.
     */
    public void setOptions(List<BandOption> options) {
        this.options = new ArrayList<>(options);
        selectedIds.clear();
        // Restore selected state
        for (BandOption opt : options) {
            if (opt.selected) {
                selectedIds.add(opt.bandId);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Notifies the listener even when nothing was selected before.
     */
    public void clearSelection() {
        selectedIds.clear();
        for (int i = 0; i < options.size(); i++) {
            options.get(i).selected = false;
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(new HashSet<>(selectedIds));
        }
    }

    public Set<String> getSelectedIds() {
        return new HashSet<>(selectedIds);
    }

    /**
     * Positions outside the list are ignored without error. Disabling a selected option deselects
     * it and notifies; enabling never selects it again.
     */
    public void updateOptionState(int position, boolean isEnabled, boolean isShowSubInfo, CharSequence subInfoString) {
        if (position < 0 || position >= options.size()) {
            return;
        }
        
        BandOption opt = options.get(position);
        opt.enabled = isEnabled;
        opt.showSubInfo = isShowSubInfo;
        opt.subInfoMessage = subInfoString;
        
        // If disabled, also deselect
        if (!isEnabled && opt.selected) {
            opt.selected = false;
            selectedIds.remove(opt.bandId);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(new HashSet<>(selectedIds));
            }
        }
        
        notifyItemChanged(position);
    }

    /**
     * Looks up the title, checkbox and sub info views once per inflated row, so binding does no
     * view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        SelectedItemCheckBox checkBox;
        TextView subInfoView;

        ViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(2131364927);
            checkBox = view.findViewById(2131362468);
            subInfoView = view.findViewById(2131364928);
        }
    }
}
