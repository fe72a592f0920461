/*
 * Binds a CardView root containing a ConstraintLayout, a CheckBox, an ImageView and four
 * TextViews. bind finds the seven children in a fixed order by numeric ID and records the ID being
 * tried so that a missing one can be named in the exception. It casts the root only when all seven
 * are present. inflate creates the view by numeric layout ID and hands it to bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewgroupQisConfigItemBinding implements ViewBinding {
    private final CardView rootCard;
    /**
     * Found by ID below the card, not the card itself; getRoot returns the card.
     */
    public final ConstraintLayout contentLayout;
    public final CheckBox selectCheckBox;
    public final ImageView iconImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView valueText;
    public final TextView hintText;

    private ViewgroupQisConfigItemBinding(final CardView rootCard, final ConstraintLayout contentLayout, final CheckBox selectCheckBox, final ImageView iconImage, final TextView titleText, final TextView subtitleText, final TextView valueText, final TextView hintText) {
        this.rootCard = rootCard;
        this.contentLayout = contentLayout;
        this.selectCheckBox = selectCheckBox;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.hintText = hintText;
    }

    public static ViewgroupQisConfigItemBinding bind(final View view) {
        int id = 2131362416;
        // 2131362416 is also the first lookup in ViewgroupOptionItemBinding. The later IDs
        // 2131362719, 2131362723 and 2131362740 also open the two scan-item bindings, with the
        // same view types.
        final ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131362416);
        if (constraintLayout != null) {
            id = 2131362467;
            // A child with this ID that is some other widget type fails this cast with
            // ClassCastException, not with the NullPointerException below.
            final CheckBox checkBox = (CheckBox)ViewBindings.findChildViewById(view, 2131362467);
            if (checkBox != null) {
                id = 2131362719;
                final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131362719);
                if (imageView != null) {
                    id = 2131362723;
                    final TextView textView = (TextView)ViewBindings.findChildViewById(view, 2131362723);
                    if (textView != null) {
                        id = 2131362740;
                        final TextView textView2 = (TextView)ViewBindings.findChildViewById(view, 2131362740);
                        if (textView2 != null) {
                            id = 2131363034;
                            final TextView textView3 = (TextView)ViewBindings.findChildViewById(view, 2131363034);
                            if (textView3 != null) {
                                id = 2131363557;
                                final TextView textView4 = (TextView)ViewBindings.findChildViewById(view, 2131363557);
                                if (textView4 != null) {
                                    return new ViewgroupQisConfigItemBinding((CardView)view, constraintLayout, checkBox, imageView, textView, textView2, textView3, textView4);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Traced: if the first six lookups succeed and 2131363557 is absent, id holds 2131363557
        // and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ViewgroupQisConfigItemBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        // When b is true, viewGroup must be non-null, since addView is called on it.
        final View inflate = layoutInflater.inflate(2131559438, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public CardView getRoot() {
        return this.rootCard;
    }
}
