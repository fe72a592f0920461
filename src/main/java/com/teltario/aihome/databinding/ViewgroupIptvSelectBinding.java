/*
 * Wraps a ConstraintLayout root whose children are a plain View, an ImageView and a TextView, and
 * exposes them as public final fields after one lookup pass. Callers either inflate the layout,
 * which then calls bind, or pass an already inflated root straight to bind. getRoot returns the
 * root that bind cast.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

public final class ViewgroupIptvSelectBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;
    public final View overlayView;
    public final ImageView iconImage;
    public final TextView labelText;

    private ViewgroupIptvSelectBinding(final ConstraintLayout rootLayout, final View overlayView, final ImageView iconImage, final TextView labelText) {
        this.rootLayout = rootLayout;
        this.overlayView = overlayView;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    /**
     * Inflates with a null parent, so the root is never attached and gets no layout params from a
     * parent.
     */
    public static ViewgroupIptvSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewgroupIptvSelectBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false stops the inflater from attaching, while parent is still used to build the
        // root's layout params; attaching happens on the next lines instead. If attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.viewgroup_iptv_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewgroupIptvSelectBinding bind(final View view) {
        // id always holds the ID of the lookup in progress, so after a null result the exception
        // can name it. For example, if the View is found but the ImageView is missing, id is left
        // at 2131363216.
        int id = 2131362798;
        final View overlay = ViewBindings.findChildViewById(view, 2131362798);
        if (overlay != null) {
            id = 2131363216;
            final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131363216);
            if (imageView != null) {
                id = 2131364113;
                final TextView textView = (TextView)ViewBindings.findChildViewById(view, 2131364113);
                if (textView != null) {
                    return new ViewgroupIptvSelectBinding((ConstraintLayout)view, overlay, imageView, textView);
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
