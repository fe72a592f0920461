/*
 * Binds a layout whose root is a NestedScrollView and gives typed final references to seven
 * required child views. inflate builds the tree without attaching it, adds it to parent if asked,
 * then calls bind. bind looks up every child by ID and stops at the first one it cannot find,
 * throwing an exception that names that ID's resource. Each instance holds references into the one
 * tree passed to bind, so a newly inflated tree needs its own bind call.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class FragmentExpertWifiErrorHandleBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final AppCompatButton actionButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageFilterView iconImage;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final AppCompatButton secondaryButton;

    @NonNull
    public final View topDivider;

    @NonNull
    public final TextView titleText;

    private FragmentExpertWifiErrorHandleBinding(
        @NonNull NestedScrollView rootView,
        @NonNull AppCompatButton actionButton,
        @NonNull ConstraintLayout contentLayout,
        @NonNull ImageFilterView iconImage,
        @NonNull TextView messageText,
        @NonNull AppCompatButton secondaryButton,
        @NonNull View topDivider,
        @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.messageText = messageText;
        this.secondaryButton = secondaryButton;
        this.topDivider = topDivider;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentExpertWifiErrorHandleBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The integer literal is the layout resource to inflate. Passing false keeps inflate
        // returning that layout's own root, which bind needs, while a non-null parent still
        // supplies LayoutParams.
        View root = inflater.inflate(2131558808, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null, otherwise addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentExpertWifiErrorHandleBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that after any break it still holds the ID
        // whose lookup failed, which the error message then names.
        int id;
        missingId: {
            // Each ID is assigned before its lookup. For example, if actionButton is found but the
            // contentLayout lookup returns null, id holds the second literal when the block exits.
            id = 2131362355;
            AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = 2131362571;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // This ID comes from the imported R class rather than a literal, so it resolves
            // through that class's generated constant.
            id = R.id.icon;
            ImageFilterView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131363593;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = 2131363594;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131364864;
            AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = 2131365009;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeed. The cast throws ClassCastException if
            // rootView is not a NestedScrollView.
            return new FragmentExpertWifiErrorHandleBinding((NestedScrollView) rootView, actionButton,
                contentLayout, iconImage, messageText, secondaryButton, topDivider, titleText);
        }
        // getResourceName turns the failed ID into its full resource name so the exception message
        // is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
