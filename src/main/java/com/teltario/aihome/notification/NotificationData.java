package com.teltario.aihome.notification;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Process-wide singleton that keeps notification entries in memory, newest first, with one
 * optional change listener.
 */
public class NotificationData {
    private static NotificationData instance;

    public static final class Entry implements Serializable {

        public String key;
        public int type;
        public String title;
        public String message;
        public long timestamp;

        public Entry(String key, int type, String title, String message, long timestamp) {
            this.key = key;
            this.type = type;
            this.title = title;
            this.message = message;
            this.timestamp = timestamp;
        }
    }

    public interface onNotificationChangeListener {
        void onChanged();
    }

    private int count;
    private Context context;
    private onNotificationChangeListener changeListener;

    /**
     * The context from the first call is kept. Contexts passed on later calls are ignored.
     */
    public static NotificationData getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationData.class) {
                if (instance == null) instance = new NotificationData(context);
            }
        }
        return instance;
    }

    private final ArrayList<Entry> entries;

    private NotificationData(Context context) {
        this.entries = new ArrayList<>();
        this.context = context;
    }

    private final Comparator<Entry> comparator = new Comparator<Entry>() {
        @Override
        public int compare(Entry e1, Entry e2) {
            return (int) (e1.timestamp - e2.timestamp);
        }
    };

    /**
     * Inserts before the first strictly older entry, so entries with equal timestamps keep arrival
     * order. For example, inserting 200 into [300, 200, 100] gives [300, 200, 200(new), 100].
     */
    public void insertEntry(Entry entry) {
        int index = 0;
        while (index < entries.size() && comparator.compare(entry, entries.get(index)) <= 0) index++;
        entries.add(index, entry);
        count = entries.size();
        if (changeListener != null) changeListener.onChanged();
    }

    public Entry findEntry(String key) {
        // Returns the first match. insertEntry itself does not reject duplicate keys.
        for (Entry e : entries) if (e.key.equals(key)) return e;
        return null;
    }

    public boolean hasEntry(String key) {
        return findEntry(key) != null;
    }

    /**
     * The listener fires even when no entry matched the key.
     */
    public void removeEntry(String key) {
        Entry e = findEntry(key);
        if (e != null) entries.remove(e);
        if (changeListener != null) changeListener.onChanged();
    }
}
