/*
 * Binds a ConstraintLayout row with two ImageViews and three TextViews. bind looks each one up by
 * numeric ID beneath the root, stops at the first one missing and throws with that ID's resource
 * name; otherwise it casts the root and builds the binding. inflate feeds a freshly inflated row
 * into the same path.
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

public final class ViewgroupQisBleScanItemBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;
    public final ImageView iconImage;
    public final TextView nameText;
    public final TextView addressText;
    public final ImageView signalImage;
    public final TextView rssiText;

    private ViewgroupQisBleScanItemBinding(final ConstraintLayout rootLayout, final ImageView iconImage, final TextView nameText, final TextView addressText, final ImageView signalImage, final TextView rssiText) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.nameText = nameText;
        this.addressText = addressText;
        this.signalImage = signalImage;
        this.rssiText = rssiText;
    }

    /**
     * These five IDs, in this order and with these view types, also make up
     * ViewgroupObScanItemBinding's lookups, which add 2131363187 between the third and fourth.
     */
    public static ViewgroupQisBleScanItemBinding bind(final View view) {
        int id = 2131362719;
        final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131362719);
        if (imageView != null) {
            id = 2131362723;
            final TextView textView = (TextView)ViewBindings.findChildViewById(view, 2131362723);
            if (textView != null) {
                id = 2131362740;
                final TextView textView2 = (TextView)ViewBindings.findChildViewById(view, 2131362740);
                if (textView2 != null) {
                    id = 2131364307;
                    final ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(view, 2131364307);
                    if (imageView2 != null) {
                        id = 2131364309;
                        final TextView textView3 = (TextView)ViewBindings.findChildViewById(view, 2131364309);
                        if (textView3 != null) {
                            // The root is cast only after every child is found; if it is not a
                            // ConstraintLayout, this throws ClassCastException rather than the
                            // missing-view error.
                            return new ViewgroupQisBleScanItemBinding((ConstraintLayout)view, imageView, textView, textView2, imageView2, textView3);
                        }
                    }
                }
            }
        }
        // For example, when 2131364307 yields null, id was set to 2131364307 one line before the
        // lookup, so that is the ID whose name the message shows.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ViewgroupQisBleScanItemBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        // false keeps the inflater from attaching; a true b requires a non-null viewGroup.
        final View inflate = layoutInflater.inflate(2131559437, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }
}
