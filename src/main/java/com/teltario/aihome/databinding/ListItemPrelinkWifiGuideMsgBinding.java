/*
 * Wraps an inflated LinearLayout row and holds typed references to its icon, title and summary
 * children. Inflate produces the tree, and bind looks up each required child before constructing
 * the binding, so a binding never exists with an absent child.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class ListItemPrelinkWifiGuideMsgBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView summary;
    private ListItemPrelinkWifiGuideMsgBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView summary) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.summary = summary;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemPrelinkWifiGuideMsgBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemPrelinkWifiGuideMsgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout's own root, not the parent, comes back and
        // reaches bind; attaching happens just after, when asked.
        View root = inflater.inflate(R.layout.list_item_prelink_wifi_guide_msg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemPrelinkWifiGuideMsgBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Leaving this labeled block by break skips the constructor and falls through to the error
        // below, with id still holding the lookup that came back null.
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

            // The summary view is looked up by a bare integer id rather than an R.id field; the
            // error path still reports it by resource name.
            id = 2131363651;
            TextView summary = ViewBindings.findChildViewById(rootView, id);
            if (summary == null) {
                break missingId;
            }

            return new ListItemPrelinkWifiGuideMsgBinding((LinearLayout) rootView, icon, title,
                    summary);
        }
        // Example: if icon and title are found but summary is not, id still holds the summary id
        // here, so the message carries the summary's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
