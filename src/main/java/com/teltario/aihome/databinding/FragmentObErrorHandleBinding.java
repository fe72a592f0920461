/*
 * Binds a ConstraintLayout-rooted screen with nine required children: one AppCompatButton, two
 * ImageViews and six TextViews. inflate creates the root, adds it to parent only when asked, and
 * hands it to bind. bind looks up each child in a fixed order inside a labeled block and either
 * passes them all to the private constructor or throws NullPointerException naming the first
 * missing one.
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

public final class FragmentObErrorHandleBinding implements ViewBinding {
    /**
     * Kept as ConstraintLayout, so a root of any other type fails the cast in bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Every view field is public, final and assigned exactly once, in the constructor, from bind's
     * checked lookups.
     */
    @NonNull
    public final AppCompatButton btnPrimary;

    @NonNull
    public final TextView headerLabel;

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

    private FragmentObErrorHandleBinding(@NonNull final ConstraintLayout rootView, @NonNull final AppCompatButton btnPrimary, @NonNull final TextView headerLabel, @NonNull final ImageView headerIcon, @NonNull final TextView headerTitle, @NonNull final ImageView instructionIcon, @NonNull final TextView instructionText, @NonNull final TextView note1Text, @NonNull final TextView note2Text, @NonNull final TextView note3Text) {
        this.rootView = rootView;
        this.btnPrimary = btnPrimary;
        this.headerLabel = headerLabel;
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
    public static FragmentObErrorHandleBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot false makes the call return the new root instead of parent, which bind
        // needs, while parent still provides layout params.
        final View root = inflater.inflate(2131558912, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObErrorHandleBinding bind(@NonNull final View rootView) {
        // Updated before each search so the shared throw at the end can name the view that was
        // absent.
        int id;
        missingId: {
            id = 2131362355;
            // Null when no child of rootView has this id; the assignment casts the result to
            // AppCompatButton.
            final AppCompatButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
            if (btnPrimary == null) {
                break missingId;
            }
            id = 2131362934;
            final TextView headerLabel = ViewBindings.findChildViewById(rootView, id);
            if (headerLabel == null) {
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
            id = 2131364862;
            final TextView note3Text = ViewBindings.findChildViewById(rootView, id);
            if (note3Text == null) {
                break missingId;
            }
            // The six TextView arguments share a type, so their order here is checked only against
            // the constructor's parameter order, not by the compiler.
            return new FragmentObErrorHandleBinding((ConstraintLayout) rootView, btnPrimary, headerLabel, headerIcon, headerTitle, instructionIcon, instructionText, note1Text, note2Text, note3Text);
        }
        // Example: if the first eight lookups succeed and note3Text's fails, id holds note3Text's
        // value and getResourceName renders it into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
