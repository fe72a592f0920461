/*
 * Backs a row of seven day toggle buttons with a list of Boolean flags that the caller supplies
 * through setSelectedDays. Binding labels each button from dayNames, sizes it to a square computed
 * once in the constructor, and mirrors its flag. Tapping flips both the button and the list entry
 * in place, then reports the position to the optional OnDayClickListener. countSelected and
 * isSelected read that same list, so they see taps with no extra call.
 */
package com.teltario.aihome;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    Context context;
    int highlightBackground = 0;
    protected List selectedDays;
    public static final String[] DAY_ABBREVIATIONS = new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private int dayWidth;

    public void setSelectedDays(List items) {
        selectedDays = items;
    }

    private String[] dayNames;

    /**
     * Maps an index from 0 to 6 to a string resource; any other value yields an empty string.
     */
    public static String getDayName(Context context, int day) {
        switch(day) {
            case 0:
                return context.getString(2132018626);
            case 1:
                return context.getString(2132018624);
            case 2:
                return context.getString(2132018628);
            case 3:
                return context.getString(2132018629);
            case 4:
                return context.getString(2132018627);
            case 5:
                return context.getString(2132018623);
            case 6:
                return context.getString(2132018625);
        }
        return "";
    }

    private void initDayNames() {
        // Indices follow button position, so bound positions must stay within 0–6.
        dayNames = new String[7];
        dayNames[0] = context.getString(2132020605);
        dayNames[1] = context.getString(2132020603);
        dayNames[2] = context.getString(2132020607);
        dayNames[3] = context.getString(2132020608);
        dayNames[4] = context.getString(2132020606);
        dayNames[5] = context.getString(2132020602);
        dayNames[6] = context.getString(2132020604);
    }

    public int countSelected() {
        int count = 0;
        // Reads exactly the first seven entries, so the list must hold at least seven Booleans; a
        // null entry fails when unboxed.
        for(int i = 0; i < 7; ++i) {
            if ((boolean) selectedDays.get(i)) {
                count++;
            }
        }
        return count;
    }

    public boolean isSelected(int i) {
        return (boolean)selectedDays.get(i);
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        holder.dayButton.setText(dayNames[position]);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.dayButton.getLayoutParams();
        lp.height = dayWidth;
        lp.width = dayWidth;
        holder.dayButton.setLayoutParams(lp);
        // The state is set on every bind because holders are recycled and would otherwise show
        // another day's state.
        holder.dayButton.setSelected((boolean)selectedDays.get(position));

    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(2131559179, parent, false);
        return new DayViewHolder(v);
    }

    public interface OnDayClickListener {
        void onDayClick(int day);
    }

    OnDayClickListener clickListener;

    @Override
    public int getItemCount() {
        // The adapter reports zero items until setSelectedDays supplies a list.
        if(selectedDays == null)
            return 0;
        else
            return selectedDays.size();
    }

    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button dayButton;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayButton = itemView.findViewById(R.id.dayButton);
            // This is read when the holder is created, so setHighlightBackground only affects
            // holders made after it is called.
            if(highlightBackground != 0) {
                dayButton.setBackgroundResource(highlightBackground);
            }
            dayButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // The button's current state drives the toggle, and the list entry is written to
            // match, keeping the two in step.
            boolean selected = dayButton.isSelected();
            dayButton.setSelected(!selected);
            selectedDays.set(pos, !selected);
            if(clickListener != null)
                clickListener.onDayClick(pos);
        }
    }

    public void setHighlightBackground(int background) {
        this.highlightBackground = background;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        clickListener = listener;
    }

    public DayAdapter(Context context) {
        this.context = context;
        context.getResources();
        // Width comes from the whole system display, not from the parent view. It subtracts
        // padding on two sides and seven end margins before splitting by seven: 1080 px with 16 px
        // padding and 8 px margins gives (1080 − 56 − 32) / 7 = 141 px after truncation.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int total = metrics.widthPixels;
        float menuPadding = context.getResources().getDimension(2131165331) * 2;
        float itemMarginEnd = context.getResources().getDimension(2131165339) * 7;
        dayWidth = (int)((total - itemMarginEnd - menuPadding) / 7);

        initDayNames();
    }
}
