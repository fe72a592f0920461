/*
 * Binds a ConstraintLayout-rooted screen with one button, one icon, two text views and three step
 * rows, each step row wrapped in a ViewgroupStepItemBinding. bind looks up every child in order,
 * wrapping each step as soon as it is found, and throws naming the first absent id. inflate only
 * creates the root and optionally attaches it before delegating to bind.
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

public final class FragmentObBt8ErrorHandleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnPrimary;

    @NonNull
    public final ImageView headerIcon;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final TextView instructionText;

    /**
     * step1 to step3 are three instances of the same nested binding type, one per included step
     * view.
     */
    @NonNull
    public final ViewgroupStepItemBinding step1;

    @NonNull
    public final ViewgroupStepItemBinding step2;

    @NonNull
    public final ViewgroupStepItemBinding step3;

    private FragmentObBt8ErrorHandleBinding(@NonNull final ConstraintLayout rootView, @NonNull final AppCompatButton btnPrimary, @NonNull final ImageView headerIcon, @NonNull final TextView headerTitle, @NonNull final TextView instructionText, @NonNull final ViewgroupStepItemBinding step1, @NonNull final ViewgroupStepItemBinding step2, @NonNull final ViewgroupStepItemBinding step3) {
        this.rootView = rootView;
        this.btnPrimary = btnPrimary;
        this.headerIcon = headerIcon;
        this.headerTitle = headerTitle;
        this.instructionText = instructionText;
        this.step1 = step1;
        this.step2 = step2;
        this.step3 = step3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentObBt8ErrorHandleBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot stays false so bind receives the inflated root rather than parent; the
        // optional attachment follows through addView.
        final View root = inflater.inflate(2131558910, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentObBt8ErrorHandleBinding bind(@NonNull final View rootView) {
        // Reassigned before every lookup, so once control leaves the labeled block it identifies
        // the missing view.
        int id;
        missingId: {
            id = 2131362362;
            final AppCompatButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
            if (btnPrimary == null) {
                break missingId;
            }
            id = 2131363591;
            final ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
            if (headerIcon == null) {
                break missingId;
            }
            id = 2131363593;
            final TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }
            id = 2131364590;
            final TextView instructionText = ViewBindings.findChildViewById(rootView, id);
            if (instructionText == null) {
                break missingId;
            }
            id = 2131364586;
            // Looked up as a plain View because only the nested binding needs its inner views;
            // ViewgroupStepItemBinding.bind wraps it right after the null check.
            final View step1 = ViewBindings.findChildViewById(rootView, id);
            if (step1 == null) {
                break missingId;
            }
            final ViewgroupStepItemBinding step1Binding = ViewgroupStepItemBinding.bind(step1);
            id = 2131364587;
            final View step2 = ViewBindings.findChildViewById(rootView, id);
            if (step2 == null) {
                break missingId;
            }
            final ViewgroupStepItemBinding step2Binding = ViewgroupStepItemBinding.bind(step2);
            id = 2131364588;
            final View step3 = ViewBindings.findChildViewById(rootView, id);
            if (step3 == null) {
                break missingId;
            }
            // step3 is wrapped inline here instead of through a local; every other argument was
            // already checked for null above.
            return new FragmentObBt8ErrorHandleBinding((ConstraintLayout) rootView, btnPrimary, headerIcon, headerTitle, instructionText, step1Binding, step2Binding, ViewgroupStepItemBinding.bind(step3));
        }
        // If step1 and step2 are found but step3 is not, id still holds step3's value, so the
        // message names that resource as resolved by rootView's Resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
