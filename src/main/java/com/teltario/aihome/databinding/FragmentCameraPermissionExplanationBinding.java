/*
 * Binds an inflated layout to typed fields for two buttons, an icon, an illustration, a message
 * text and a divider. inflate creates the view tree and passes it to bind. bind looks up each
 * child under the root in a fixed order and stops at the first one that is absent, throwing an
 * exception that names it. A binding is built only when all six children and the root are present,
 * and its final fields never change afterwards.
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

public final class FragmentCameraPermissionExplanationBinding implements ViewBinding {
    /**
     * Same object getRoot returns. bind casts the incoming view to ConstraintLayout, so any other
     * root type throws a ClassCastException there.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton primaryButton;

    @NonNull
    public final AppCompatButton secondaryButton;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView illustration;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final View divider;

    /**
     * Private, so instances come only from bind, once all children have been found.
     */
    private FragmentCameraPermissionExplanationBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton primaryButton, @NonNull AppCompatButton secondaryButton,
            @NonNull ImageView icon, @NonNull ImageView illustration, @NonNull TextView messageText,
            @NonNull View divider) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.icon = icon;
        this.illustration = illustration;
        this.messageText = messageText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCameraPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is not attached by the inflater because false is passed. The parent still lets
        // the inflater give the root matching layout params. When attachToParent is true, the root
        // is added below, and parent must then be non-null.
        View root = inflater.inflate(2131558775, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraPermissionExplanationBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        // Each failed lookup breaks out of this block. Control skips the return and reaches the
        // throw with id set to the id that was just tried.
        missingId: {
            id = 2131362343;
            AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            // The secondary button is found under the same numeric id that the Bluetooth
            // explanation binding uses for its button.
            id = 2131363056;
            AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            // The only lookup here whose id comes from the imported R class and not from a numeric
            // literal.
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131363170;
            // This id comes from com.valvibex.aiwizardlibrary.R, unlike the numeric literals in the
            // other lookups.
            ImageView illustration = ViewBindings.findChildViewById(rootView, id);
            if (illustration == null) {
                break missingId;
            }

            id = 2131363593;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // The view found here is stored in the divider field. It is checked only as a plain
            // View, so any view type with this id is accepted.
            id = 2131365003;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            return new FragmentCameraPermissionExplanationBinding((ConstraintLayout) rootView, primaryButton,
                    secondaryButton, icon, illustration, messageText, view);
        }
        // The id is resolved to its resource name so the exception text names the missing view and
        // not just a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
