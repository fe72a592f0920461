/*
 * Binds a list of TimeInterval rows into a RecyclerView in one of two modes chosen by setViewType:
 * mode 0 gives rows with an on/off switch, and mode 1 gives rows with a check box. Each row shows
 * its start and end through FamilyUtil.formatMinutes, plus the interval's day summary, and is
 * dimmed when the interval is off. Switch and separator taps go out through CallBack with the
 * adapter position. In check-box mode, a tap flips the interval's checked flag in place.
 * setEnabled rebinds every row so that switches and taps follow the flag.
 */
package com.teltario.aihome.scheduleTime;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.family.FamilyUtil;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {
    /**
     * Raw list whose elements are cast to TimeInterval at bind time, so an element of any other
     * type fails with a ClassCastException.
     */
    private ArrayList items;
    private Context context;
    /**
     * Applies to the whole list rather than to each row: getItemViewType returns this for every
     * position, so all rows share one layout.
     */
    private int viewType = 0;
    /**
     * A value of 0 means no tint; the switch is tinted only when this is non-zero and the row's
     * interval is enabled.
     */
    int selectedColor = 0;
    private CallBack callBack;
    /**
     * When false, switches are disabled, separator taps are ignored and check-box rows get no
     * click listener.
     */
    private boolean enabled = true;

    public TimeAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onItemClick(int position);
        void onItemCheckChanged(int position, boolean isChecked);
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0: rows with an on/off switch, 1: rows with a check box for removal
        if (this.viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.time_schedule_setting_item, parent, false);
            return new InfoViewHolder(view);
        } else if (this.viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.scheduler_removeit_item, parent, false);
            return new RemoveViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        TimeInterval interval = (TimeInterval) items.get(position);
        String startTime = FamilyUtil.formatMinutes(interval.start);
        String endTime = FamilyUtil.formatMinutes(interval.end);

        holder.startText.setText(startTime);
        holder.endText.setText(endTime);
        holder.summaryText.setText(interval.getDayName(context));

        // Off intervals draw their times and dash at 30% opacity, while the day summary stays
        // fully opaque.
        float alpha = interval.enabled ? 1.0f : 0.3f;
        holder.startText.setAlpha(alpha);
        holder.endText.setAlpha(alpha);
        holder.dashText.setAlpha(alpha);

        if (holder instanceof InfoViewHolder) {
            InfoViewHolder infoHolder = (InfoViewHolder) holder;
            infoHolder.switchView.setEnabled(enabled);
            infoHolder.switchView.setChecked(interval.enabled);

            // The else branch clears the filters because a recycled holder would otherwise keep
            // the tint from a row bound earlier.
            if (interval.enabled && selectedColor != 0) {
                infoHolder.switchView.getThumbDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                infoHolder.switchView.getTrackDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
            } else {
                infoHolder.switchView.getThumbDrawable().setColorFilter(null);
                infoHolder.switchView.getTrackDrawable().setColorFilter(null);
            }

            return;
        }


        if(holder instanceof RemoveViewHolder){
            RemoveViewHolder removeHolder = (RemoveViewHolder) holder;
            removeHolder.checkBox.setCheck(((TimeInterval) items.get(position)).checked);
            // The lambda captures the position at bind time; when enabled is false the listener is
            // set to null, so taps do nothing.
            holder.itemView.setOnClickListener(enabled ?  view -> toggleChecked(position,holder,view):null);
        }
    }

    /**
     * Flips the interval's checked flag in place and updates the box directly without notifying
     * the adapter, so only this row changes; for example, checked false becomes true and the box
     * shows as checked.
     */
    private void toggleChecked(int position, TimeViewHolder holder,View view)
    {
        boolean current = ((TimeInterval) items.get(position)).checked;
        boolean desired = !current;
        ((TimeInterval) items.get(position)).checked = desired;

        ((RemoveViewHolder) holder).checkBox.setCheck(desired);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Only stores the mode and rebinds nothing, so rows already on screen keep their layout until
     * the list is next bound.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Base holder that looks up, by id, the views both row layouts share.
     */
    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView summaryText;
        TextView labelText;
        TextView startText;
        TextView endText;
        View separator;
        TextView dashText;
        public TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            summaryText = itemView.findViewById(R.id.text);
            labelText = itemView.findViewById(R.id.network_guest_pref_title);
            startText = itemView.findViewById(R.id.label_start_time);
            endText = itemView.findViewById(R.id.label_end_time);
            separator = itemView.findViewById(R.id.separator);
            dashText = itemView.findViewById(R.id.separatorText);
        }
    }

    class InfoViewHolder extends TimeViewHolder {
        Switch switchView;
        View highlightView;
        public InfoViewHolder(View view) {
            super(view);
            switchView = view.findViewById(R.id.indicator);
            highlightView = view.findViewById(R.id.label_background);

            // Read once per created holder, so a later change to pendingCount affects only holders
            // created afterwards.
            if(AiHomeEngine.getInstance().pendingCount == 2)
            {
                highlightView.setBackgroundColor(context.getColor(R.color.blade_theme_skyblue));
                highlightView.setAlpha(0.15f);
            }



            // getAdapterPosition is read at click time rather than at bind time, so the reported
            // position follows any later move of the row.
            separator.setOnClickListener(view1 -> {
                if(enabled && callBack!=null){
                    callBack.onItemClick(getAdapterPosition());
                }
            });
            // The switch has already toggled itself when this runs; its new state is only passed
            // to the callback, and the adapter leaves interval.enabled unchanged.
            switchView.setOnClickListener(view12->
                    onSwitchChanged(view12)
            );
        }
        private void onSwitchChanged(View view){
            if(view instanceof  Switch){
                if(callBack!=null){
                    callBack.onItemCheckChanged(getAdapterPosition(),((Switch) view).isChecked());
                }
            }
        }
    }

    class RemoveViewHolder extends TimeViewHolder {

        SelectedItemCheckBox checkBox;
        View divider;
        public RemoveViewHolder(View view) {
            super(view);
            checkBox =  view.findViewById(R.id.scheduler_check_view);
            divider = view.findViewById(R.id.separator);
        }
    }
}
