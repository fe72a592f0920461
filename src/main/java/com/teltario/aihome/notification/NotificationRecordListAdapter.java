/*
 * Feeds a RecyclerView with notification records, turning each record's event code into a
 * localized title and a message whose placeholders are filled from the record, the product
 * database and, for some codes, the current router's client list. Adapter position 0 is an edit
 * row and each later position p shows records[p-1], with a null entry drawn as a loading row. With
 * no records, a single empty-data row is shown when editable is true and nothing otherwise. Row
 * taps, action-button taps and edit-label taps are forwarded to the
 * NotificationCenterEventListener given at construction, and the records list is kept by reference
 * rather than copied.
 */
package com.teltario.aihome.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NotificationRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NotificationRecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of one record row; a tap on the whole row reports its layout position to the
     * click listener supplied by onCreateViewHolder, which converts it back to a record index.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public ImageButton actionButton;
        public TextView titleView;
        public TextView messageView;
        public TextView timeView;
        public ListItemHelper.OnClickListener clickListener;

        public ItemViewHolder(View itemView, ListItemHelper.OnClickListener clickListener) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.notification_icon);
            this.actionButton = itemView.findViewById(R.id.notification_action_btn);
            this.titleView = itemView.findViewById(R.id.notification_title);
            this.messageView = itemView.findViewById(R.id.notification_text);
            this.timeView = itemView.findViewById(R.id.notification_time);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition counts the edit row at position 0, so the listener must subtract
            // one to reach the record.
            clickListener.onClick(v, getLayoutPosition());
        }
    }

    /**
     * Row shown in place of a null entry in records.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Header row at position 0; its label's click handler is set in onBindViewHolder, not here.
     */
    private class EditViewHolder extends RecyclerView.ViewHolder {

        public TextView editLabel;

        public EditViewHolder(View itemView) {
            super(itemView);
            this.editLabel = itemView.findViewById(R.id.edit_label);
        }
    }

    /**
     * The caller's own list; null entries are allowed and render as loading rows.
     */
    private ArrayList<NotificationRecord> records;
    private Context context;
    /**
     * Only read by getItemCount while records is empty, where it decides whether the empty-data
     * row appears.
     */
    private boolean editable;

    /**
     * View type ids returned by getItemViewType and dispatched on in onCreateViewHolder; emptyType
     * is also the fallback there, so any other value gets the empty-data layout.
     */
    private final int itemType = 0;
    private final int loadingType = 1;
    private final int editType = 2;
    private final int emptyType = 3;

    /**
     * onActionClick and onItemClick receive the adapter position, which is one more than the
     * record's index in records.
     */
    interface NotificationCenterEventListener {
        void onActionClick(View v, NotificationRecord record, int position);
        void onItemClick(View v, NotificationRecord record, int position);
        void onEditClick();
    }

    private NotificationCenterEventListener listener;

    public NotificationRecordListAdapter(Context context, ArrayList<NotificationRecord> records, NotificationCenterEventListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
        // Starts non-editable, so an empty list shows no rows until setEditable(true) is called.
        this.editable = false;
    }

    /**
     * Builds the label from a millisecond timestamp: the localized today text plus the time for
     * the current day, the yesterday text plus the time for the previous day, otherwise
     * year/month/day with no time. Timestamps before year 2022, including 0, give an empty label.
     */
    private String formatDateLabel(long timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Calendar calendarTimestamp = Calendar.getInstance();
        calendarTimestamp.setTimeInMillis(timestamp);
        if (calendarTimestamp.get(Calendar.YEAR) < 2022) return "";
        // Day-of-year is compared together with the year because the same day number recurs every
        // year.
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.YEAR) == calendarTimestamp.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == calendarTimestamp.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.single_notification__detail__today) + ", " + formatTime(timestamp);
        }
        // Calendar.add carries across the year boundary, so on the first day of a year this
        // compares against the last day of the previous year.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (today.get(Calendar.YEAR) == calendarTimestamp.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == calendarTimestamp.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.yesterday) + ", " + formatTime(timestamp);
        }
        return dateFormat.format(calendarTimestamp.getTime());
    }

    /**
     * Uses the 12-hour clock with the locale's AM/PM marker first, e.g. 14:05 prints as PM 02:05
     * in an English locale.
     */
    private String formatTime(long timestamp) {
        DateFormat timeFormat = new SimpleDateFormat("a hh:mm", Locale.getDefault());
        Calendar calendarTimestamp = Calendar.getInstance();
        calendarTimestamp.setTimeInMillis(timestamp);
        return timeFormat.format(calendarTimestamp.getTime());
    }

    /**
     * Maps an event code to a title string; matching ignores case, so codes containing letters
     * match in either case, and unknown codes give an empty title. The same codes are handled in
     * buildMessage and listed by NotificationUtil.getEnabledEventCodes.
     */
    private String getTitle(String eventCode) {
        if (eventCode.equalsIgnoreCase("10010")) {
            return context.getString(R.string.push_notification_title_router_protect_disabled);
        }
        else if (eventCode.equalsIgnoreCase("10011")) {
            return context.getString(R.string.push_notification_title_router_protect_enabled);
        }
        else if (eventCode.equalsIgnoreCase("1001F")) {
            return context.getString(R.string.notification__router_protect_auto_region_title);
        }
        else if (eventCode.equalsIgnoreCase("30010")) {
            return context.getString(R.string.notification__device_web_history_disabled_title);
        }
        else if (eventCode.equalsIgnoreCase("60006")) {
            return context.getString(R.string.notification__device_ai_protection_enabled_title);
        }
        else if (eventCode.equalsIgnoreCase("80001")) {
            return context.getString(R.string.notification__device_parental_expired_title);
        }
        else if (eventCode.equalsIgnoreCase("10026")) {
            return context.getString(R.string.push_notification_title_internet_connection_up);
        }
        else if (eventCode.equalsIgnoreCase("10027")) {
            return context.getString(R.string.push_notification_title_internet_connection_down);
        }
        else if (eventCode.equalsIgnoreCase("10029")) {
            return context.getString(R.string.notification_center__title_test);
        }
        else if (eventCode.equalsIgnoreCase("30008")) {
            return context.getString(R.string.notification__device_web_history_enabled_title);
        }
        else if (eventCode.equalsIgnoreCase("2000A")) {
            return context.getString(R.string.notification__usb_cache_binding_title);
        }
        else if (eventCode.equalsIgnoreCase("20008")) {
            return context.getString(R.string.notification__usb_appdata_maybe_broken_title);
        }
        else if (eventCode.equalsIgnoreCase("20009")) {
            return context.getString(R.string.notification__usb_disk_io_invalid_title);
        }
        else if (eventCode.equalsIgnoreCase(NotificationUtil.eventCodeDefault)) {
            return context.getString(R.string.notification_mac_filter_title);
        }
        return "";
    }

    /**
     * Fills the template for the event code with plain String.replace on placeholders of the form
     * %1$@, not String.format, so a placeholder absent from a translation is simply skipped and
     * one left unreplaced stays in the text. Product names come from
     * ASProductDatabase.getDisplayName with its second argument as fallback; unknown codes give an
     * empty message.
     */
    private String buildMessage(String eventCode, NotificationRecord record) {
        if (eventCode.equalsIgnoreCase("10010")) {
            return context.getString(R.string.push_notification_content_router_protect_disabled)
                    .replace("%1$@", record.deviceName)
                    .replace("%2$@", record.deviceMac)
                    .replace("%3$@", ASProductDatabase.getDisplayName(record.productId, ""));
        }
        else if (eventCode.equalsIgnoreCase("10011")) {
            return context.getString(R.string.push_notification_content_router_protect_enabled)
                    .replace("%1$@", record.deviceName)
                    .replace("%2$@", record.deviceMac)
                    .replace("%3$@", ASProductDatabase.getDisplayName(record.productId, ""));
        }
        else if (eventCode.equalsIgnoreCase("1001F")) {
            return context.getString(R.string.notification__router_protect_auto_region_content)
                    .replace("%@", ASProductDatabase.getDisplayName(record.productId, ""));
        }
        else if (eventCode.equalsIgnoreCase("30010")) {
            if (record.deviceName.isEmpty()) { // no name in the record: look it up among the router's clients
                String deviceName = findDeviceName(eventCode, record);

                // When the MAC is not in the client list either, the whole message becomes the
                // deleted-device text instead of a filled template.
                if (deviceName.isEmpty()) {
                    return context.getString(R.string.deleted_device);
                } else {
                    return context.getString(R.string.notification__device_web_history_disabled_content)
                            .replace("%1$@", deviceName);
                }
            } else {
                return context.getString(R.string.notification__device_web_history_disabled_content)
                        .replace("%1$@", record.deviceName);
            }
        }
        else if (eventCode.equalsIgnoreCase("60006")) {
            return context.getString(R.string.notification__device_ai_protection_enabled_content)
                    .replace("%@", ASProductDatabase.getDisplayName(record.productId, ""));
        }
        else if (eventCode.equalsIgnoreCase("80001")) {
            // Only placeholders 2 and 4 are filled here; the target product falls back to
            // record.targetDefaultName when the database gives no display name.
            return context.getString(R.string.notification__device_parental_expired_content)
                    .replace("%2$@", ASProductDatabase.getDisplayName(record.sourceProductId, ""))
                    .replace("%4$@", ASProductDatabase.getDisplayName(record.targetProductId, record.targetDefaultName));
        }
        else if (eventCode.equalsIgnoreCase("10026")) {
            // A non-empty connection reason is first looked up as a string resource so it can
            // appear localized; an empty one is inserted as is.
            String message = context.getString(R.string.push_notification_content_internet_connection_up)
                    .replace("%1$@", ASProductDatabase.getDisplayName(record.productId, ""))
                    .replace("%2$@", record.connectionName)
                    .replace("%4$@", record.connectionReason.isEmpty() ? record.connectionReason : resolveResourceString(record.connectionReason));
            // With no reason, drops the parentheses left around the empty placeholder, e.g. a
            // template ending in " (%4$@)" first becomes " ()" and then disappears; the spaced
            // form is removed first so no trailing space remains.
            if (record.connectionReason.isEmpty()) {
                message = message.replace(" ()", "").replace("()", "");
            }
            return message;
        }
        else if (eventCode.equalsIgnoreCase("10027")) {
            String message = context.getString(R.string.push_notification_content_internet_connection_down)
                    .replace("%1$@", ASProductDatabase.getDisplayName(record.productId, ""))
                    .replace("%2$@", record.connectionName)
                    .replace("%4$@", record.connectionReason.isEmpty() ? record.connectionReason : resolveResourceString(record.connectionReason));
            // Same parenthesis cleanup as for code 10026.
            if (record.connectionReason.isEmpty()) {
                message = message.replace(" ()", "").replace("()", "");
            }
            return message;
        }
        else if (eventCode.equalsIgnoreCase("10029")) {
            return context.getString(R.string.notification_center__content_test)
                    .replace("%1$@", ASProductDatabase.getDisplayName(record.productId, ""))
                    .replace("%2$@", record.deviceMac);
        }
        else if (eventCode.equalsIgnoreCase("30008")) {
            if (record.deviceName.isEmpty()) { // no name in the record: look it up among the router's clients
                String deviceName = findDeviceName(eventCode, record);

                // Unlike 30010, a device missing from the client list still gets the filled
                // template, using the this-device text as its name and keeping the MAC.
                if (deviceName.isEmpty()) {
                    return context.getString(R.string.notification__device_web_history_enabled_content)
                            .replace("%1$@", context.getString(R.string.this_device))
                            .replace("%2$@", record.deviceMac);
                } else {
                    return context.getString(R.string.notification__device_web_history_enabled_content)
                            .replace("%1$@", deviceName)
                            .replace("%2$@", record.deviceMac);
                }
            } else {
                return context.getString(R.string.notification__device_web_history_enabled_content)
                        .replace("%1$@", record.deviceName)
                        .replace("%2$@", record.deviceMac);
            }
        }
        else if (eventCode.equalsIgnoreCase("2000A")) {
            // An empty device name falls back to the this-device text.
            return context.getString(R.string.notification__usb_cache_binding_content)
                    .replace("%1$@", record.deviceName.isEmpty() ? context.getString(R.string.this_device) : record.deviceName)
                    .replace("%2$@", record.diskName)
                    .replace("%3$@", ASProductDatabase.getDisplayName(record.productId, ""));
        }
        else if (eventCode.equalsIgnoreCase("20008")) {
            return context.getString(R.string.notification__usb_appdata_maybe_broken_content)
                    .replace("%2$@", record.diskName)
                    .replace("%3$@", ASProductDatabase.getDisplayName(record.productId, ""));
        }
        else if (eventCode.equalsIgnoreCase("20009")) {
            return context.getString(R.string.notification__usb_disk_io_invalid_content)
                    .replace("%2$@", record.diskName)
                    .replace("%3$@", ASProductDatabase.getDisplayName(record.productId, ""));
        }
        else if (eventCode.equalsIgnoreCase(NotificationUtil.eventCodeDefault)) {
            return context.getString(R.string.notification_mac_filter_content);
        }
        return "";
    }

    /**
     * Returns the ip of the first client in the current device's client list whose uuid equals the
     * record's MAC, or an empty string when none matches or the code is neither 30010 nor 30008.
     * It reads AiHomeEngine's currentDevice at bind time, so the result follows whichever router
     * is selected then.
     */
    private String findDeviceName(String eventCode, NotificationRecord record) {
        if (eventCode.equalsIgnoreCase("30010") || eventCode.equalsIgnoreCase("30008")) {
            String deviceMac = record.deviceMac;
            for (ASClient c : AiHomeEngine.getInstance().currentDevice.clientList) {
                if (c.uuid.equals(deviceMac)) return c.ip;
            }
        }
        return "";
    }

    /**
     * Turns free text into a resource name by lower-casing and replacing spaces and hyphens with
     * underscores, e.g. "Link Down" becomes link_down, then looks it up among the app's string
     * resources; getIdentifier returns 0 when there is none, and the original text is returned
     * unchanged.
     */
    private String resolveResourceString(String stringResName) {
        String stringResourceName = stringResName.toLowerCase().replace(" ", "_").replace("-", "_");
        String packageName = context.getPackageName();
        int resourceID = context.getResources().getIdentifier(stringResourceName, "string", packageName);
        if (resourceID == 0) return stringResName;
        return context.getResources().getString(resourceID);
    }

    @Override
    public int getItemCount() {
        // One extra row for the edit header when records exist; an empty list shows a single
        // empty-data row only in edit mode.
        if (records.isEmpty()) return editable ? 1 : 0;
        return records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to emptyType while the list is empty, which covers the single row
        // getItemCount allows.
        if (records.isEmpty()) return emptyType;
        if (position == 0) return editType;
        int recordPosition = position - 1;
        // A null entry stands in the list as a loading row.
        if (records.get(recordPosition) == null) return loadingType;
        return itemType;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // Shift by one for the edit row at position 0.
            int recordPosition = position - 1;
            NotificationRecord record = records.get(recordPosition);
            if (record != null) {
                // The icon is shown only when readStatus is "0", compared ignoring case.
                itemViewHolder.icon.setVisibility(record.readStatus.equalsIgnoreCase("0") ? View.VISIBLE : View.GONE);
                itemViewHolder.titleView.setText(getTitle(record.eventCode));
                itemViewHolder.messageView.setText(buildMessage(record.eventCode, record));
                // record.time holds seconds; the 1000L literal makes the multiplication run in
                // long arithmetic, e.g. 5 becomes 5000 ms.
                String dateLabel = formatDateLabel(record.time * 1000L);
                itemViewHolder.timeView.setText(dateLabel);
                // A new listener is set on every bind, replacing the one left by whatever record
                // this holder showed before; it passes the position as it was at bind time.
                itemViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onActionClick(v, record, position);
                    }
                });
            }
        }
        else if (viewHolder instanceof EditViewHolder) {
            EditViewHolder editViewHolder = (EditViewHolder) viewHolder;
            // Edit-label clicks carry no record or position.
            editViewHolder.editLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditClick();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_row_item, parent, false);
            // Resolves the record at tap time from the layout position, shifting by one for the
            // edit row, and ignores taps on a null entry.
            return new ItemViewHolder(view, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    int recordPosition = position - 1;
                    NotificationRecord record = records.get(recordPosition);
                    if (record != null) {
                        listener.onItemClick(view, record, position);
                    }
                }
            });
        }
        else if (viewType == editType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_edit_row, parent, false);
            return new EditViewHolder(view);
        }
        else if (viewType == loadingType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_row_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // Fallback for emptyType and any unknown type: an anonymous holder that onBindViewHolder
        // leaves untouched.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row_empty_data, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }
}
