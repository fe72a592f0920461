/*
 * Wraps an inflated ConstraintLayout row and holds typed references to a title, a brand text, an
 * icon and a FlexboxLayout. Inflate builds the tree and passes it to bind, which finds every child
 * in a fixed order and only then constructs the binding. Only the three-argument inflate exists
 * here, so callers always state a parent and whether to attach.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

public final class ListItemQisDeviceTypeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView brandTv;
    @NonNull
    public final ImageView icon;
    /**
     * The lookup assigns to this type, so the view at that id must be a FlexboxLayout or the
     * assignment throws ClassCastException.
     */
    @NonNull
    public final FlexboxLayout flexBox;
    private ListItemQisDeviceTypeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title, @NonNull TextView brandTv, @NonNull ImageView icon, @NonNull FlexboxLayout flexBox) {
        this.rootView = rootView;
        this.title = title;
        this.brandTv = brandTv;
        this.icon = icon;
        this.flexBox = flexBox;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemQisDeviceTypeBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Lookups run title, brandTv, icon, flexBox; the first null breaks out, so only the
        // earliest absent view is reported even if several are absent.
        missingId: {
            id = 2131363594;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = 2131363651;
            TextView brandTv = ViewBindings.findChildViewById(rootView, id);
            if (brandTv == null) {
                break missingId;
            }

            id = 2131363698;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131364111;
            FlexboxLayout flexBox = ViewBindings.findChildViewById(rootView, id);
            if (flexBox == null) {
                break missingId;
            }

            return new ListItemQisDeviceTypeBinding((ConstraintLayout) rootView, title, brandTv,
                    icon, flexBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListItemQisDeviceTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is named by a bare integer resource id; inflating with attachToRoot false
        // returns its own root for bind.
        View root = inflater.inflate(2131559209, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
