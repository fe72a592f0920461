/*
 * Keeps a horizontal list of up to three picked photo URIs, plus a trailing add slot while fewer
 * than three are held. Tapping the add slot calls Callback.onAddPhoto, and picked images come in
 * through addPhotosFromIntent. A photo's remove button deletes that URI. photoUris is shared by
 * reference through the getter and setter, and each change made through this view rebuilds the
 * whole list.
 */
package com.teltario.aihome.settings;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

import java.util.LinkedList;
import java.util.List;

public class FeedbackPhotoPickerView extends RecyclerView {
    /**
     * Capped at three by addPhotosFromIntent; the adapter derives both its row count and its row
     * types from this list's size.
     */
    private List<Uri> photoUris = new LinkedList<>();
    private Callback callback;

    public FeedbackPhotoPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        adapter = new SelectedPhotoAdapter();
        setAdapter(adapter);
    }

    /**
     * Replaces the list by reference without notifying the adapter.
     */
    public void setPhotoUriList(List<Uri> photoUriList) {
        this.photoUris = photoUriList;
    }

    public List<Uri> getPhotoUriList() {
        return photoUris;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addPhotosFromIntent(Intent data) {
        // Multi-select results arrive as ClipData and single ones through getData; ClipData is
        // checked first.
        if (data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            for (int index = 0; index < clipData.getItemCount(); ++index)
            {
                Uri uri = clipData.getItemAt(index).getUri();
                // Selections past the third are dropped silently: with one photo held and four
                // picked, only two are added.
                if (photoUris.size() < 3) {
                    photoUris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            Uri uri = data.getData();
            if (photoUris.size() < 3) {
                photoUris.add(uri);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Declared here but assigned in initView, which the constructor calls.
     */
    private RecyclerView.Adapter adapter;
    public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.PhotoViewHolder> {

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            private ImageView photoView;
            private ImageView removeButton;

            public PhotoViewHolder(@NonNull View itemView) {
                super(itemView);

                photoView = itemView.findViewById(R.id.photoView);
                removeButton = itemView.findViewById(R.id.removeButton);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            // Only photo rows are bound; the add slot keeps the image from its inflated layout.
            if (holder.getItemViewType() == 0) {
                if (photoUris.get(position) != null) {
                    holder.photoView.setImageURI(photoUris.get(position));
                    // When the engine's pendingCount is 2, the remove button shows a different
                    // drawable.
                    if (AiHomeEngine.getInstance().pendingCount == 2) {
                        holder.removeButton.setImageResource(2131231327);
                    }
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view;

            view = inflater.inflate(2131559190, parent, false);
            PhotoViewHolder holder = new PhotoViewHolder(view);
            // Listeners are attached once per holder according to view type, and RecyclerView
            // reuses holders only within the same type, so a holder never switches role.
            if (viewType == 0) {
                // Remove photo from list
                ImageView iv = view.findViewById(R.id.removeButton);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position at click time, not at creation, so the right URI is
                        // removed after earlier removals.
                        photoUris.remove(holder.getBindingAdapterPosition());
                        // A full refresh also brings back the add slot when the count drops below
                        // three.
                        notifyDataSetChanged();
                    }
                });
            } else if (viewType == 1){
                // Show add photo button
                view.findViewById(R.id.removeButton).setVisibility(GONE);

                ImageView iv = view.findViewById(R.id.photoView);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setCallback must have been called before this slot is tapped.
                        callback.onAddPhoto();
                    }
                });
            }

            return holder;
        }

        @Override
        public int getItemCount() {
            // Two photos give three rows (two photos and one add slot); three photos give exactly
            // three rows, with no add slot.
            if (photoUris.size() < 3) {
                return photoUris.size() + 1;
            } else {
                return 3;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the last photo are the add slot, type 1.
            if (position < photoUris.size()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    interface Callback {
        void onAddPhoto();
    }
}
