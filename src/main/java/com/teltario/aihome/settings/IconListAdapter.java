package com.teltario.aihome.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valvibex.aiwizardlibrary.R;

import java.util.List;

/**
 * Shows ListData rows with a title, an optional subtitle and an optional icon.
 */
public class IconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ListData {

        public String title;                    // primary text
        public Bitmap icon;                     // bitmap icon
        public int iconRes;                     // resource icon
        public String subtitle;                 // secondary text
        public boolean visible;                 // whether the icon is shown


        /**
         * This constructor leaves visible false and subtitle null, so the row shows only its
         * title.
         */
        public ListData(String title) {
            this.title = title;
        }


        public ListData(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
            subtitle = null;
            icon = null;
            visible = true;
        }
    }


    List items;
    /**
     * Zero skips the tint step in onBindViewHolder.
     */
    int tintColor = 0;
    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * No notify call happens here, so the caller must refresh the adapter after replacing the
     * list.
     */
    public void setItems(List items) {
        this.items = items;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null ? items.size() : 0);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleText.setText(((ListData) items.get(position)).title);
        viewHolder.subtitleText.setText(((ListData) items.get(position)).subtitle);

        if (((ListData) items.get(position)).visible) {
            viewHolder.iconView.setVisibility(View.VISIBLE);

            // The resource icon wins over the bitmap. If neither is set, the holder keeps its
            // previous image.
            if (((ListData) items.get(position)).iconRes != 0) {
                viewHolder.iconView.setImageResource(((ListData) items.get(position)).iconRes);
            }
            else if (((ListData) items.get(position)).icon != null) {
                viewHolder.iconView.setImageBitmap(((ListData) items.get(position)).icon);
            }

            if (tintColor != 0) {
                viewHolder.iconView.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), tintColor));
            }
        }
        else {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        // A null subtitle hides the subtitle view.
        if (((ListData) items.get(position)).subtitle == null) {
            viewHolder.subtitleText.setVisibility(View.GONE);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(com.teltario.aihome.R.layout.item_list_igwifi_primary_only, parent, false);

        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private ImageView iconView;
        private TextView subtitleText;

        public ViewHolder(View view) {
            super(view);

            titleText = view.findViewById(com.teltario.aihome.R.id.title_text);
            subtitleText = view.findViewById(com.teltario.aihome.R.id.subtitle_text);
            // The icon id comes from the library's R class imported above, while the title and
            // subtitle ids come from the app's R.
            iconView = (ImageView) view.findViewById(R.id.icon);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OnItemClickListener listener = itemClickListener;
                    if (listener != null) {
                        // The position can be RecyclerView.NO_POSITION (-1) while adapter updates
                        // are pending, and the listener receives it as is.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
