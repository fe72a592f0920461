/*
 * Lets the user switch each hour of one day on or off by editing the FamilyTimeFragment.HourInfo
 * objects in place. The hour list comes from setHourInfos before the view is built. When no list
 * was set and a "day_index" argument exists, it comes from the "day_list" argument of the fragment
 * tagged "FamilyTimeFragment". The adapter flips one hour's enable flag per row tap, and the
 * select-all box sets every flag at once. Done writes the mode and a "back_key" flag into that
 * fragment's arguments and calls navigateBack; the edits are already in the shared list.
 */
package com.teltario.aihome.family;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASLog;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class FamilyTimePickerFragment extends ToolbarFragment {
    /**
     * Read from the arguments in onCreateView and written back to the schedule fragment's
     * arguments when Done is tapped.
     */
    private int mode;

    private RecyclerView.Adapter adapter = null;
    private RecyclerView recyclerView = null;
    private Context context;
    private CheckBox selectAllBox;
    /**
     * Filled from the ParentalAddFragment.ARG_SAVED_HOURS argument only when that key is present;
     * otherwise it stays null.
     */
    private ArrayList savedHours;
    /**
     * Raw list whose elements are cast to FamilyTimeFragment.HourInfo wherever they are read.
     */
    public List hourInfos = null;


    public FamilyTimePickerFragment() {
    }

    public static FamilyTimePickerFragment newInstance() {
        FamilyTimePickerFragment fragment = new FamilyTimePickerFragment();

        return fragment;
    }

    /**
     * Call this before the view is created. The list is kept as given, so every toggle changes the
     * caller's HourInfo objects. A picker made anew (a rotation) takes the same day's list from the
     * schedule page's arguments.
     */
    public void setHourInfos(List list){
        hourInfos = list;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_family_off_timepicker, container, false);
        // getArguments() must not be null here; newInstance sets no arguments, so the caller has
        // to supply a bundle holding the mode key.
        mode = getArguments().getInt(FamilyUtil.familyModeKey);
        context = getActivity();
        // Fallback for a picker built without setHourInfos. For example, with "day_index" 2, the
        // list becomes the third DayInfo's getHours() from the schedule fragment's "day_list".
        // That fragment must exist under the tag.
        if (hourInfos == null && getArguments().containsKey("day_index")) {
            Fragment schedule = getActivity().getSupportFragmentManager().findFragmentByTag("FamilyTimeFragment");
            List days = (List) schedule.getArguments().getSerializable("day_list");
            hourInfos = ((FamilyTimeFragment.DayInfo) days.get(getArguments().getInt("day_index"))).getHours();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The adapter is created before the null check below, so a missing list gives an empty
        // RecyclerView (getItemCount returns 0) and no crash.
        adapter = new HourTimeListAdapter(hourInfos);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        selectAllBox = view.findViewById(R.id.chk_select_all);
        // Starts checked and is cleared at the first disabled hour. For hours [on, off, on], the
        // loop stops at the second entry and the box shows unchecked.
        selectAllBox.setChecked(true);

        // The early return skips the select-all listener and the saved-hours read, so the box
        // stays inert when there is no list.
        if (hourInfos == null) {
            if (context != null) {
                Toast.makeText(context, R.string.updating_fail, Toast.LENGTH_SHORT).show();
            }
            ASLog.d("AiHome", "FamilyMembersScheduleTimePickerDialog onCreateView exception mHourInfo null");
            return view;
        }
        for (FamilyTimeFragment.HourInfo hourInfo: (List<FamilyTimeFragment.HourInfo>) hourInfos) {
            if (!hourInfo.enable) {
                selectAllBox.setChecked(false);
                break;
            }
        }

        selectAllBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state after the click, and that state is
                // copied to every hour before the whole list is redrawn.
                boolean checked = ((CheckBox)view).isChecked();
                for (FamilyTimeFragment.HourInfo hourInfo: (List<FamilyTimeFragment.HourInfo>) hourInfos) {
                    hourInfo.enable = checked;
                }
                adapter.notifyDataSetChanged();
            }
        });

        if (getArguments().containsKey(ParentalAddFragment.ARG_SAVED_HOURS)) {
            savedHours = (ArrayList) getArguments().getSerializable(ParentalAddFragment.ARG_SAVED_HOURS);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // toolbar comes from ToolbarFragment and is used only after super.onViewCreated.
        toolbar.setTitle(getString(R.string.edit_internet_time));
        toolbar.inflateMenu(R.menu.menu_single_done);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Only the Done item is handled, and the listener returns false for every item.
                if(id == R.id.menu_done){
                    FragmentManager fm =  getActivity().getSupportFragmentManager();
                    Fragment prev = (Fragment) fm.findFragmentByTag("FamilyTimeFragment");
                    if(prev!=null){
                        // The schedule fragment's existing arguments bundle is changed and set
                        // again, so earlier keys such as "day_list" stay in it.
                        Bundle bundle = prev.getArguments();
                        bundle.putInt(FamilyUtil.familyModeKey, mode);
                        bundle.putBoolean("back_key", true);
                        prev.setArguments(bundle);
                    }
                    navigateBack();
                }
                return false;
            }
        });

    }

    /**
     * Holds the same list object as the fragment, so row toggles and the select-all box act on one
     * shared set of HourInfo objects.
     */
    public class HourTimeListAdapter extends RecyclerView.Adapter<HourTimeListAdapter.ViewHolder> {
        private List hours = null;

        public HourTimeListAdapter(List hours) {
            this.hours = hours;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView iconView;
            public TextView titleText;
            public TextView subtitleText;
            public ImageView statusIcon;

            public View clickArea;

            public ViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.imgIcon);
                titleText = view.findViewById(R.id.title);
                subtitleText = view.findViewById(R.id.msg);
                statusIcon = view.findViewById(R.id.chk);

                clickArea = view.findViewById(R.id.click_area);

                clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the hour at the row's current adapter position and redraws only
                        // that row.
                        FamilyTimeFragment.HourInfo hourInfo = (FamilyTimeFragment.HourInfo) hours.get(getAdapterPosition());
                        hourInfo.enable = !hourInfo.enable;
                        outerAdapter().notifyItemChanged(getAdapterPosition());
                    }
                });
            }

            /**
             * Inside the ViewHolder, `this` is the holder, so this returns the enclosing adapter
             * so the holder can notify it.
             */
            final HourTimeListAdapter outerAdapter() {
                return HourTimeListAdapter.this;
            }
        }

        @Override
        public HourTimeListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.family_preference_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HourTimeListAdapter.ViewHolder viewHolder, int i) {
            FamilyTimeFragment.HourInfo hour = null;
            // An index outside 0..size-1 leaves hour null, and the row is left as it was.
            if (i >= 0 && i <= hours.size() -1) {
                hour = (FamilyTimeFragment.HourInfo) hours.get(i);
            }
            if (hour != null) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.subtitleText.setVisibility(View.GONE);

                viewHolder.titleText.setText(hour.hourInfo);

                // Each status icon carries its HourInfo as a tag.
                viewHolder.statusIcon.setTag(hour);
                // The enable state is shown only by tinting the icon, using the accent color when
                // on and the hint color when off.
                if (hour.enable) {
                    viewHolder.statusIcon.setColorFilter(getContext().getResources().getColor(R.color.default_theme_accent_color));
                } else {
                    viewHolder.statusIcon.setColorFilter(getContext().getResources().getColor(R.color.hint_color));
                }
            }
        }

        @Override
        public int getItemCount() {
            // The list may be missing; the fragment then only shows an error toast
            return hours == null ? 0 : hours.size();
        }
    }
}
