package com.teltario.aihome.settings;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

/**
 * Adapter over a raw list whose elements are all cast to SettingItem. The item's type picks one of
 * four view types, and the adapter is the click listener on every row root. The clicked position
 * travels in each row's tag.
 */
public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List items;
    private OnItemClickListener clickListener = null;
    private ItemListAdapter.onSwitchChangeListener switchListener = null;
    /**
     * Size in dp, read only when a ViewHolder is constructed. Set it before rows are created,
     * because holders already built keep the old size. The default 0 gives a 0-pixel icon.
     */
    private int iconSize = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            // Converts dp to pixels for this screen, truncating: 24 dp at density 2.0 gives 48 px.
            int iconSizePixels = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    iconSize,
                    itemView.getContext().getResources().getDisplayMetrics()
            );

            // Overrides the icon size from the layout. requestLayout makes the new size take
            // effect.
            icon.getLayoutParams().height = iconSizePixels;
            icon.getLayoutParams().width = iconSizePixels;
            icon.requestLayout();
        }
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView title;
        private TextView summary;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
        }
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView icon;
        private TextView title;
        private Switch switchView;
        private TextView subtitle;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            switchView = itemView.findViewById(R.id.switch_widget);
            // Only the switch gets this listener; the row root gets the adapter's listener in
            // onCreateViewHolder. Reporting on click rather than on checked change means
            // setChecked during bind never fires the callback.
            switchView.setOnClickListener(this);
            subtitle = itemView.findViewById(R.id.sub_title);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof Switch && switchListener!=null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is
                // changing, and the listener receives it as is.
                switchListener.onSwitchChanged((Switch) v,getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface onSwitchChangeListener {
        void onSwitchChanged(CompoundButton v, int position);
    }

    public ItemListAdapter() {
    }

    public ItemListAdapter(List list) {
        items = list;
    }

    /**
     * Swaps the list reference without any notify call, so shown rows refresh only after the
     * caller notifies the adapter.
     */
    public void setItems(List list) {
        items = list;
    }

    public void setIconSize(int size) {
        this.iconSize = size;
    }

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setSwitchListener(onSwitchChangeListener listener) {
        switchListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any items are
        // set.
        int result = 0;

        if (items != null)
            result = items.size();

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // DASHBOARD maps to 0, SWITCH_SETTING to 1, SUMMARY_SETTING to 2, DASHBOARD_WITH_COLOR to
        // 3, and any other type to 0. These numbers must match the branches in onCreateViewHolder.
        if (SettingItem.Type.DASHBOARD == ((SettingItem) items.get(position)).getType()) {
            return 0;
        } else if (SettingItem.Type.SUMMARY_SETTING == ((SettingItem) items.get(position)).getType()) {
            return 2;
        } else if (SettingItem.Type.SWITCH_SETTING == ((SettingItem) items.get(position)).getType()) {
            return 1;
        } else if (SettingItem.Type.DASHBOARD_WITH_COLOR == ((SettingItem) items.get(position)).getType()){
            return 3;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // In every branch getOrder() is used as a drawable resource id, and 0 means no icon.
        String title = ((SettingItem) items.get(position)).getTitle();
        if (holder instanceof ItemListAdapter.ViewHolder) {
            SettingItem item = (SettingItem) items.get(position);
            ItemListAdapter.ViewHolder vh = (ItemListAdapter.ViewHolder) holder;

            vh.title.setText(title);
            vh.itemView.setTag(position);

            if (((SettingItem) items.get(position)).getOrder() != 0) {
                vh.icon.setImageResource(item.getOrder());
            } else {
                vh.icon.setVisibility(View.GONE);
            }
            if (item instanceof SettingItem.ColorfulSettingItem)
            {
                // Title colour for colourful items depends on whether the engine's pendingCount is
                // exactly 2.
                if (AiHomeEngine.getInstance().pendingCount == 2) {

                    vh.title.setTextColor(holder.itemView.getResources().getColor(2131099948));
                }
                else {
                    vh.title.setTextColor(holder.itemView.getResources().getColor(2131100724));
                }
            }
            // handle disabled color
            if(AiHomeEngine.getInstance().pendingCount == 4) {
                // The enabled flag tints the icon only when pendingCount is 4.
                if (item.enabled) {
                    vh.icon.clearColorFilter();
                } else {
                    vh.icon.setColorFilter(holder.itemView.getResources().getColor(2131099829));
                }
            }
        } else if (holder instanceof SwitchViewHolder) {
            // Assumes every SWITCH_SETTING item is a SwitchSettingItem; any other class fails the
            // cast here.
            SettingItem.SwitchSettingItem item = (SettingItem.SwitchSettingItem) items.get(position);
            String subTitle = item.getSummary();
            boolean isChecked = item.isChecked();
            // The subtitle shows only when a summary exists and the switch is off. getSummary()
            // must not return null because isEmpty() is called on it.
            if (!subTitle.isEmpty() && !isChecked) {
                ((SwitchViewHolder) holder).subtitle.setVisibility(View.VISIBLE);
                ((SwitchViewHolder) holder).subtitle.setText(subTitle);
            } else {
                ((SwitchViewHolder) holder).subtitle.setVisibility(View.GONE);

            }
            ((SwitchViewHolder) holder).title.setText(title);
            ((SwitchViewHolder) holder).switchView.setChecked(isChecked);
            // Every holder type stores its position here, which onClick reads back.
            holder.itemView.setTag(position);

            if (((SettingItem) items.get(position)).getOrder() != 0) {
                ((SwitchViewHolder) holder).icon.setImageResource(((SettingItem) items.get(position)).getOrder());
            }
        } else if (holder instanceof SummaryViewHolder) {
            SettingItem.SummarySettingItem item = (SettingItem.SummarySettingItem) items.get(position);
            SummaryViewHolder vh = (ItemListAdapter.SummaryViewHolder) holder;

            vh.title.setText(title);
            vh.summary.setText(item.getHint());
            vh.itemView.setTag(position);

            if (((SettingItem) items.get(position)).getOrder() != 0) {
                vh.icon.setImageResource(((SettingItem) items.get(position)).getOrder());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onItemClick(v, (int) v.getTag());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;

        // getItemViewType only returns 0 to 3, so one branch always assigns itemView. Types 0 and
        // 3 share the same layout and holder.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131559226, parent, false);
            viewHolder = new ItemListAdapter.ViewHolder(itemView);
        } else if (1 == viewType) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131559216, parent, false);
            viewHolder = new ItemListAdapter.SwitchViewHolder(itemView);
        } else if (2 == viewType) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131559215, parent, false);
            viewHolder = new ItemListAdapter.SummaryViewHolder(itemView);
        } else if (3 == viewType){
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131559226, parent, false);
            viewHolder = new ItemListAdapter.ViewHolder(itemView);
        }
        // A click anywhere on the row goes to this adapter's onClick, which forwards the tagged
        // position.
        itemView.setOnClickListener(this);

        return viewHolder;
    }

}
