/*
 * Inflates a ConstraintLayout-rooted screen and binds seven required children: two
 * AppCompatButtons, four TextViews and one ImageView. inflate hands the root to bind, which
 * searches for each child in a fixed order and throws NullPointerException naming the first absent
 * one. When all are found, bind passes the seven views, with the root cast to ConstraintLayout, to
 * the private constructor.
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

public final class FragmentObApplyBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout, so bind requires the inflated root to be one; any other root type
     * fails the cast in bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnPrimary;

    @NonNull
    public final AppCompatButton btnSecondary;

    @NonNull
    public final TextView detailsText;

    @NonNull
    public final ImageView headerIcon;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView headerSubtitle;

    @NonNull
    public final TextView headerTitle;

    private FragmentObApplyBinding(@NonNull final ConstraintLayout rootView, @NonNull final AppCompatButton btnPrimary, @NonNull final AppCompatButton btnSecondary, @NonNull final TextView detailsText, @NonNull final ImageView headerIcon, @NonNull final TextView footerText, @NonNull final TextView headerSubtitle, @NonNull final TextView headerTitle) {
        this.rootView = rootView;
        this.btnPrimary = btnPrimary;
        this.btnSecondary = btnSecondary;
        this.detailsText = detailsText;
        this.headerIcon = headerIcon;
        this.footerText = footerText;
        this.headerSubtitle = headerSubtitle;
        this.headerTitle = headerTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObApplyBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false here so the call returns the inflated root itself; with true, the
        // inflater would return parent instead. Attaching, when requested, is done separately by
        // addView.
        final View root = inflater.inflate(2131558909, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObApplyBinding bind(@NonNull final View rootView) {
        // Tracks the current lookup so the throw after the labeled block can name whichever view
        // was missing.
        int id;
        missingId: {
            id = 2131362311;
            // Null when no child of rootView carries this id; the generic result is cast to
            // AppCompatButton by the assignment.
            final AppCompatButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
            if (btnPrimary == null) {
                break missingId;
            }
            id = 2131363561;
            final AppCompatButton btnSecondary = ViewBindings.findChildViewById(rootView, id);
            if (btnSecondary == null) {
                break missingId;
            }
            id = 2131363584;
            final TextView detailsText = ViewBindings.findChildViewById(rootView, id);
            if (detailsText == null) {
                break missingId;
            }
            id = 2131363591;
            final ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
            if (headerIcon == null) {
                break missingId;
            }
            id = 2131363752;
            final TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }
            id = 2131364537;
            final TextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (headerSubtitle == null) {
                break missingId;
            }
            id = 2131364716;
            final TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }
            // Reached only when all seven lookups succeeded. Argument order must match the
            // constructor's parameter order, because several arguments share the TextView type and
            // a swap would still compile.
            return new FragmentObApplyBinding((ConstraintLayout) rootView, btnPrimary, btnSecondary, detailsText, headerIcon, footerText, headerSubtitle, headerTitle);
        }
        // For example, if btnPrimary and btnSecondary are found but detailsText is not, id holds
        // detailsText's value and the message ends with that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
