/*
 * Shows a list of WAN type keys in a RecyclerView, mapping each key to display text. Row taps go
 * to a registered listener as adapter positions. Clicks can be turned off as a whole with
 * setClickable, while the rows keep showing.
 */
package com.valvibex.aiwizard.newble;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ListItemWanTypeBinding;

import java.util.List;

public class WanTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mDataSet;
    private OnItemClickListener mClickListener;
    /**
     * When false, taps are ignored without removing the listener, so the list can be frozen and
     * then re-enabled.
     */
    private boolean mIsClickable = true;    //For onItemClick

    public WanTypeAdapter(List<String> data) {
        mDataSet = data;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor is kept, not copied. Changes made to it by the caller
        // appear here after the adapter is notified.
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int pos) {

        // This cast holds because onCreateViewHolder creates nothing but WanTypeViewHolder.
        WanTypeViewHolder wanTypeViewHolder = (WanTypeViewHolder) holder;
        String str = mDataSet.get(pos);

        // Keys are matched exactly and are case-sensitive. For example, "dhcp" does not match
        // "DHCP" and falls through to the unoptimized-network text.
        if (str.equals("PPPoE")) {
            wanTypeViewHolder.binding.text.setText(R.string.auto_qis_wan_type_pppoe);
        }
        else if (str.equals("DHCP")) {
            wanTypeViewHolder.binding.text.setText(R.string.auto_qis_wan_type_dhcp);
        }
        else if (str.equals("Static IP")) {
            wanTypeViewHolder.binding.text.setText(R.string.auto_qis_wan_type_static);
        }
        else if (str.equals("v6plus")) {
            wanTypeViewHolder.binding.text.setText(R.string.qis_wan_auto_detect_v6plus);
        }
        else if (str.equals("Android")) {
            // These two labels are set as plain strings instead of string resources, so they
            // appear the same in every locale.
            wanTypeViewHolder.binding.text.setText("Android");
        }
        else if (str.equals("iPhone")) {
            wanTypeViewHolder.binding.text.setText("iPhone");
        }
        else if (str.equals("ocnvc")) {
            wanTypeViewHolder.binding.text.setText(R.string.qis_wan_auto_detect_ocnvc);
        }
        else if (str.equals("dslite")) {
            wanTypeViewHolder.binding.text.setText(R.string.qis_wan_auto_detect_dslite);
        }
        else if (str.equals("v6opt")) {
            wanTypeViewHolder.binding.text.setText(R.string.qis_wan_auto_detect_v6opt);
        }
        else {
            // Any key not listed above, including an empty string, shows the unoptimized-network
            // text.
            wanTypeViewHolder.binding.text.setText(R.string.auto_qis_wan_unoptimized_network);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int pos) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        ListItemWanTypeBinding binding = ListItemWanTypeBinding.inflate(inflater, parent, false);

        // Return a new holder instance
        return new WanTypeViewHolder(binding);

    }

    /**
     * Allows click events to be caught
     */
    private class WanTypeViewHolder extends RecyclerView.ViewHolder {

        private final ListItemWanTypeBinding binding;

        public WanTypeViewHolder(ListItemWanTypeBinding bind) {
            super(bind.getRoot());
            binding = bind;
            // getLayoutPosition gives the row's current on-screen position at tap time, not a
            // position stored when the row was bound.
            binding.getRoot().setOnClickListener(view -> {
                // Both conditions must pass: clicks must be enabled and a listener must be set.
                // Otherwise the tap is dropped.
                if (mIsClickable && (mClickListener != null))
                    mClickListener.onItemClick(
                            getLayoutPosition());
            });
        }

    }

    /**
     * Allows outside classes to register onItemClick events
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped row's adapter position, which indexes into the data list.
         */
        void onItemClick(int clickedPos);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    /**
     * Takes effect on the next tap. Existing rows need no rebinding because the flag is read
     * inside the click handler.
     */
    public void setClickable(boolean isClickable) {
        mIsClickable = isClickable;
    }


}
