/*
 * Binds a ConstraintLayout row made of two ImageViews, three TextViews, an ImageButton, a
 * Guideline and a Button. bind walks the children in a fixed order and keeps the current ID so
 * that a null lookup can be reported by resource name; only then does it build the binding. The
 * root itself is exposed twice, through getRoot and as contentLayout. inflate always goes through
 * bind, so an inflated row that lacks any child fails at once.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewgroupQisApListItemBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;
    public final ImageView iconImage;
    public final TextView nameText;
    public final ImageButton moreButton;
    /**
     * The Guideline is required too: bind fails if it is absent, even though a guideline only
     * positions other views.
     */
    public final Guideline guideline;
    /**
     * This is not a child lookup. bind passes the root ConstraintLayout for both this field and
     * rootLayout, so the two always refer to the same view.
     */
    public final ConstraintLayout contentLayout;
    public final TextView signalText;
    public final TextView securityText;
    public final ImageView statusImage;
    /** The row's connect button (the known-AP list shows it). */
    public final Button connectButton;

    private ViewgroupQisApListItemBinding(final ConstraintLayout rootLayout, final ImageView iconImage, final TextView nameText, final ImageButton moreButton, final Guideline guideline, final ConstraintLayout contentLayout, final TextView signalText, final TextView securityText, final ImageView statusImage, final Button connectButton) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.nameText = nameText;
        this.moreButton = moreButton;
        this.guideline = guideline;
        this.contentLayout = contentLayout;
        this.signalText = signalText;
        this.securityText = securityText;
        this.statusImage = statusImage;
        this.connectButton = connectButton;
    }

    /**
     * Eight children are checked in order. The root cast happens only after the first four are
     * found, so a root of the wrong type surfaces as a ClassCastException after those lookups.
     */
    public static ViewgroupQisApListItemBinding bind(final View view) {
        // If, for example, the ImageButton lookup returns null, id is left at 2131362667, and the
        // exception below names that resource.
        int id = 2131362172;
        final ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, 2131362172);
        if (imageView != null) {
            id = 2131362218;
            final TextView textView = (TextView)ViewBindings.findChildViewById(view, 2131362218);
            if (textView != null) {
                id = 2131362667;
                final ImageButton imageButton = (ImageButton)ViewBindings.findChildViewById(view, 2131362667);
                if (imageButton != null) {
                    id = 2131363100;
                    final Guideline guideline = (Guideline)ViewBindings.findChildViewById(view, 2131363100);
                    if (guideline != null) {
                        final ConstraintLayout constraintLayout = (ConstraintLayout)view;
                        id = 2131364537;
                        final TextView textView2 = (TextView)ViewBindings.findChildViewById(view, 2131364537);
                        if (textView2 != null) {
                            id = 2131364594;
                            final TextView textView3 = (TextView)ViewBindings.findChildViewById(view, 2131364594);
                            if (textView3 != null) {
                                id = 2131365133;
                                final ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(view, 2131365133);
                                if (imageView2 != null) {
                                    // Only this lookup takes its ID from the app's R class rather
                                    // than a literal. The same id variable is then passed to
                                    // findChildViewById, so the lookup and the error message
                                    // cannot name different IDs.
                                    id = com.teltario.aihome.R.id.connect_button;
                                    final Button button = (Button)ViewBindings.findChildViewById(view, id);
                                    if (button != null) {
                                        return new ViewgroupQisApListItemBinding(constraintLayout, imageView, textView, imageButton, guideline, constraintLayout, textView2, textView3, imageView2, button);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the eight lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ViewgroupQisApListItemBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        // Inflated by numeric layout ID without attaching; when b is true the row is added to
        // viewGroup, which must then be non-null.
        final View inflate = layoutInflater.inflate(2131559436, viewGroup, false);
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
