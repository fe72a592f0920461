/*
 * Binds a ConstraintLayout row with three ImageViews and three TextViews, looked up one after
 * another by numeric ID in bind. The first missing child stops the search and raises a
 * NullPointerException naming that ID's resource. Only when all six are found is the root cast and
 * the binding built. Only a three-argument inflate is offered, and it feeds its freshly inflated
 * view into the same bind path.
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

public final class ViewgroupObScanItemBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;
    public final ImageView iconImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ImageView statusImage;
    public final ImageView actionImage;
    public final TextView detailText;

    private ViewgroupObScanItemBinding(final ConstraintLayout rootLayout, final ImageView iconImage, final TextView titleText, final TextView subtitleText, final ImageView statusImage, final ImageView actionImage, final TextView detailText) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusImage = statusImage;
        this.actionImage = actionImage;
        this.detailText = detailText;
    }

    /**
     * Five of these IDs, with the same view types and in the same order, are the whole lookup list
     * of ViewgroupQisBleScanItemBinding; this one adds 2131363187 in fourth place.
     */
    public static ViewgroupObScanItemBinding bind(final View view) {
        int id = 2131362719;
        // findChildViewById searches beneath the given view rather than matching the view itself.
        // A child with this ID that is not an ImageView fails the cast with ClassCastException,
        // not with the missing-view exception.
        final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131362719);
        if (imageView != null) {
            id = 2131362723;
            final TextView textView = (TextView)ViewBindings.findChildViewById(view, 2131362723);
            if (textView != null) {
                id = 2131362740;
                final TextView textView2 = (TextView)ViewBindings.findChildViewById(view, 2131362740);
                if (textView2 != null) {
                    id = 2131363187;
                    final ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(view, 2131363187);
                    if (imageView2 != null) {
                        id = 2131364307;
                        final ImageView imageView3 = (ImageView)ViewBindings.findChildViewById(view, 2131364307);
                        if (imageView3 != null) {
                            id = 2131364309;
                            final TextView textView3 = (TextView)ViewBindings.findChildViewById(view, 2131364309);
                            if (textView3 != null) {
                                return new ViewgroupObScanItemBinding((ConstraintLayout)view, imageView, textView, textView2, imageView2, imageView3, textView3);
                            }
                        }
                    }
                }
            }
        }
        // For example, if the first three lookups succeed and 2131363187 returns null, id is
        // 2131363187, and getResourceName turns it into the resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ViewgroupObScanItemBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        // The layout is chosen by numeric ID. false stops the inflater from attaching, so a true b
        // needs a non-null viewGroup for addView.
        final View inflate = layoutInflater.inflate(2131559430, viewGroup, false);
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
