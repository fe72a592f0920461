/*
 * Wraps an inflated RelativeLayout row with typed references to an icon and a title. The
 * three-argument inflate builds the tree and calls bind, which finds both children, icon first,
 * and constructs the binding only when both exist.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class ListItemWithIconRightBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    private ListItemWithIconRightBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemWithIconRightBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // A null lookup breaks out of this block, skipping the constructor and leaving id at the
        // child that was not found.
        missingId: {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ListItemWithIconRightBinding((RelativeLayout) rootView, icon, title);
        }
        // Example: icon found but title absent leaves id equal to the title id, so the message
        // carries the title's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListItemWithIconRightBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is a bare integer resource id; attachToRoot false returns its own root to
        // bind.
        View root = inflater.inflate(2131559228, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
