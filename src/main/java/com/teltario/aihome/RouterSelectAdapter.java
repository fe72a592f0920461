/*
 * Binds a list of ASDevice objects to rows showing an icon, a name, a room label and a check box.
 * The selection array is passed in by the caller and is only read here, so the caller updates it
 * and refreshes the adapter. Row clicks are passed to an optional listener as a layout position.
 */
package com.teltario.aihome;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;

import java.util.List;

public class RouterSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List items;
    /**
     * Keyed by row position. Rows missing from it show as unchecked.
     */
    private final SparseBooleanArray selectedItems;

    // interface for a callback
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // listener member variable
    private OnItemClickListener listener;

    // allows clicks events to be caught
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView infoView;
        private final ImageView iconView;
        private final SelectedItemCheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            infoView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.info);
            iconView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);
            checkBox = itemView.findViewById(R.id.state);
            // The listener is read when a click happens, not when the holder is built, so setting
            // it after the rows exist still takes effect.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }

    }

    public RouterSelectAdapter(List items, SparseBooleanArray selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ASDevice item = (ASDevice) items.get(i);

        // Only this adapter's own ViewHolder type is bound; any other holder is left untouched.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // The loaded icon is cached on the device object, so it is loaded at most once per
            // object while loading succeeds. A null result is tried again on every bind.
            if (item.iconBitmap == null) {
                item.iconBitmap = ASProductDatabase.getInstance()
                        .loadIconWithEdition(holder.itemView.getContext().getApplicationContext(), item.modelName, item.productCode, item.edition);
            }

            if (item.iconBitmap != null) {
                viewHolder.iconView.setImageBitmap(item.iconBitmap);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.img_none);
            }

            String displayName;
            // A custom name is shown only if it is non-empty and differs, ignoring case, from the
            // model name. For example, "Office" on model "X1" shows "Office", while "x1" or ""
            // shows the database display name.
            if (!item.deviceName.isEmpty() && !item.deviceName.equalsIgnoreCase(item.modelName)) {
                displayName = item.deviceName;
            } else {
                displayName = ASProductDatabase.getDisplayName(item.modelName, item.edition);
            }
            viewHolder.nameView.setText(displayName);
            viewHolder.infoView.setText(LocationUtils.getRoomDisplayName(holder.itemView.getContext(), item.location));
            viewHolder.checkBox.setCheck(selectedItems.get(i, false));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewgroup_router_select_item, viewGroup, false));
    }
}
