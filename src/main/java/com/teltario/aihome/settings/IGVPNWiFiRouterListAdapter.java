/*
 * Shows one row per client model from a caller-supplied list, with a name and a product icon
 * looked up from the model's extended info. A mode value decides whether rows show a checkbox, and
 * the checkbox state is read from a SparseBooleanArray keyed by adapter position, which the caller
 * owns and the adapter only reads. Row taps go to a single registered listener as the row's
 * current layout position. Calling setMode redraws every row, since visibility is decided at bind
 * time.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.model.VPNWiFiClientModel;
import com.teltario.engine.ASProductDatabase;

import java.util.List;

public class IGVPNWiFiRouterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements are cast to VPNWiFiClientModel when bound, so any other element type throws
     * ClassCastException. The reference is kept as passed, so changes the caller makes show only
     * after a notify call.
     */
    private List clients;
    private OnItemClickListener itemClickListener;
    private int mode;
    /**
     * Positions with no entry count as unchecked. Changes to this map need a notify call before
     * they show.
     */
    private SparseBooleanArray selectedItems;


    public IGVPNWiFiRouterListAdapter(List list, SparseBooleanArray items) {
        clients = list;
        mode = IGVPNWiFiRouterListFragment.MODE_NORMAL;
        selectedItems = items;
    }


    /**
     * Bound rows keep their old checkbox visibility until rebound, so the full refresh is what
     * makes a mode switch show at once.
     */
    public void setMode(int newMode) {
        mode = newMode;
        notifyDataSetChanged();
    }


    /**
     * Only one listener is held: a later call replaces it, and null turns tap reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        return clients.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClientItemViewHolder) {
            VPNWiFiClientModel model = (VPNWiFiClientModel) clients.get(position);

            String nameSrc = model.getName();
            // extinfo has the form "model name>edition"
            String modelSrc = model.getExtinfo();
            String modelName = "", edition = "";
            // For example "RT-X>pro" gives model "RT-X" and edition "pro", "RT-X" gives the model
            // only, and parts after the second are ignored. split drops trailing empty parts, so
            // "RT-X>" also has length 1.
            String[] parses = modelSrc.split(">");
            if (parses.length == 1) {
                modelName = parses[0];
            }
            else if (parses.length >= 2) {
                modelName = parses[0];
                edition = parses[1];
            }

            // A client with no name gets a numbered placeholder label and the default icon,
            // without a database lookup.
            if (nameSrc.isEmpty()) {
                ((ClientItemViewHolder) holder).nameText.setText("WireGuard Client Name #" + model.getIndex());
                ((ClientItemViewHolder) holder).icon.setImageResource(R.drawable.asus_product_wireguard);
            } else {
                ((ClientItemViewHolder) holder).nameText.setText(nameSrc);

                // The icon is looked up by model name and edition. A null result falls back to the
                // same default drawable used for unnamed clients.
                Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(holder.itemView.getContext().getApplicationContext(), modelName, "", edition);
                if (bitmap != null) {
                    ((ClientItemViewHolder) holder).icon.setImageBitmap(bitmap);
                } else {
                    ((ClientItemViewHolder) holder).icon.setImageResource(R.drawable.asus_product_wireguard);
                }
            }

            // Holders are recycled, so the checkbox visibility and its checked state must be set
            // on every bind, or a row would keep a previous row's state.
            if (mode == IGVPNWiFiRouterListFragment.MODE_NORMAL) {
                ((ClientItemViewHolder) holder).checkBox.setVisibility(View.GONE);
            }
            else {
                ((ClientItemViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((ClientItemViewHolder) holder).checkBox.setCheck(selectedItems.get(position, false));
            }

            ((ClientItemViewHolder) holder).infoGroup.setVisibility(View.GONE);
            ((ClientItemViewHolder) holder).extInfoText.setVisibility(View.GONE);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches row views itself.
        View view = inflater.inflate(R.layout.item_vpnwifi_client, parent, false);
        return new ClientItemViewHolder(view);
    }


    public class ClientItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;
        private TextView extInfoText;
        private TextView extraText;
        private ViewGroup container;
        private Group infoGroup;
        private Group statusGroup;
        private ImageView statusIcon;
        private SelectedItemCheckBox checkBox;
        private TextView indexText;
        private TextView subText;

        public ClientItemViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);

            icon = itemView.findViewById(R.id.icon);

            nameText = itemView.findViewById(R.id.name);

            extInfoText = itemView.findViewById(R.id.extinfo);

            infoGroup = itemView.findViewById(R.id.info_group);

            statusGroup = itemView.findViewById(R.id.status_group);

            statusIcon = itemView.findViewById(R.id.status_icon);

            checkBox = itemView.findViewById(R.id.checkbox);

            indexText = itemView.findViewById(R.id.index_text);
            subText = itemView.findViewById(R.id.subtext);
            extraText = itemView.findViewById(R.id.extra_text);

            // The listener field and getLayoutPosition are read at tap time. A recycled row
            // therefore reports its current position, and a listener set later also reaches rows
            // created earlier.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // This can be RecyclerView.NO_POSITION (-1) if the row is tapped while its
                        // layout position is unknown.
                        itemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }

    }


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
