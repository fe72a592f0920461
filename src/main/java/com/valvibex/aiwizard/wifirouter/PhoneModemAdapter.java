package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list: at most one item has its selected flag set, and mSelectedPosition records
 * which one (-1 for none).
 */
public class PhoneModemAdapter extends RecyclerView.Adapter<PhoneModemAdapter.ViewHolder> {

    private List<PhoneModemItem> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private int mSelectedPosition = -1;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.router_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhoneModemItem item = mItems.get(position);
        holder.titleTextView.setText(item.getTitle());
        holder.radioButton.setChecked(item.isSelected());

        // The lambda keeps the position from bind time. Taps change the selection only while a
        // listener is registered; without one they do nothing.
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

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not picked up. mSelectedPosition is not reset here.
     */
    public void updateItems(List<PhoneModemItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, PhoneModemItem item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton radioButton;
        final TextView titleTextView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radio_button);
            titleTextView = itemView.findViewById(R.id.title_text);
        }
    }

    /**
     * Returns null when nothing is selected, or when the stored position no longer fits a shorter
     * list.
     */
    public PhoneModemItem getSelectedItem() {
        return (mSelectedPosition >= 0 && mSelectedPosition < mItems.size())
                ? mItems.get(mSelectedPosition) : null;
    }

    public void clearSelection() {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = -1;

        for (PhoneModemItem item : mItems) {
            item.setSelected(false);
        }

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
    }

    public void setSelectedPosition(int position) {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;

        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setSelected(i == position);
        }

        // Both the old and new rows are redrawn so the previous radio button turns off and the new
        // one turns on.
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(mSelectedPosition);
    }
}
