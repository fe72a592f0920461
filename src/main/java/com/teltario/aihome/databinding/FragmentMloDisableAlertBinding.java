/*
 * Binds a confirm button, a title, an icon and a message from the ConstraintLayout layout that
 * inflate loads. bind finds all four in a fixed order and builds the binding only when every
 * lookup succeeds; otherwise it throws a NullPointerException naming the first view that is
 * absent.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMloDisableAlertBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final AppCompatButton confirmButton;
    public final TextView titleText;
    public final ImageView iconImage;
    public final TextView messageText;

    private FragmentMloDisableAlertBinding(ConstraintLayout rootView,
                                           AppCompatButton confirmButton,
                                           TextView titleText,
                                           ImageView iconImage,
                                           TextView messageText) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.messageText = messageText;
    }

    public static FragmentMloDisableAlertBinding bind(View view) {
        // Set before each lookup, so when a lookup returns null it still holds the id that was
        // missing.
        int id;
        id = 2131362391;
        AppCompatButton confirmButton = ViewBindings.findChildViewById(view, id);
        if (confirmButton != null) {
            id = 2131362786;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                id = 2131363218;
                ImageView iconImage = ViewBindings.findChildViewById(view, id);
                if (iconImage != null) {
                    id = 2131363588;
                    TextView messageText = ViewBindings.findChildViewById(view, id);
                    if (messageText != null) {
                        // The root is cast only after all four lookups pass; a root of another
                        // type throws ClassCastException here.
                        return new FragmentMloDisableAlertBinding(
                                (ConstraintLayout) view,
                                confirmButton,
                                titleText,
                                iconImage,
                                messageText
                        );
                    }
                }
            }
        }
        // Example: if the icon lookup returns null, id still holds 2131363218, and getResourceName
        // turns it into the resource name used in the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentMloDisableAlertBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated unattached; addView attaches the root only when attachToParent is true, which
        // then needs a non-null parent.
        View view = inflater.inflate(2131558894, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
