/*
 * Wraps an inflated LinearLayout row with typed references to a SelectedItemCheckBox, a delete
 * ImageButton and a label text view. The three-argument inflate builds the tree and calls bind,
 * which finds the three children in that order and constructs the binding only if all exist.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.valvibex.aiwizardlibrary.R;

public final class ListitemCheckTextviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final SelectedItemCheckBox checkBox;
    @NonNull
    public final ImageButton deleteBtn;
    /**
     * Bound from the view whose id is text, so an absent label is reported under that resource
     * name, not labelText.
     */
    @NonNull
    public final TextView labelText;
    private ListitemCheckTextviewBinding(@NonNull LinearLayout rootView, @NonNull SelectedItemCheckBox checkBox, @NonNull ImageButton deleteBtn, @NonNull TextView labelText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.deleteBtn = deleteBtn;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemCheckTextviewBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The first null lookup breaks out with id set to that lookup; the constructor is reached
        // only after all three succeed.
        missingId: {
            id = 2131362467;
            // SelectedItemCheckBox is a custom view class; the view at this id must be one or the
            // assignment throws ClassCastException.
            SelectedItemCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = 2131363258;
            ImageButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
            if (deleteBtn == null) {
                break missingId;
            }

            id = R.id.text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            return new ListitemCheckTextviewBinding((LinearLayout) rootView, checkBox, deleteBtn,
                    labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListitemCheckTextviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout given as a bare integer resource id, inflated unattached so bind gets its root.
        View root = inflater.inflate(2131559242, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
