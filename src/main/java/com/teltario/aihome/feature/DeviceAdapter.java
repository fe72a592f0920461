/*
 * RecyclerView adapter that lists ASClient entries with a name line, a second text line and an
 * icon, and reports row taps through ViewHolderClickCallback. setItems must run before the list is
 * shown, since getItemCount and onBindViewHolder read items directly. Icons come from
 * getClientIcon, which maps a numeric model through DeviceIconUtils or falls back to a letter
 * drawable.
 */
package com.teltario.aihome.feature;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.DeviceIconUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * Raw list; each element is cast to ASClient when bound or tapped.
     */
    private List items;
    private ViewHolderClickCallback clickCallback;

    public interface ViewHolderClickCallback {
        void onClientClick(ASClient client);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private TextView modelText;
        private ImageView iconView;

        public ViewHolder(View itemView,
                          ViewHolderClickCallback callback) {
            super(itemView);
            nameText = itemView.findViewById(R.id.deviceName);
            modelText = itemView.findViewById(R.id.model_name);
            iconView = itemView.findViewById(R.id.icon);

            // A click listener is attached only if a callback was set before this holder was
            // created; onClick then reads the adapter's current callback.
            if (callback != null) {
                itemView.setOnClickListener(this);
            }
        }

        public void onClick(View v) {
            if(clickCallback != null) {
                // getLayoutPosition indexes items at tap time, so the list must still match what
                // is shown.
                clickCallback.onClientClick((ASClient) items.get(getLayoutPosition()));
            }
        }
    }

    /**
     * A model that parseInt rejects, null included, gives a default drawable with the first
     * character of the display name, which therefore must not be empty. A numeric model is mapped
     * by DeviceIconUtils.mapDeviceType into a type at index 0 and a color at index 1.
     */
    public static Drawable getClientIcon(Context context, ASClient client) {
        int modelNum;

        try {
            modelNum = Integer.parseInt(client.model);
        }
        catch (Exception e) {
            String displayName = ClientUtil.getClientDisplayName(context, client);
            return ImageUtils.getTextDrawable(context, R.drawable.ic_client_default, displayName.subSequence(0, 1), 0);
        }

        int[] iconResult = DeviceIconUtils.mapDeviceType(modelNum);
        int type = iconResult[0];
        int color = iconResult[1];

        // Type 0 is raised to type 1 only when the vendor string equals the value here, ignoring
        // case.
        if (type == 0 && client.vendor.equalsIgnoreCase("ASUS")) {
            type = 1;
        }

        Drawable icon = context.getResources().getDrawable(R.drawable.ic_client_default);
        return DeviceIconUtils.getDeviceDrawable(context, type, color);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ASClient client = (ASClient) items.get(position);
        // The name line shows mac, or uuid when mac is null or empty; the second line always shows
        // uuid.
        String name = client.mac;
        String model = client.uuid;

        if (name == null || name.length() <= 0) {
            holder.nameText.setText(model);
        }
        else {
            holder.nameText.setText(name);
        }

        holder.modelText.setText(model);
        holder.iconView.setImageDrawable(getClientIcon(holder.iconView.getContext(), client));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View newHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_item, parent, false);

        return new ViewHolder(newHolder, this.clickCallback);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List newItems) {
        items = newItems;
    }

    public void setClickCallback(ViewHolderClickCallback callback) {
        clickCallback = callback;
    }
}
