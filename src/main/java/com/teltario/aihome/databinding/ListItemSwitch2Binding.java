/*
 * Wraps an inflated ConstraintLayout row and keeps typed references to a divider view, two
 * Guidelines, a LoadingSwitchCompat toggle and two text views. Inflate builds the tree, and bind
 * resolves all six children in a fixed order before constructing the binding. The guidelines are
 * bound like any other child, so a layout edit that drops one breaks bind even though a Guideline
 * draws nothing.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.commonui.LoadingSwitchCompat;
import com.valvibex.aiwizardlibrary.R;

public final class ListItemSwitch2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Typed as plain View, so any view class at that id satisfies the lookup.
     */
    @NonNull
    public final View bottomDivider;
    @NonNull
    public final Guideline iconEnd;
    @NonNull
    public final Guideline paddingEnd;
    /**
     * LoadingSwitchCompat is a custom view class; the view at the toggle id must be that class, or
     * the assignment after lookup throws ClassCastException.
     */
    @NonNull
    public final LoadingSwitchCompat toggle;
    @NonNull
    public final TextView summary;
    @NonNull
    public final TextView title;
    private ListItemSwitch2Binding(@NonNull ConstraintLayout rootView, @NonNull View bottomDivider,
            @NonNull Guideline iconEnd, @NonNull Guideline paddingEnd,
            @NonNull LoadingSwitchCompat toggle, @NonNull TextView summary,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.bottomDivider = bottomDivider;
        this.iconEnd = iconEnd;
        this.paddingEnd = paddingEnd;
        this.toggle = toggle;
        this.summary = summary;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemSwitch2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemSwitch2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is deferred to addView below, so the inflater returns the row root instead of the
        // parent.
        View root = inflater.inflate(R.layout.list_item_switch2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemSwitch2Binding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Six lookups run in declaration order; a null at any step breaks out with id naming that
        // step, so later children are not searched.
        missingId: {
            id = 2131362663;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = 2131363103;
            Guideline iconEnd = ViewBindings.findChildViewById(rootView, id);
            if (iconEnd == null) {
                break missingId;
            }

            id = 2131363109;
            Guideline paddingEnd = ViewBindings.findChildViewById(rootView, id);
            if (paddingEnd == null) {
                break missingId;
            }

            id = 2131363542;
            LoadingSwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
            if (toggle == null) {
                break missingId;
            }

            // Example: if every earlier lookup succeeds and this one returns null, the break
            // leaves id at this summary value and the message names it.
            id = 2131363651;
            TextView summary = ViewBindings.findChildViewById(rootView, id);
            if (summary == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ListItemSwitch2Binding((ConstraintLayout) rootView, bottomDivider, iconEnd,
                    paddingEnd, toggle, summary, title);
        }
        // getResourceName turns the stored integer into a package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
