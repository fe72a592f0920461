/*
 * Shows the current router's notification records in a RecyclerView and sends the user's read,
 * delete and disable choices to the device. The list is filled only by the engine callback, which
 * is registered in onResume and removed in onPause. Each update copies the device's records under
 * its lock into the records list the adapter holds, then passes a separate copy to the
 * activity-scoped view model. onResume also asks the device for its records, so the list fills
 * when a later engine update arrives.
 */
package com.teltario.aihome.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.dialogBottomSheet.NotificationActionDialog;
import com.teltario.aihome.viewmodel.NotificationViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NotificationRecord;

import java.util.ArrayList;

/**
 * The notification center: the current router's notification history, newest first. A record's
 * action button opens NotificationActionDialog (delete, or disable its push topic); the edit row
 * opens it for all records (mark all read, delete all); tapping a record marks it read.
 */
public class NotificationCenterFragment extends Fragment
        implements NotificationRecordListAdapter.NotificationCenterEventListener {
    private static final String ARG_SECTION = "section";

    public interface NotificationActionCallBack {
        void onCancel();
        void onDelete();
        void onDisable();
    }

    public interface NotificationEditCallBack {
        void onCancel();
        void onMarkAllRead();
        void onDeleteAll();
    }

    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced, and
     * notifyDataSetChanged then redraws it.
     */
    private final ArrayList<NotificationRecord> records = new ArrayList<>();
    private NotificationRecordListAdapter adapter;
    private NotificationViewModel viewModel;
    private ASDevice device;

    public static NotificationCenterFragment newInstanceWithSection(String section) {
        NotificationCenterFragment fragment = new NotificationCenterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The device is read once when the view is made, so a later switch of router isn't seen
        // until the view is created again.
        device = AiHomeEngine.getInstance().currentDevice;
        // With activity scope, this view model is shared with other fragments of the same
        // activity.
        viewModel = new ViewModelProvider(requireActivity()).get(NotificationViewModel.class);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new NotificationRecordListAdapter(requireContext(), records, this);
        adapter.setEditable(true);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered only while resumed, so no update touches the adapter while
        // the page is in the background.
        AiHomeEngine.getInstance().addCallback(engineCallback);
        if (device != null) {
            device.requestNotificationRecords();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    /** Each engine update shows the router's records as they stand. */
    private final AiHomeEngine.Callback engineCallback = timestamp -> {
        // Before the view exists, or without a router, nothing is copied.
        if (device == null || adapter == null) {
            return true;
        }
        // Copying under device.lock keeps the engine from changing notificationRecords in the
        // middle of the copy.
        synchronized (device.lock) {
            records.clear();
            records.addAll(device.notificationRecords);
        }
        // The view model gets its own copy, so the next clear and addAll on records don't change
        // what it holds.
        viewModel.updateNotifications(new ArrayList<>(records));
        adapter.notifyDataSetChanged();
        return true;
    };

    @Override
    public void onActionClick(View v, NotificationRecord record, int position) {
        NotificationActionDialog dialog = NotificationActionDialog.newInstance(0, record.eventCode);
        dialog.setActionCallBack(new NotificationActionCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDelete() {
                device.deleteNotificationRecord(record);
            }

            @Override
            public void onDisable() {
                // This turns off push for the record's event code, so it affects every later event
                // with that code, not just this record.
                device.setPnsTopic(record.eventCode, false);
            }
        });
        dialog.show(getChildFragmentManager(), NotificationActionDialog.class.getSimpleName());
    }

    @Override
    public void onItemClick(View v, NotificationRecord record, int position) {
        // Only unread records ("0") are sent; tapping a record that is already read does nothing.
        if ("0".equals(record.readStatus)) {
            device.readNotificationRecord(record);
        }
    }

    @Override
    public void onEditClick() {
        NotificationActionDialog dialog = NotificationActionDialog.newInstance(1, "");
        dialog.setEditCallBack(new NotificationEditCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onMarkAllRead() {
                // A null record asks the device to act on all records at once; onDeleteAll does
                // the same.
                device.readNotificationRecord(null);
            }

            @Override
            public void onDeleteAll() {
                device.deleteNotificationRecord(null);
            }
        });
        dialog.show(getChildFragmentManager(), NotificationActionDialog.class.getSimpleName());
    }
}
