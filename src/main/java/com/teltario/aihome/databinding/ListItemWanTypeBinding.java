/*
 * Wraps an inflated RelativeLayout row holding one required text view. The three-argument inflate
 * builds the tree and calls bind, which finds that child and fails with the child's resource name
 * if it is absent.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemWanTypeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView text;
    private ListItemWanTypeBinding(@NonNull RelativeLayout rootView, @NonNull TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemWanTypeBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // With a single lookup, a break here always reports the text view's id.
        missingId: {
            id = 2131364944;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            return new ListItemWanTypeBinding((RelativeLayout) rootView, text);
        }
        // getResourceName converts the stored integer id into a readable name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListItemWanTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout given as a bare integer resource id; attachToRoot false returns its own root so
        // bind can cast it.
        View root = inflater.inflate(2131559218, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
