package com.valvibex.aiwizard.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvibex.aiwizard.R;

import java.util.List;

/**
 * The places a router or node can stand in, one row each, then a last row for a place of the
 * person's own. The default location has a check (a name not in the list shows in the last row).
 * A tap on a listed place hands it on (isCustom false); a tap on the last row asks for a name
 * (isCustom true).
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {

    public interface ClickCallback {
        void onSelect(String location, boolean isCustom);
    }

    private final Context mContext;
    private final List<String> mLocations;
    private final ClickCallback mCallback;
    private String mDefaultLocation = "";

    public LocationListAdapter(Context context, List<String> locations, ClickCallback callback) {
        mContext = context;
        mLocations = locations;
        mCallback = callback;
    }

    public void setDefaultLocation(String location) {
        mDefaultLocation = location != null ? location : "";
    }

    private boolean isCustomDefault() {
        return !mDefaultLocation.isEmpty() && !mLocations.contains(mDefaultLocation);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.location_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean custom = position == mLocations.size();
        String name;
        boolean checked;
        if (custom) {
            name = isCustomDefault() ? mDefaultLocation : mContext.getString(R.string.custom_location);
            checked = isCustomDefault();
        } else {
            name = mLocations.get(position);
            checked = name.equals(mDefaultLocation);
        }
        holder.nameText.setText(name);
        holder.checkImage.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onSelect(custom ? mDefaultLocation : name, custom);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocations.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final ImageView checkImage;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.location_name_text);
            checkImage = view.findViewById(R.id.location_check_image);
        }
    }
}
