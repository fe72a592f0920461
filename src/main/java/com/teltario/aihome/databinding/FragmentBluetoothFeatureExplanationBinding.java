/*
 * Wraps the views of one inflated layout so callers can reach its button, icon, illustration,
 * title text and divider through typed fields instead of repeated lookups. inflate builds the view
 * tree and hands it to bind. bind finds each required child under the root and either returns a
 * fully populated binding or throws. The private constructor is only reached after every lookup
 * has succeeded, so no binding ever exists with a missing child.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class FragmentBluetoothFeatureExplanationBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot. bind casts the view it receives to
     * ConstraintLayout, so a root of any other type fails with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton button;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView illustration;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View divider;

    /**
     * Only bind calls this, after every child has been found, which is what backs the NonNull mark
     * on each field.
     */
    private FragmentBluetoothFeatureExplanationBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton button, @NonNull ImageView icon, @NonNull ImageView illustration,
            @NonNull TextView titleText, @NonNull View divider) {
        this.rootView = rootView;
        this.button = button;
        this.icon = icon;
        this.illustration = illustration;
        this.titleText = titleText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBluetoothFeatureExplanationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params that fit it, while false
        // keeps it from attaching the root. Attaching is done explicitly below, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(2131558774, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBluetoothFeatureExplanationBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        // A break from this labeled block skips the return and falls through to the throw, with id
        // still holding the id of the lookup that failed.
        missingId: {
            id = 2131363056;
            AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // Unlike the other lookups, this id is read from the imported R class instead of being
            // written as a number.
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131363170;
            ImageView illustration = ViewBindings.findChildViewById(rootView, id);
            if (illustration == null) {
                break missingId;
            }

            id = 2131363593;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131365003;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            return new FragmentBluetoothFeatureExplanationBinding((ConstraintLayout) rootView, button, icon,
                    illustration, titleText, view);
        }
        // getResourceName turns the numeric id into its full resource name, so the message names
        // the view. For example, if only the illustration is absent, id still holds the third
        // lookup's id and that name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
