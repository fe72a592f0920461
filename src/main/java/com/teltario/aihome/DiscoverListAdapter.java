/*
 * Lists ASDevice entries. Each row shows a display name looked up from model and edition, the MAC
 * address and, when one loads, a model icon. The adapter keeps the caller's list by reference and
 * reads its size and items on demand. Taps on a row are forwarded as the row's layout position to
 * an optional OnItemClickListener.
 */
package com.teltario.aihome;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;

import java.util.List;

public class DiscoverListAdapter extends RecyclerView.Adapter<DiscoverListAdapter.ViewHolder> {

    private List devices;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public DiscoverListAdapter(List devices) {
        this.devices = devices;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView subtitleText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(2131362719);
            this.nameText = itemView.findViewById(2131362740);
            this.subtitleText = itemView.findViewById(2131362723);

            // The listener is read at click time, so one set after the holders exist still
            // receives clicks.
            itemView.setOnClickListener( v -> {
                if (DiscoverListAdapter.this.itemClickListener != null) {
                    DiscoverListAdapter.this.itemClickListener.onItemClick(getLayoutPosition());
                }
            });

        }
    }

    public void onBindViewHolder(DiscoverListAdapter.ViewHolder holder, int position) {
        ASDevice device = (ASDevice) devices.get(position);
        String deviceName = ASProductDatabase.getDisplayName(device.modelName, device.edition);
        holder.nameText.setText(deviceName);

        holder.subtitleText.setText(device.macAddress);

        // An empty model name skips the icon lookup, and when no bitmap is found the icon view is
        // left as it was.
        if(device.modelName.length() > 0) {
            Bitmap bitmap = ASProductDatabase.getInstance().loadIcon(holder.itemView.getContext().getApplicationContext(), device.modelName);
            if (bitmap != null)
                holder.icon.setImageBitmap(bitmap);
        }

    }

    public DiscoverListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(2131559180, parent, false);
        return new DiscoverListAdapter.ViewHolder(v);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getItemCount() {
        return this.devices.size();
    }

}
