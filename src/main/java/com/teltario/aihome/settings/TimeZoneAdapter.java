/*
 * Lists time zone choices in a RecyclerView and turns a tap into either a move to a DST page or a
 * save. Rows come from a raw List of TimeZoneFragment.TimeZoneSetting passed to setSettings, and a
 * null list shows no rows. A row with a non-empty dstRule shows an arrow and, when tapped, opens
 * TimeZoneDstFragment; a tap on any other row reports its zoneId to the save listener. Both paths
 * first store the tapped setting in the static TimeZoneFragment.selectedSetting.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;

import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> {

    private FragmentActivity activity;
    /**
     * Raw list; each element is cast to TimeZoneFragment.TimeZoneSetting on bind and on click.
     */
    private List settings;

    public TimeZoneAdapter(FragmentActivity act) {
        activity = act;
    }

    @Override
    public void onBindViewHolder(TimeZoneViewHolder viewHolder, int position) {
        if (settings == null) return;

        TimeZoneFragment.TimeZoneSetting setting = (TimeZoneFragment.TimeZoneSetting) settings.get(position);
        viewHolder.nameView.setText(setting.label);
        viewHolder.summaryView.setText(setting.region);
        // The badge marks the selected zone; the arrow marks zones with a non-empty dstRule, which
        // open a further page when tapped.
        viewHolder.badgeView.setVisibility(setting.selected ? View.VISIBLE : View.GONE);
        if (setting.dstRule != null && setting.dstRule.length() > 0) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public TimeZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_timezone, parent, false);
        return new TimeZoneViewHolder(itemView);
    }

    /**
     * Stores the reference only; rows are read from it at bind and click time.
     */
    public void setSettings(List settings) {
        this.settings = settings;
    }

    public void setSaveListener(OnDataSaveListener saveListener) { this.saveListener = saveListener; }
    OnDataSaveListener saveListener;

    @Override
    public int getItemCount() {
        if (settings == null) return 0;

        return settings.size();
    }

    public interface OnDataSaveListener {
        void onSaved(String zoneId);
    }

    public class TimeZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView summaryView;
        private TextView badgeView;
        private ImageView arrowView;

        public TimeZoneViewHolder(View rootView) {
            super(rootView);
            nameView = rootView.findViewById(R.id.name_text);
            summaryView = rootView.findViewById(R.id.summary_text);
            badgeView = rootView.findViewById(R.id.badge_text);
            arrowView = rootView.findViewById(2131363264);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (settings == null) return;
            // Rejects positions that are out of range or negative; getAdapterPosition gives
            // NO_POSITION (-1) for a row that is being removed.
            if (getAdapterPosition() >= settings.size()) return;
            if (getAdapterPosition() < 0) return;

            TimeZoneFragment.TimeZoneSetting setting = (TimeZoneFragment.TimeZoneSetting) settings.get(getAdapterPosition());

            // Recorded before either branch, so the selection is stored even when no save listener
            // is set.
            TimeZoneFragment.selectedSetting = setting;
            if (setting.dstRule != null && setting.dstRule.length() > 0) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settingsFragment, TimeZoneDstFragment.newInstance(), TimeZoneDstFragment.class.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else if (saveListener != null) {
                // Without a save listener, a tap on a row with no DST rule only records the
                // selection.
                saveListener.onSaved(setting.zoneId);
            }
        }
    }
}
