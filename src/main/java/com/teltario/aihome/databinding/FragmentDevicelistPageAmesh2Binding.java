/*
 * Binds an inflated layout to three typed fields: a list, a refresh container and the root as a
 * LinearLayout. inflate creates the tree and passes it to bind, which looks up the two children in
 * order and throws, naming the first one that is missing. The container field and getRoot both
 * return the root view.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDevicelistPageAmesh2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Not found by id: bind fills it with the cast root, so it is the same object as rootView.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    /**
     * Only bind calls this, after both lookups have succeeded.
     */
    private FragmentDevicelistPageAmesh2Binding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView recyclerView, @NonNull LinearLayout container,
            @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.container = container;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDevicelistPageAmesh2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDevicelistPageAmesh2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching, and parent only supplies layout params. The
        // root is added below when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(2131558792, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDevicelistPageAmesh2Binding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        // A failed lookup breaks out of this block, so the return is skipped and the throw reports
        // the id that was just tried.
        missingId: {
            id = 2131364244;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // This cast runs after the list lookup, so a missing list is reported before a wrong
            // root type would throw a ClassCastException.
            LinearLayout container = (LinearLayout) rootView;

            id = 2131364615;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // rootView and container are the same view passed twice, so getRoot and container
            // return one instance.
            return new FragmentDevicelistPageAmesh2Binding((LinearLayout) rootView, recyclerView,
                    container, refreshLayout);
        }
        // If, for example, the refresh layout is missing, id still holds its lookup id and the
        // message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
