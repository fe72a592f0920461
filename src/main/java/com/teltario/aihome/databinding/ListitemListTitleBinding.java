/*
 * Wraps an inflated LinearLayout row with typed references to a title text view and a traffic data
 * text view. The inflate overloads build the tree and call bind, which resolves title and then
 * trafficData before constructing the binding.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class ListitemListTitleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView trafficData;
    private ListitemListTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView trafficData) {
        this.rootView = rootView;
        this.title = title;
        this.trafficData = trafficData;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemListTitleBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the row comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemListTitleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view this layout's root for bind.
        View root = inflater.inflate(R.layout.listitem_list_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListitemListTitleBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // A null lookup breaks out here, skipping the constructor while id still holds that
        // lookup's value.
        missingId: {
            // Title uses a bare integer id and trafficData a named R.id field; the error path
            // resolves either to a name.
            id = 2131364558;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.traffic_data;
            TextView trafficData = ViewBindings.findChildViewById(rootView, id);
            if (trafficData == null) {
                break missingId;
            }

            return new ListitemListTitleBinding((LinearLayout) rootView, title, trafficData);
        }
        // Example: if title is absent, id is still the title id, so trafficData is never searched
        // and only title is named.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
