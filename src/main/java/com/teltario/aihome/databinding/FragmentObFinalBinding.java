/*
 * Binds a ConstraintLayout-rooted screen with nine required children: two AppCompatButtons, two
 * ImageViews and five TextViews. bind walks the lookups in a fixed order and leaves its labeled
 * block on the first null to throw NullPointerException with that resource's name; otherwise it
 * constructs the binding. inflate produces the root, attaches it if asked, then delegates to bind.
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

public final class FragmentObFinalBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout, which requires the layout's root element to be one for bind's
     * cast to succeed.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * btnPrimary and btnSecondary are both AppCompatButton, so only their ids distinguish them
     * during lookup.
     */
    @NonNull
    public final AppCompatButton btnPrimary;

    @NonNull
    public final AppCompatButton btnSecondary;

    @NonNull
    public final ImageView headerIcon;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final ImageView instructionIcon;

    @NonNull
    public final TextView instructionText;

    @NonNull
    public final TextView note1Text;

    @NonNull
    public final TextView note2Text;

    @NonNull
    public final TextView note3Text;

    private FragmentObFinalBinding(@NonNull final ConstraintLayout rootView, @NonNull final AppCompatButton btnPrimary, @NonNull final AppCompatButton btnSecondary, @NonNull final ImageView headerIcon, @NonNull final TextView headerTitle, @NonNull final ImageView instructionIcon, @NonNull final TextView instructionText, @NonNull final TextView note1Text, @NonNull final TextView note2Text, @NonNull final TextView note3Text) {
        this.rootView = rootView;
        this.btnPrimary = btnPrimary;
        this.btnSecondary = btnSecondary;
        this.headerIcon = headerIcon;
        this.headerTitle = headerTitle;
        this.instructionIcon = instructionIcon;
        this.instructionText = instructionText;
        this.note1Text = note1Text;
        this.note2Text = note2Text;
        this.note3Text = note3Text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObFinalBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // With attachToRoot false the inflater returns the inflated view itself; with true it
        // would return parent, and bind would search the wrong view.
        final View root = inflater.inflate(2131558913, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObFinalBinding bind(@NonNull final View rootView) {
        // id names the current search, so when the block is left by a break it reports the absent
        // view.
        int id;
        missingId: {
            id = 2131362307;
            // The generic result of findChildViewById is cast to AppCompatButton here; a wrong
            // view class under this id throws ClassCastException instead of returning null.
            final AppCompatButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
            if (btnPrimary == null) {
                break missingId;
            }
            id = 2131362331;
            final AppCompatButton btnSecondary = ViewBindings.findChildViewById(rootView, id);
            if (btnSecondary == null) {
                break missingId;
            }
            id = 2131363219;
            final ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
            if (headerIcon == null) {
                break missingId;
            }
            id = 2131363584;
            final TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }
            id = 2131363591;
            final ImageView instructionIcon = ViewBindings.findChildViewById(rootView, id);
            if (instructionIcon == null) {
                break missingId;
            }
            id = 2131363593;
            final TextView instructionText = ViewBindings.findChildViewById(rootView, id);
            if (instructionText == null) {
                break missingId;
            }
            id = 2131363752;
            final TextView note1Text = ViewBindings.findChildViewById(rootView, id);
            if (note1Text == null) {
                break missingId;
            }
            id = 2131364537;
            final TextView note2Text = ViewBindings.findChildViewById(rootView, id);
            if (note2Text == null) {
                break missingId;
            }
            id = 2131365052;
            final TextView note3Text = ViewBindings.findChildViewById(rootView, id);
            if (note3Text == null) {
                break missingId;
            }
            // Reached only after all nine lookups return non-null; the arguments must follow the
            // constructor's parameter order.
            return new FragmentObFinalBinding((ConstraintLayout) rootView, btnPrimary, btnSecondary, headerIcon, headerTitle, instructionIcon, instructionText, note1Text, note2Text, note3Text);
        }
        // If btnPrimary is found but btnSecondary is not, id holds btnSecondary's value and the
        // message ends with that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
