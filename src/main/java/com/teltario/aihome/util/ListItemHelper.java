/*
 * RecyclerView helpers: a decoration that puts a fixed gap below every item except the last, and a
 * click interface that also passes the item's position.
 */
package com.teltario.aihome.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListItemHelper {

    public static class BottomOffsetDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels, since it is written straight into the offsets Rect.
         */
        private int mBottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            mBottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int dataSize = state.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // Every item but the last gets the gap. With 3 items, positions 0 and 1 get
            // mBottomOffset and position 2 gets 0, so no space trails the list. When the item
            // count is 0, every offset is 0.
            if (dataSize > 0 && position != dataSize - 1) {
                outRect.set(0, 0, 0, mBottomOffset);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    public interface OnClickListener {
        void onClick(View view, int pos);
    }

}
