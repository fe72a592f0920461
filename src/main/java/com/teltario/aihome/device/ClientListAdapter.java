/*
 * Shows a list of ASClient entries in a RecyclerView, one inflated row per client with name, MAC
 * text, icon and badge. The adapter keeps the list it was given, and row clicks go to an optional
 * listener as the row's layout position.
 */
package com.teltario.aihome.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;

import java.util.List;

public class ClientListAdapter extends RecyclerView.Adapter<ClientListAdapter.ViewHolder> {
    private List items;
    private OnItemClickListener listener;
    /**
     * Only the value 2 changes binding, by setting a fixed badge image.
     */
    private int viewMode;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView badgeView;
        private ImageView iconView;
        private TextView macView;
        private TextView nameView;

        public ViewHolder(View view) {
            super(view);
            this.iconView = view.findViewById(2131362498);
            this.badgeView = view.findViewById(2131363170);
            this.nameView = view.findViewById(2131362502);
            this.macView = view.findViewById(2131362500);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // The listener is read at click time, so setListener works whether it is
                    // called before or after rows exist. With no listener, clicks do nothing.
                    if (ClientListAdapter.this.listener != null) {
                        // getLayoutPosition gives where the row currently sits in the layout,
                        // which can differ from its adapter position while updates are pending.
                        ClientListAdapter.this.listener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public ClientListAdapter(List list, int i) {
        this.items = list;
        this.viewMode = i;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Each item is cast to ASClient, so a list holding any other type fails here.
        ASClient client = (ASClient) this.items.get(i);
        viewHolder.nameView.setText(ClientUtil.getClientDisplayName(viewHolder.itemView.getContext(), client));
        viewHolder.macView.setText(client.mac);
        ImageUtils.loadClientIcon(viewHolder.itemView.getContext(), viewHolder.iconView, client);
        // In mode 2 the badge gets a fixed image with any color filter removed; in other modes the
        // badge is left as it is.
        if (this.viewMode == 2) {
            viewHolder.badgeView.setImageResource(2131231463);
            viewHolder.badgeView.setColorFilter(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131559174, viewGroup, false));
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
