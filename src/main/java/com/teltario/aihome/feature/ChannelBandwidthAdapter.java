/*
 * Shows one list row per BandInfo with its name, bandwidth, channel, extension and chanspec texts.
 * Each row also has up to four toggle rows, clickable info and detail rows, and a more row. A
 * toggle row appears only when its BandInfo show flag is set and the adapter is editable. Toggling
 * writes the new state into the BandInfo in the list, then reports the current adapter position
 * and the band's bandType to the listener; info, detail and more clicks only report. Holders are
 * reused across positions, so onBindViewHolder sets every visibility and listener on each bind.
 */
package com.teltario.aihome.feature;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;

import java.util.List;

public class ChannelBandwidthAdapter extends RecyclerView.Adapter<ChannelBandwidthAdapter.BandViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * only after the caller notifies the adapter.
     */
    private List<BandInfo> bands;
    /**
     * May be null; every handler checks it before calling.
     */
    private OnSettingChangedListener listener;

    public interface OnSettingChangedListener {
        void onSwitchOneChanged(int position, String key, boolean isChecked);
        void onSwitchTwoChanged(int position, String key, boolean isChecked);
        void onSwitchThreeChanged(int position, String key, boolean isChecked);
        void onSwitchFourChanged(int position, String key, boolean isChecked);
        void onInfoClick(int position, String key);
        void onDetailClick(int position, String key);
        void onMoreClick(int position, String key);
    }

    /**
     * Fixed for the adapter's life. When false, all four toggle rows, the info and detail icons
     * and the more row are hidden, and the info and detail rows lose their click listeners.
     */
    private final boolean editable;

    /**
     * Looks up each child view once per inflated row, so later binds reuse the references.
     */
    public static class BandViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, rateText, channelText, bandText, statusText;
        LinearLayout switchOneRow;
        Switch switchOne;
        LinearLayout switchTwoRow;
        Switch switchTwo;
        LinearLayout switchThreeRow;
        Switch switchThree;
        LinearLayout switchFourRow;
        Switch switchFour;
        LinearLayout infoRow;
        LinearLayout detailRow;
        LinearLayout moreRow;
        ImageView infoIcon;
        ImageView detailIcon;
        public BandViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.name_text);
            rateText = view.findViewById(R.id.rate_text);
            channelText = view.findViewById(R.id.channel_text);
            bandText = view.findViewById(R.id.band_text);
            statusText = view.findViewById(R.id.status_text);
            switchOneRow = view.findViewById(R.id.switch_one_row);
            switchOne = view.findViewById(R.id.switch_one);
            switchTwoRow = view.findViewById(R.id.switch_two_row);
            switchTwo = view.findViewById(R.id.switch_two);
            switchThreeRow = view.findViewById(R.id.switch_three_row);
            switchThree = view.findViewById(R.id.switch_three);
            switchFourRow = view.findViewById(R.id.switch_four_row);
            switchFour = view.findViewById(R.id.switch_four);
            infoRow = view.findViewById(R.id.info_row);
            detailRow = view.findViewById(R.id.detail_row);
            moreRow = view.findViewById(R.id.more_row);
            infoIcon = view.findViewById(R.id.info_icon);
            detailIcon = view.findViewById(R.id.detail_icon);
        }
    }

    public ChannelBandwidthAdapter(List<BandInfo> bands, OnSettingChangedListener listener, boolean editable) {
        this.bands = bands;
        this.listener = listener;
        this.editable = editable;
    }

    @NonNull
    @Override
    public BandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout. attachToRoot is false because
        // RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558562, parent, false);
        return new BandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BandViewHolder holder, int position) {
        BandInfo band = bands.get(position);
        holder.nameText.setText(band.bandName);
        holder.rateText.setText(band.bandwidthLabel);
        // A null channelLabel becomes an empty prefix. Label "CH " with name "36" shows "CH 36",
        // and a null label shows "36".
        holder.channelText.setText((band.channelLabel != null ? band.channelLabel : "") + band.channelName);
        holder.bandText.setText(band.extensionLabel);
        holder.statusText.setText(band.chanspec);

        // SwitchOne
        if (band.isShow160MView && editable) {
            holder.switchOneRow.setVisibility(View.VISIBLE);
            // The listener is removed before setChecked so that restoring a recycled holder's
            // switch does not run the handler left from an earlier bind, which would write into
            // that earlier band. The new listener is attached afterwards.
            holder.switchOne.setOnCheckedChangeListener(null);
            holder.switchOne.setChecked(band.is160MEnabled);
            holder.switchOne.setOnCheckedChangeListener((buttonView, isChecked) -> handleSwitchOne(holder, band, buttonView, isChecked));
        } else {
            holder.switchOneRow.setVisibility(View.GONE);
        }

        // SwitchTwo
        if (band.isShowDfsView && editable) {
            holder.switchTwoRow.setVisibility(View.VISIBLE);
            holder.switchTwo.setOnCheckedChangeListener(null);
            holder.switchTwo.setChecked(band.isDfsEnabled);
            holder.switchTwo.setOnCheckedChangeListener((buttonView, isChecked) -> handleSwitchTwo(holder, band, buttonView, isChecked));
        } else {
            holder.switchTwoRow.setVisibility(View.GONE);
        }

        // SwitchThree
        if (band.isShowPsc6gView && editable) {
            holder.switchThreeRow.setVisibility(View.VISIBLE);
            holder.switchThree.setOnCheckedChangeListener(null);
            holder.switchThree.setChecked(band.isPsc6gEnabled);
            holder.switchThree.setOnCheckedChangeListener((buttonView, isChecked) -> handleSwitchThree(holder, band, buttonView, isChecked));
        } else {
            holder.switchThreeRow.setVisibility(View.GONE);
        }

        // SwitchFour
        if (band.isShowAcsCh13 && editable) {
            holder.switchFourRow.setVisibility(View.VISIBLE);
            holder.switchFour.setOnCheckedChangeListener(null);
            holder.switchFour.setChecked(band.isAcsCh13Enabled);
            holder.switchFour.setOnCheckedChangeListener((buttonView, isChecked) -> handleSwitchFour(holder, band, buttonView, isChecked));
        } else {
            holder.switchFourRow.setVisibility(View.GONE);
        }

        // Info row (clickable)
        if (editable) {
            holder.infoIcon.setVisibility(View.VISIBLE);
            // When not editable the click listener is cleared, so a holder recycled from an
            // editable bind stops reporting clicks.
            holder.infoRow.setOnClickListener(v -> handleInfoClick(holder, band, v));
        } else {
            holder.infoIcon.setVisibility(View.GONE);
            holder.infoRow.setOnClickListener(null);
        }

        // Detail row (clickable)
        if (editable) {
            holder.detailIcon.setVisibility(View.VISIBLE);
            holder.detailRow.setOnClickListener(v -> handleDetailClick(holder, band, v));
        } else {
            holder.detailIcon.setVisibility(View.GONE);
            holder.detailRow.setOnClickListener(null);
        }

        // More row (clickable)
        if (editable && band.hasExtension()) {
            holder.moreRow.setVisibility(View.VISIBLE);
            holder.moreRow.setOnClickListener(v -> handleMoreClick(holder, band, v));
        } else {
            holder.moreRow.setVisibility(View.GONE);
        }
    }
    private void handleSwitchFour(BandViewHolder holder, BandInfo band, CompoundButton buttonView, boolean isChecked) {
        // Uses the position at event time rather than at bind time, since items may have moved.
        // NO_POSITION means the holder is being removed or its data changed with no layout since,
        // so the event is dropped.
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        // The new state is stored in the BandInfo before the listener hears of it, so a later
        // rebind of this row shows the toggled value.
        band.isAcsCh13Enabled = isChecked;
        if (listener != null) listener.onSwitchFourChanged(pos, band.bandType, isChecked);
    }

    private void handleSwitchOne(BandViewHolder holder, BandInfo band, CompoundButton buttonView, boolean isChecked) {
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        band.is160MEnabled = isChecked;
        if (listener != null) listener.onSwitchOneChanged(pos, band.bandType, isChecked);
    }

    private void handleSwitchTwo(BandViewHolder holder, BandInfo band, CompoundButton buttonView, boolean isChecked) {
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        band.isDfsEnabled = isChecked;
        if (listener != null) listener.onSwitchTwoChanged(pos, band.bandType, isChecked);
    }

    private void handleSwitchThree(BandViewHolder holder, BandInfo band, CompoundButton buttonView, boolean isChecked) {
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        band.isPsc6gEnabled = isChecked;
        if (listener != null) listener.onSwitchThreeChanged(pos, band.bandType, isChecked);
    }

    /**
     * The click handlers only report position and bandType and change no BandInfo state.
     */
    private void handleInfoClick(BandViewHolder holder, BandInfo band, View v) {
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        if (listener != null) listener.onInfoClick(pos, band.bandType);
    }

    private void handleDetailClick(BandViewHolder holder, BandInfo band, View v) {
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        if (listener != null) listener.onDetailClick(pos, band.bandType);
    }

    private void handleMoreClick(BandViewHolder holder, BandInfo band, View v) {
        int pos = holder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        if (listener != null) listener.onMoreClick(pos, band.bandType);
    }

    @Override
    public int getItemCount() {
        // Throws if the constructor was given a null list.
        return bands.size();
    }
}
