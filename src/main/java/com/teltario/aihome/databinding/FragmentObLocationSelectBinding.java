/*
 * Binds a ConstraintLayout root holding a single RecyclerView. inflate creates the root and
 * optionally adds it to parent, then bind looks up the one child and either wraps root and child
 * or throws NullPointerException naming the missing id.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentObLocationSelectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView locationRecycler;

    private FragmentObLocationSelectBinding(@NonNull final ConstraintLayout rootView, @NonNull final RecyclerView locationRecycler) {
        this.rootView = rootView;
        this.locationRecycler = locationRecycler;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObLocationSelectBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot false returns the new root itself, so bind gets the view to search rather
        // than parent.
        final View root = inflater.inflate(2131558914, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObLocationSelectBinding bind(@NonNull final View rootView) {
        // With only one child there is no labeled block, and id stays fixed, so the error path
        // always names this single lookup.
        final int id = 2131364244;
        final RecyclerView locationRecycler = ViewBindings.findChildViewById(rootView, id);
        // A non-null result goes straight to the constructor; the root is cast to
        // ConstraintLayout, which throws ClassCastException for any other root type.
        if (locationRecycler != null) {
            return new FragmentObLocationSelectBinding((ConstraintLayout) rootView, locationRecycler);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
