/*
 * Binds a list-row layout that holds an icon and one text view, resolving both children once in
 * bind so holders can keep them as fields. inflate builds the row and always hands it to bind.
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

public final class ViewgroupWispSsidItemBinding implements ViewBinding {
    public final ImageView icon;
    private final ConstraintLayout rootView;
    public final TextView ssidText;

    private ViewgroupWispSsidItemBinding(ConstraintLayout rootView, ImageView icon, TextView ssidText) {
        this.rootView = rootView;
        this.icon = icon;
        this.ssidText = ssidText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The icon is looked up before the text, and id tracks whichever lookup is current, so the
     * exception names the first missing child. The root view is cast to ConstraintLayout.
     */
    public static ViewgroupWispSsidItemBinding bind(View rootView) {
        int id = 2131363216;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, 2131363216);
        if (icon != null) {
            id = 2131364537;
            TextView ssidText = (TextView) ViewBindings.findChildViewById(rootView, 2131364537);
            if (ssidText != null) {
                return new ViewgroupWispSsidItemBinding((ConstraintLayout) rootView, icon, ssidText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ViewgroupWispSsidItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is done by hand after inflation, so attachToParent true with a null parent
        // throws at addView.
        View root = inflater.inflate(2131559451, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
