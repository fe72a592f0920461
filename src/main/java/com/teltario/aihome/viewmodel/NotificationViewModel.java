/*
 * Holds the notification list and derives whether every record has been read, keeping both in
 * LiveData that is updated with setValue and so must be updated on the main thread.
 */
package com.teltario.aihome.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.NotificationRecord;

import java.util.List;

public class NotificationViewModel extends ViewModel {

    private final MutableLiveData<Boolean> allRead = new MutableLiveData<>(true);
    private final MutableLiveData<List<NotificationRecord>> notificationRecords = new MutableLiveData<>();

    // A record whose read status is "0" is unread
    private void updateAllReadState(List<NotificationRecord> l) {
        boolean allRead = true;
        for (NotificationRecord r : l) {
            // Stops at the first unread record, and an empty list leaves allRead true; for
            // example, statuses "1","0" give false.
            if ("0".equalsIgnoreCase(r.readStatus)) {
                allRead = false;
                break;
            }
        }
        this.allRead.setValue(allRead);
    }

    public void updateNotifications(List<NotificationRecord> l) {
        notificationRecords.setValue(l);
        updateAllReadState(l);
    }

    public LiveData<Boolean> getAllRead() {
        return allRead;
    }
}
