/*
 * Binds an image, a title, an action button and a description from the NestedScrollView layout
 * that inflate loads. bind checks the four children in order and returns the binding only if all
 * are found; the first null lookup ends the chain and is reported by resource name in a
 * NullPointerException.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMloGuideBinding implements ViewBinding {
    private final NestedScrollView rootView;
    public final ImageView guideImage;
    public final TextView titleText;
    public final AppCompatButton actionButton;
    public final TextView descriptionText;

    private FragmentMloGuideBinding(NestedScrollView rootView,
                                    ImageView guideImage,
                                    TextView titleText,
                                    AppCompatButton actionButton,
                                    TextView descriptionText) {
        this.rootView = rootView;
        this.guideImage = guideImage;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.descriptionText = descriptionText;
    }

    public static FragmentMloGuideBinding bind(View view) {
        // Updated before each lookup so that a failed lookup leaves its own id here for the error
        // message.
        int id;
        id = 2131363217;
        ImageView guideImage = ViewBindings.findChildViewById(view, id);
        if (guideImage != null) {
            id = 2131363593;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                id = 2131364563;
                AppCompatButton actionButton = ViewBindings.findChildViewById(view, id);
                if (actionButton != null) {
                    id = 2131364714;
                    TextView descriptionText = ViewBindings.findChildViewById(view, id);
                    if (descriptionText != null) {
                        // The root is cast to NestedScrollView only after all lookups succeed;
                        // another root type throws ClassCastException.
                        return new FragmentMloGuideBinding(
                                (NestedScrollView) view,
                                guideImage,
                                titleText,
                                actionButton,
                                descriptionText
                        );
                    }
                }
            }
        }
        // Example: if the action button is absent, id stays 2131364563 and the message carries
        // that resource's name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentMloGuideBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Always inflates detached and attaches only through addView, so attachToParent true
        // requires a non-null parent.
        View view = inflater.inflate(2131558895, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }
}
