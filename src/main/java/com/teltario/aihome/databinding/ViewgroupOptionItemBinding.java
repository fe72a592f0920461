/*
 * Binds a CardView root holding a ConstraintLayout, an ImageView and two TextViews. The layout and
 * the icon ID come from the imported R class, while the other three children are looked up by
 * literal numbers. bind checks them in order and throws, naming the first one that is absent. Both
 * inflate overloads end in bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class ViewgroupOptionItemBinding implements ViewBinding {
    private final CardView rootCard;
    /**
     * A child of the card found by ID, not the root itself; the same numeric ID is also the first
     * lookup in ViewgroupQisConfigItemBinding.
     */
    public final ConstraintLayout contentLayout;
    public final ImageView icon;
    public final TextView title;
    public final TextView description;

    private ViewgroupOptionItemBinding(final CardView rootCard, final ConstraintLayout contentLayout, final ImageView icon, final TextView title, final TextView description) {
        this.rootCard = rootCard;
        this.contentLayout = contentLayout;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public static ViewgroupOptionItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewgroupOptionItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.viewgroup_option_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewgroupOptionItemBinding bind(final View view) {
        int id = 2131362416;
        final ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131362416);
        if (constraintLayout != null) {
            // This step takes its ID from R.id.icon rather than a literal, and id is set to it
            // first so that a missing icon is reported under that resource's name.
            id = R.id.icon;
            final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, R.id.icon);
            if (imageView != null) {
                id = 2131363594;
                final TextView textView = (TextView)ViewBindings.findChildViewById(view, 2131363594);
                if (textView != null) {
                    id = 2131364596;
                    final TextView textView2 = (TextView)ViewBindings.findChildViewById(view, 2131364596);
                    if (textView2 != null) {
                        // The root is cast to CardView only here, after all four children were
                        // found; a root of another type fails with ClassCastException.
                        return new ViewgroupOptionItemBinding((CardView)view, constraintLayout, imageView, textView, textView2);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public CardView getRoot() {
        return this.rootCard;
    }
}
