/*
 * Wraps one inflated list-row layout and exposes its check box, two text views and divider as
 * fields, so callers avoid repeated view lookups. Callers either inflate a new row, which always
 * ends in bind, or pass an existing row root straight to bind; bind resolves every child up front
 * and throws if any one is absent.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.valvibex.aiwizardlibrary.R;

public final class ViewgroupVpnWifiBandItemBinding implements ViewBinding {
    public final SelectedItemCheckBox checkBox;
    public final View divider;
    public final TextView nameText;
    private final ConstraintLayout rootView;
    public final TextView subtitleText;

    private ViewgroupVpnWifiBandItemBinding(ConstraintLayout rootView, SelectedItemCheckBox checkBox, TextView nameText, TextView subtitleText, View divider) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Children are looked up in a fixed order, and id is updated before each lookup so the thrown
     * message names the first missing child. For example, if the check box is found but the name
     * text is not, the message names the name text's ID. The root must be a ConstraintLayout or
     * the cast fails.
     */
    public static ViewgroupVpnWifiBandItemBinding bind(View rootView) {
        int id = R.id.icon;
        SelectedItemCheckBox checkBox = (SelectedItemCheckBox) ViewBindings.findChildViewById(rootView, R.id.icon);
        if (checkBox != null) {
            id = 2131364537;
            TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, 2131364537);
            if (nameText != null) {
                id = 2131364594;
                TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, 2131364594);
                if (subtitleText != null) {
                    id = 2131365007;
                    View divider = ViewBindings.findChildViewById(rootView, 2131365007);
                    if (divider != null) {
                        return new ViewgroupVpnWifiBandItemBinding((ConstraintLayout) rootView, checkBox, nameText, subtitleText, divider);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ViewgroupVpnWifiBandItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating detached still lets the inflater take layout parameters from parent, while the
        // view is attached at most once, by the explicit addView below; attachToParent true needs
        // a non-null parent.
        View root = inflater.inflate(2131559450, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
