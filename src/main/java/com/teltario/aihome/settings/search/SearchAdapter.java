/*
 * Shows setting items as title and description rows and reports the tapped item's fragment name to
 * a listener. Items are held in a raw list and cast to SettingItem when bound and clicked; a null
 * list shows no rows. Each row's position is stored in its view tag on bind, and the single click
 * listener attached when the view is created reads that tag to find the item.
 */
package com.teltario.aihome.settings.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.settings.SettingItem;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;

        public ViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(2131363024);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String value);
    }

    /**
     * Raw list; every element must be a SettingItem or the casts in bind and click throw
     * ClassCastException.
     */
    private List items;
    private OnItemClickListener itemClickListener = null;

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position){
        if(items != null) {
            SettingItem item = (SettingItem) items.get(position);
            // The tag is rewritten on every bind because recycled holders move to other positions,
            // and the click handler relies on it.
            viewHolder.itemView.setTag(position);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.subtitleView.setText(item.getDescription());
        }
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131559161, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Attached once per inflated view; the position is read from the tag at click time, not
        // captured here.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // With no listener set, taps do nothing.
                if (itemClickListener != null) {
                    SettingItem item = (SettingItem) items.get((int) view.getTag());
                    String fragmentName = item.getFragmentName();
                    itemClickListener.onItemClick(fragmentName);
                }
            }
        });

        return viewHolder;
    }

    /**
     * Keeps the caller's list reference without copying; passing null empties the results.
     */
    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else
            return 0;
    }
}
