package com.valvibex.aiwizard.wifirouter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter for WAN types
 * Displays regular WAN type options (DHCP, PPPoE, Static IP, and JP special)
 */
public class WanTypeAdapter extends RecyclerView.Adapter<WanTypeAdapter.ViewHolder> {

    /**
     * Own copy of the items; updateItems replaces its contents, never the list reference.
     */
    private List<WanTypeItem> mItems = new ArrayList<>();
    /**
     * Starts at 0, but no item's selected flag is set until setSelectedPosition is called.
     */
    private int mSelectedPosition = 0; // Default to first item (DHCP)
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, WanTypeItem item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView descriptionTextView;
        final RadioButton radioButton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radio_button);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            descriptionTextView = itemView.findViewById(R.id.description_text_view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wan_type_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        WanTypeItem item = mItems.get(position);

        holder.titleTextView.setText(item.getTitle());
        holder.descriptionTextView.setText(item.getDescription());
        // The radio state comes from each item's selected flag, not from mSelectedPosition.
        holder.radioButton.setChecked(item.isSelected());

        // Show/hide description based on content
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionTextView.setVisibility(View.GONE);
        }

        // Uses the position captured at bind time. With no listener set, taps change nothing at
        // all.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                setSelectedPosition(position);
                mOnItemClickListener.onItemClick(position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void updateItems(List<WanTypeItem> items) {
        mItems.clear();
        mItems.addAll(items);
        // Full refresh. mSelectedPosition is kept, so the caller reselects after loading.
        notifyDataSetChanged();
    }

    /**
     * Updates every item's flag, so an out-of-range position leaves all unselected. Only the old
     * and new rows are rebound.
     */
    public void setSelectedPosition(int position) {
        // Selection update - only updates changed items
        int previousPosition = mSelectedPosition;
        mSelectedPosition = position;
        // Update selection state
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setSelected(i == position);
        }
        // Only notify changed items
        notifyItemChanged(previousPosition);
        notifyItemChanged(position);
    }

    /**
     * Clear the selection and reset adapter state
     * Used when user selects a different item type
     */
    public void clearSelection() {
        // Reset selection when other item types are selected
        int previousPosition = mSelectedPosition;
        // -1 makes getSelectedItem return null until a new position is set.
        mSelectedPosition = -1; // No selection
        // Update all items to unselected
        for (WanTypeItem item : mItems) {
            item.setSelected(false);
        }
        // Notify changes if there was a previous selection
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition);
        }
    }

    /**
     * Returns null when nothing is selected or the position is out of range.
     */
    public WanTypeItem getSelectedItem() {
        if (mSelectedPosition >= 0 && mSelectedPosition < mItems.size()) {
            return mItems.get(mSelectedPosition);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
