/*
 * A modal dialog that lists hour entries, each with a checkbox, and lets the user tick them one by
 * one or all at once before confirming. The caller hands in the list with setHourInfos and
 * registers a ButtonEventListener before the dialog is shown, because onCreateView reads
 * hourInfos. Each checkbox writes its state straight into the HourInfo objects of that same list,
 * so the caller sees the choices there without any copy step. Confirm notifies the listener and
 * then dismisses. Cancel only dismisses. A null list shows an error toast and closes the dialog at
 * once.
 */
package com.teltario.aihome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

public class FamilyMembersScheduleTimePickerDialog extends ThemeBaseDialog implements View.OnClickListener {

    /**
     * onConfirmed receives this dialog before it is dismissed, so the listener can still read the
     * public hourInfos field.
     */
    public interface ButtonEventListener {
        void onConfirmed(DialogFragment dialog);
    }

    /**
     * Binds one row to each HourInfo, in list order, and shows its label and selected flag.
     */
    public class HourTimeListAdapter extends RecyclerView.Adapter<HourTimeListAdapter.ViewHolder> {

        /**
         * Raw list whose elements are cast to FamilyMembersScheduleEditDialog.HourInfo when a row
         * is bound.
         */
        private ArrayList hourInfos;

        public HourTimeListAdapter(ArrayList arraylist) {
            hourInfos = arraylist;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ListItemHelper.OnClickListener itemClickListener = null;
            private FamilyMembersScheduleEditDialog.HourInfo hourInfo = null;
            public TextView timeText;
            public TextView hourText;
            public ImageView icon;
            public CheckBox checkBox;

            public ViewHolder(View itemView, ListItemHelper.OnClickListener listener) {
                super(itemView);

                icon = itemView.findViewById(R.id.icon);
                timeText = itemView.findViewById(R.id.time_text);
                hourText = itemView.findViewById(R.id.hour_text);
                checkBox = itemView.findViewById(R.id.checkbox);
                // The HourInfo comes from the checkbox tag that onBindViewHolder sets. A recycled
                // row therefore always writes to the entry it currently shows, not to the one it
                // was first created for.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        FamilyMembersScheduleEditDialog.HourInfo h = (FamilyMembersScheduleEditDialog.HourInfo) cb.getTag();
                        h.selected = cb.isChecked();
                    }
                });
                itemClickListener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Passes the row's current layout position to the listener that onCreateViewHolder
                // supplied.
                itemClickListener.onClick(view, getLayoutPosition());
            }

        }

        @Override
        public HourTimeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_hour_time, parent, false);
            // The listener's body is empty, so a tap on the row outside the checkbox changes no
            // selection.
            ListItemHelper.OnClickListener listener = new ListItemHelper.OnClickListener() {

                @Override
                public void onClick(View view, int position) {
                }
            };

            ViewHolder vh = new ViewHolder(v, listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(HourTimeListAdapter.ViewHolder holder, int position) {
            FamilyMembersScheduleEditDialog.HourInfo hourInfo = null;
            // Guards the cast against an out-of-range position. In that case nothing is bound and
            // the holder keeps its earlier content.
            if (position >= 0 && position <= hourInfos.size() - 1) {
                hourInfo = (FamilyMembersScheduleEditDialog.HourInfo) hourInfos.get(position);
            }

            if (hourInfo != null) {
                // The icon and hour text in the shared row layout are hidden. Only the label and
                // the checkbox are used here.
                holder.icon.setVisibility(View.GONE);
                holder.hourText.setVisibility(View.GONE);
                holder.timeText.setText(hourInfo.label);
                holder.checkBox.setChecked(hourInfo.selected);
                // setChecked does not fire the OnClickListener, so binding a row never writes back
                // into an HourInfo. Only a user tap does.
                holder.checkBox.setTag(hourInfo);
            }
        }

        @Override
        public int getItemCount() {
            return hourInfos.size();
        }

    }

    /**
     * Set by findClientGroup. It stays null when no group name matches.
     */
    private ASClientGroup clientGroup = null;
    private Context context;

    private RecyclerView.Adapter adapter = null;
    private RecyclerView recyclerView = null;
    public ArrayList hourInfos = null;
    private RecyclerView.LayoutManager layoutManager;

    private Button cancelButton;
    private Button confirmButton;
    private CheckBox selectAllCheckBox;

    private AiHomeEngine engine = AiHomeEngine.getInstance();

    private FamilyMembersScheduleTimePickerDialog.ButtonEventListener buttonEventListener;

    public void setButtonEventListener(FamilyMembersScheduleTimePickerDialog.ButtonEventListener listener) {
        buttonEventListener = listener;
    }

    public void setHourInfos(ArrayList infos) {
        hourInfos = infos;
    }

    /**
     * Scans the current device's groups in order and keeps the first whose groupName equals name
     * exactly. It clears the previous result first, so a failed lookup leaves null rather than a
     * stale group.
     */
    public void findClientGroup(String name) {

        ArrayList clientGroups = engine.currentDevice.clientGroups;

        clientGroup = null;
        for (int i = 0; i < clientGroups.size(); i++) {
            if (((ASClientGroup) clientGroups.get(i)).groupName.equals(name)) {
                clientGroup = (ASClientGroup) clientGroups.get(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The listener runs before dismiss, so it still sees this dialog and the final state of
        // hourInfos.
        if (view.equals(confirmButton)) {
            if (buttonEventListener != null) {
                buttonEventListener.onConfirmed(FamilyMembersScheduleTimePickerDialog.this);
            }
            FamilyMembersScheduleTimePickerDialog.this.dismiss();
        } else if (view.equals(cancelButton)) {
            FamilyMembersScheduleTimePickerDialog.this.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mParentView = inflater.inflate(R.layout.layout_dlg_family_members_schedule_time, container);

        Dialog dialog = getDialog();
        dialog.setTitle(R.string.family_member_schedule_title);
        // With cancelling off, the back key does not close the dialog. Only the two buttons close
        // it.
        dialog.setCancelable(false);
        context = getActivity();

        confirmButton = mParentView.findViewById(R.id.btnConnect);
        confirmButton.setOnClickListener(this);

        cancelButton = mParentView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter wraps the same list object. The adapter, the checkbox listeners and the
        // caller all share one set of HourInfo instances.
        adapter = new HourTimeListAdapter(hourInfos);

        recyclerView = mParentView.findViewById(R.id.schedule_time_hour_listview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        selectAllCheckBox = mParentView.findViewById(R.id.select_all_checkbox);
        // Starts checked and is cleared below if any entry is unselected. For example, with three
        // entries where only the second is unselected, the loop stops at the second and unticks
        // the box. An empty list leaves it ticked.
        selectAllCheckBox.setChecked(true);

        if (hourInfos == null) {
            if (context != null) {
                Toast.makeText(context, R.string.unexpected_exception, Toast.LENGTH_SHORT).show();
            }
            ASLog.d("AiHome", "FamilyMembersScheduleTimePickerDialog onCreateView exception mHourInfo null");
            // Closes the dialog straight away, because there is nothing to pick without a list.
            FamilyMembersScheduleTimePickerDialog.this.dismiss();
        } else {

            for (Object data : hourInfos) {
                if (((FamilyMembersScheduleEditDialog.HourInfo) data).selected == false) {
                    selectAllCheckBox.setChecked(false);
                    break;
                }
            }

            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected;
                    CheckBox cb = (CheckBox) v;
                    selected = cb.isChecked();
                    // Copies the box's new state into every entry. notifyDataSetChanged then
                    // rebinds the visible rows so their checkboxes match.
                    for (Object data : hourInfos) {
                        ((FamilyMembersScheduleEditDialog.HourInfo) data).selected = selected;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        return mParentView;

    }
}
