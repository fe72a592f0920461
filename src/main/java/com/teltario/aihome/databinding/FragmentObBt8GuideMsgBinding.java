/*
 * Binds a ConstraintLayout-rooted screen with one AppCompatButton, two ImageViews and four
 * TextViews. bind searches for them in a fixed sequence and stops at the first absent one to throw
 * NullPointerException with its resource name; otherwise it builds the binding through the private
 * constructor. inflate builds the root, optionally adds it to parent, then calls bind.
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

public final class FragmentObBt8GuideMsgBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Public final fields are assigned once in the constructor and are non-null whenever bind
     * returns.
     */
    @NonNull
    public final AppCompatButton btnPlus;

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

    private FragmentObBt8GuideMsgBinding(@NonNull final ConstraintLayout rootView, @NonNull final AppCompatButton btnPlus, @NonNull final ImageView headerIcon, @NonNull final TextView headerTitle, @NonNull final ImageView instructionIcon, @NonNull final TextView instructionText, @NonNull final TextView note1Text, @NonNull final TextView note2Text) {
        this.rootView = rootView;
        this.btnPlus = btnPlus;
        this.headerIcon = headerIcon;
        this.headerTitle = headerTitle;
        this.instructionIcon = instructionIcon;
        this.instructionText = instructionText;
        this.note1Text = note1Text;
        this.note2Text = note2Text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObBt8GuideMsgBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflated root is returned directly because attachToRoot is false, and parent only
        // supplies layout params at this point.
        final View root = inflater.inflate(2131558911, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObBt8GuideMsgBinding bind(@NonNull final View rootView) {
        // Holds whichever id is being searched, so the throw after the block reports the one that
        // failed.
        int id;
        missingId: {
            id = 2131362342;
            // Each assignment casts the generic lookup result to the field's declared type, so a
            // view of a different class under this id throws ClassCastException rather than
            // yielding null.
            final AppCompatButton btnPlus = ViewBindings.findChildViewById(rootView, id);
            if (btnPlus == null) {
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
            // Argument order must follow the constructor, because the four TextViews and the two
            // ImageViews could be swapped without a compile error.
            return new FragmentObBt8GuideMsgBinding((ConstraintLayout) rootView, btnPlus, headerIcon, headerTitle, instructionIcon, instructionText, note1Text, note2Text);
        }
        // If btnPlus, headerIcon and headerTitle are found but instructionIcon is not, id holds
        // instructionIcon's value and the message ends with its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
