/*
 * Binds a ConstraintLayout with a Guideline, an ImageView, a ProgressBar and a TextView. The
 * layout and title IDs come from the imported R class, and the other three from literal numbers.
 * bind checks all four in order and throws, naming the first missing one. Both inflate overloads
 * end in bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class ViewgroupStepItemBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;
    public final Guideline guideline;
    public final ImageView iconImage;
    public final ProgressBar progressBar;
    public final TextView titleText;

    private ViewgroupStepItemBinding(final ConstraintLayout rootLayout, final Guideline guideline, final ImageView iconImage, final ProgressBar progressBar, final TextView titleText) {
        this.rootLayout = rootLayout;
        this.guideline = guideline;
        this.iconImage = iconImage;
        this.progressBar = progressBar;
        this.titleText = titleText;
    }

    /**
     * Passes a null parent, so the root is neither attached nor given layout params from a parent.
     */
    public static ViewgroupStepItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewgroupStepItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a null parent makes addView throw a NullPointerException.
        View root = inflater.inflate(R.layout.viewgroup_step_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewgroupStepItemBinding bind(final View view) {
        int id = 2131363101;
        final Guideline guideline = (Guideline)ViewBindings.findChildViewById(view, 2131363101);
        if (guideline != null) {
            id = 2131363174;
            final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131363174);
            if (imageView != null) {
                id = 2131364133;
                final ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(view, 2131364133);
                if (progressBar != null) {
                    // This step uses R.id.title, and id is set to it first so that a missing title
                    // is reported under that resource's name.
                    id = R.id.title;
                    final TextView textView = (TextView)ViewBindings.findChildViewById(view, R.id.title);
                    if (textView != null) {
                        // The root is cast only once all four children are found; a root of
                        // another type fails here with ClassCastException.
                        return new ViewgroupStepItemBinding((ConstraintLayout)view, guideline, imageView, progressBar, textView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }
}
