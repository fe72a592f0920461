/*
 * Shows a list of ListData entries as one-line rows with an optional blue arrow. The owner sets
 * the list with setItems and a click callback with setOnItemClickListener, and a tap reports the
 * row's adapter position. The stored list may be null, which shows as empty.
 */
package com.teltario.aihome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ListOneLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One row: a text read from a string resource when the object is built, and whether the
     * trailing arrow is shown.
     */
    public static class ListData {
        public String text;
        public boolean showIcon = false;
        public ListData(Context context, int resid) {
            text = context.getResources().getString(resid);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Every entry must be a ListData, because binding casts it. Null means no rows.
     */
    List items;
    OnItemClickListener itemClickListener;

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        if (this.items != null) {
            return this.items.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this class's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleView.setText(((ListData)this.items.get(position)).text);
        // The else branch hides the arrow again, since a recycled holder may have shown it for an
        // earlier row.
        if (((ListData)this.items.get(position)).showIcon) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(R.drawable.arrow_next_blue);
        }
        else {
            viewHolder.iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_one_line_text, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        public ViewHolder(final View itemView) {
            super(itemView);
            // The view ids come from a different module's R class than the card_one_line_text
            // layout, so the layout must use those ids.
            titleView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.title);
            iconView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the row is tapped, so one set after the rows were
                    // built still receives clicks.
                    OnItemClickListener listener = itemClickListener;
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed, and that value is passed on unchanged.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
