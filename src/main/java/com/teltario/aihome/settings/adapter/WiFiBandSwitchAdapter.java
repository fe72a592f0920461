/*
 * Renders band options as switch rows and keeps a set of selected band ids matched to each
 * option's selected flag, with the rule that a disabled option is neither shown nor kept as
 * selected. setOptions rebuilds the set from the flags; taps, clearSelection and updateOptionState
 * change flag and set together and redraw rows, and onBindViewHolder itself clears the flag of any
 * disabled option it finds selected. The selection listener gets a copy of the set after each tap
 * and after the other paths only when they deselect something; the band toggle listener hears only
 * of taps that turn a band off. Each correction is logged.
 */
package com.teltario.aihome.settings.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Switch toggle adapter for WiFi band selection.
 */
public class WiFiBandSwitchAdapter extends RecyclerView.Adapter<WiFiBandSwitchAdapter.ViewHolder> {

    /**
     * Receives a new copy of the selected ids, so the receiver cannot change the adapter's set
     * through it.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(Set<String> selectedIds);
    }
    
    /**
     * Called with the id of a band that a tap has just switched off; never called when switching
     * on.
     */
    public interface MLOBandToggleListener {
        void onBandToggled(String bandId);
    }

    /**
     * Mutable row model shared with the caller; the adapter writes its flags in place, including
     * during binding.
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
            this.showSubInfo = false;
            this.subInfoMessage = null;
        }
    }

    private List<BandOption> options = new ArrayList<>();
    /**
     * Mirrors the ids whose option is selected; every path that changes a flag also changes this
     * set.
     */
    private Set<String> selectedIds = new HashSet<>();
    private OnSelectionChangeListener selectionListener;
    private MLOBandToggleListener bandToggleListener;

    /**
     * The listener may be null; each notification checks for it first.
     */
    public WiFiBandSwitchAdapter(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131559157, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Besides drawing the row, binding repairs a disabled-but-selected option, so binding can fire
     * the selection listener.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BandOption option = options.get(position);
        holder.titleView.setText(option.label);
        
        // Set switch state - use calculated state without modifying the option
        boolean displaySelected = option.selected && option.enabled;
        // The switch shows on only when the option is both selected and enabled, so a disabled
        // option always shows off even before the flag is corrected below.
        holder.toggleSwitch.setChecked(displaySelected);
        
        // If state is inconsistent, correct it
        if (!option.enabled && option.selected) {
            Log.i("k99", "WiFiBandSwitchAdapter - onBindViewHolder : correcting inconsistent state for " + option.bandId);
            // Example: setOptions with band "x" selected but disabled puts "x" in the set; the
            // first bind clears the flag, removes "x" and notifies with the set without it.
            option.selected = false;
            // remove returns true only when the id was present, so a second bind of the same row
            // does not notify again.
            if (selectedIds.remove(option.bandId)) {
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(new HashSet<>(selectedIds));
                }
            }
        }
        
        // Handle disabled state
        holder.itemView.setEnabled(option.enabled);
        // Disables both the row and the switch, and dims the switch to 40% opacity, so neither
        // reacts to touch while the option is disabled.
        holder.toggleSwitch.setEnabled(option.enabled);
        float alpha = option.enabled ? 1.0f : 0.4f;
        holder.toggleSwitch.setAlpha(alpha);
        
        // Handle sub information message
        if (option.showSubInfo && option.subInfoMessage != null) {
            // Shown only when the flag is on and a message exists.
            holder.subInfoView.setText(option.subInfoMessage);
            holder.subInfoView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled holder may still carry an earlier row's
            // message.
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
     * Rejects taps on disabled options even if a click listener from an earlier bind is still
     * attached.
     */
    private void toggleSelection(BandOption option, int position) {
        // Don't allow toggling if disabled
        if (!option.enabled) {
            Log.i("k99", "WiFiBandSwitchAdapter - toggleSelection : " + option.bandId + " is disabled, ignoring toggle");
            return;
        }
        
        // Toggle the selection
        boolean wasSelected = option.selected;
        // wasSelected keeps the state before the flip so the toggle listener fires only on a
        // true-to-false change.
        option.selected = !option.selected;
        
        Log.i("k99", "WiFiBandSwitchAdapter - toggleSelection : " + option.bandId + ", current state: " + option.selected);
        
        if (option.selected) {
            selectedIds.add(option.bandId);
        } else {
            selectedIds.remove(option.bandId);
            
            // Notify band toggle listener when a band is unselected
            if (wasSelected && bandToggleListener != null) {
                // Called before the selection listener, so toggle handlers run while the new set
                // has not yet been reported.
                bandToggleListener.onBandToggled(option.bandId);
            }
        }
        
        // Rebinding redraws the switch from the new flag.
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
     * Disabled options passed in as selected still enter the set here; onBindViewHolder clears
     * them when their rows are first bound.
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

    public void clearSelection() {
        // Starts from whether the set is non-empty, then the flag scan below also catches flags
        // set without a matching id. If neither is found, nothing redraws and the listener is not
        // called; with only flags set, the listener still gets an empty set.
        boolean hadSelection = !selectedIds.isEmpty();
        selectedIds.clear();
        
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).selected) {
                options.get(i).selected = false;
                hadSelection = true; // ensure we notify
            }
        }
        
        // Only update if there was something selected
        if (hadSelection) {
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(new HashSet<>(selectedIds));
            }
        }
    }

    public Set<String> getSelectedIds() {
        return new HashSet<>(selectedIds);
    }

    /**
     * Positions outside the list are ignored. The log records the previous selected flag before it
     * can be overwritten.
     */
    public void updateOptionState(int position, boolean isEnabled, boolean isShowSubInfo, CharSequence subInfoString) {
        if (position < 0 || position >= options.size()) {
            return;
        }
        
        Log.i("k99", "WiFiBandSwitchAdapter - updateOptionState : " +
              "index=" + position + 
              ", isEnabled=" + isEnabled + 
              ", showSubInfo=" + isShowSubInfo + 
              ", subInfoMessage=" + subInfoString +
              ", wasSelected=" + options.get(position).selected);
        
        BandOption opt = options.get(position);
        opt.enabled = isEnabled;
        opt.showSubInfo = isShowSubInfo;
        opt.subInfoMessage = subInfoString;
        
        // If disabled, ALWAYS deselect, regardless of current state
        // This ensures consistency between option.selected and selectedIds
        if (!isEnabled) {
            // needsUpdate records whether the flag, the set or both changed, so either kind of
            // mismatch yields exactly one notification.
            boolean needsUpdate = false;
            
            // Force deselect in the option
            if (opt.selected) {
                Log.i("k99", "WiFiBandSwitchAdapter - updateOptionState : forcing deselection of disabled option " + opt.bandId);
                opt.selected = false;
                needsUpdate = true;
            }
            
            // Force remove from selectedIds
            if (selectedIds.contains(opt.bandId)) {
                // Reached even when the flag was already false, removing an id left in the set
                // without its flag.
                Log.i("k99", "WiFiBandSwitchAdapter - updateOptionState : removing " + opt.bandId + " from selectedIds due to inconsistent state");
                selectedIds.remove(opt.bandId);
                needsUpdate = true;
            }
            
            // Only notify if something changed
            if (needsUpdate && selectionListener != null) {
                selectionListener.onSelectionChanged(new HashSet<>(selectedIds));
            }
        }
        
        // Rebinds in every case so new enabled and sub info values show even when selection is
        // unchanged.
        notifyItemChanged(position);
    }

    /**
     * Looks up title, switch and sub info views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        SwitchCompat toggleSwitch;
        TextView subInfoView;

        ViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(2131364927);
            toggleSwitch = view.findViewById(2131364620);
            subInfoView = view.findViewById(2131364928);
        }
    }
}
