/*
 * Shows a dialog that lists the clients of the engine's current device and lets the user toggle
 * them by tapping rows. The Next button is enabled only while at least one row is selected.
 * onCreate builds the ListItem list, and onCreateView passes that same LinkedList to the adapter,
 * so selection flags flipped by row taps are exactly what the Next handler later reads. Next
 * gathers the selected clients into an ASClientGroup and opens FamilyMembersScheduleEditDialog.
 * When that dialog reports done, this one forwards onDone to its own Callback, if one was set, and
 * dismisses itself.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class AddTimeScheduleDialog extends ThemeBaseDialog {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Fired once the follow-up edit dialog finishes, just before this dialog dismisses itself.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * Links a ViewHolder's row tap to the adapter's listener, passing the tapped row's layout
     * position.
     */
    interface ViewHolderClickCallback {
        void onItemClick(View clickedView, int clickedPosition);
    }

    /**
     * Pairs a client with its toggle state; onBindViewHolder reads selected to choose the icon,
     * and the Next handler reads it to build the group.
     */
    static class ListItem {
        public ASClient client;
        public boolean selected;
    }

    private Callback callback = null;
    private int sectionNumber;

    private Context activityContext = null;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private Handler handler = null;
    private RecyclerView recyclerView = null;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private Button cancelButton = null;
    private Button nextButton = null;
    /**
     * Holds ListItem objects; the adapter keeps a reference to this same instance rather than a
     * copy, so changes made through either are seen by both.
     */
    private LinkedList listItems = null;


    /**
     * Stores sectionNumber in the fragment arguments, which onCreate reads back.
     */
    public static AddTimeScheduleDialog newInstance(int sectionNumber) {

        AddTimeScheduleDialog dialog = new AddTimeScheduleDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        dialog.setArguments(args);

        return dialog;
    }

    public void setCallback( Callback callback ) {
        this.callback = callback;
    }

    // Core

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are read without a null check, so the dialog relies on being created through
        // newInstance.
        this.sectionNumber = args.getInt(ARG_SECTION_NUMBER);

        this.activityContext = getActivity();
        this.engine = AiHomeEngine.getInstance();
        // The device is captured once, so the list reflects its clientList at creation and is not
        // refreshed afterwards.
        this.device = this.engine.currentDevice;
        this.handler = new Handler();

        // Initialize list items, skipping clients whose service name is "1"
        this.listItems = new LinkedList();
        ArrayList clients = this.device.clientList;
        for (Object object : clients) {
            ASClient client = (ASClient) object;
            // equals is called on serviceName itself, so every client is expected to have a
            // non-null serviceName.
            if (!client.serviceName.equals("1")) {
                ListItem listItem = new ListItem();
                listItem.client = client;
                listItem.selected = false;
                // offer appends at the tail, keeping clientList order, and that order determines
                // the adapter positions.
                this.listItems.offer(listItem);
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(2131558626, container, false);
        // Removes the dialog title bar so only the inflated layout's own title view shows.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(2132019317);

        // Set up a RecyclerView with a LinearLayoutManager and a Adapter.
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new AddTimeScheduleAdapter(this.listItems);
        this.recyclerView.setAdapter(this.adapter);

        this.cancelButton = rootView.findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.nextButton = rootView.findViewById(R.id.nextButton);
        // Starts disabled because every item begins unselected; the adapter's click listener turns
        // it on once a row is selected.
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create a group with devices selected
                ASClientGroup group = new ASClientGroup();

                // Walks the list in display order, so the group's items keep the same order as the
                // rows.
                for (Object object : listItems) {
                    ListItem listItem = (ListItem) object;
                    if (listItem.selected)
                        group.items.add(listItem.client);
                }

                // Open the Family Members - Schedule - Edit Dialog
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Any fragment tagged "dialog" is removed in the same transaction that shows the
                // new one, and addToBackStack lets Back undo the whole transaction.
                Fragment previousFragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (previousFragment != null) {
                    fragmentTransaction.remove(previousFragment);
                }
                fragmentTransaction.addToBackStack(null);

                FamilyMembersScheduleEditDialog dialog = new FamilyMembersScheduleEditDialog();
                dialog.setForceEnable(true);
                dialog.setClientGroup(group);
                dialog.setCallback(new FamilyMembersScheduleEditDialog.Callback() {
                    @Override
                    public void onDone() {
                        // The callback is optional; without one, finishing the edit dialog only
                        // dismisses this dialog.
                        if ( callback != null )
                            callback.onDone();
                        dismiss();
                    }
                });

                dialog.show(fragmentTransaction, "dialog");
            }
        });

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    // Inner classes

    class AddTimeScheduleAdapter extends RecyclerView.Adapter<AddTimeScheduleAdapter.ViewHolder> {

        private LinkedList items = null;

        public AddTimeScheduleAdapter(LinkedList items) {
            this.items = items;
        }

        public int getItemCount() {
            return this.items.size();
        }

        class ViewHolderClickedListener implements ViewHolderClickCallback {
            public void onItemClick(View clickedView, int clickedPosition) {
                ListItem item = (ListItem) items.get(clickedPosition);

                if (item.selected)
                    item.selected = false;
                else
                    item.selected = true;
                // Rebinds only the tapped row, so its icon switches between the layered selected
                // image and the initials image.
                AddTimeScheduleAdapter.this.notifyItemChanged(clickedPosition);

                // Check if at least one device is selected
                for (Object object : items) {
                    item = (ListItem) object;
                    // The button is disabled on each pass and re-enabled at the first selected
                    // item, which ends the loop. With items [unselected, selected], pass one
                    // disables it and pass two enables it and breaks. If nothing is selected, the
                    // last pass leaves it disabled.
                    nextButton.setEnabled(false);
                    if (item.selected) {
                        nextButton.setEnabled(true);
                        break;
                    }
                }
            }
        }

        @Override
        public AddTimeScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(2131558456, parent, false);
            return new AddTimeScheduleAdapter.ViewHolder(view, new ViewHolderClickedListener());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListItem item = (ListItem) items.get(position);
            ASClient client = item.client;

            String name = client.mac;
            String uuid = client.uuid;
            // The label is the client's mac when non-empty, otherwise its uuid. With mac "" and
            // uuid "abc", the label shows "abc".
            holder.name.setText((name != null && name.length() > 0) ? name : uuid);
            holder.info.setText(item.client.deviceName);

            Drawable icon = null;
            if ( item.selected ) {

                icon = ImageUtils.getLayeredDrawable(
                        activityContext,
                        2131232549,
                        2131232172
                );

            } else {

                // Initials come from the first character of mac, otherwise from the first
                // character of uuid, otherwise they stay empty. A mac of "AA:01" gives "A".
                String initials = "";
                if ( name != null && name.length() > 0 )
                    initials = (String) ((String) name).subSequence(0, 1);
                if ( initials.length() == 0 && uuid != null && uuid.length() > 0 )
                    initials = (String) ((String) uuid).subSequence(0, 1);

                icon = ImageUtils.getTextDrawable(
                        activityContext,
                        2131232543,
                        initials,
                        0
                );

            }

            holder.icon.setImageDrawable(icon);

        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView name;
            private TextView info;
            private ViewHolderClickCallback callback;

            public ViewHolder(View itemView, ViewHolderClickCallback callback) {
                super(itemView);

                this.icon = itemView.findViewById(R.id.iconView);
                this.name = itemView.findViewById(R.id.nameView);
                this.info = itemView.findViewById(R.id.info);

                this.callback = callback;
                itemView.setOnClickListener(this);
            }

            public void onClick(View view) {

                // The layout position indexes straight into items, which matches because the
                // adapter shows the list unfiltered and in order.
                this.callback.onItemClick(view, getLayoutPosition());

            }

        }

    }

}
