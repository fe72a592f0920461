/*
 * Binds a ConstraintLayout holding two Material TextInputEditText and TextInputLayout pairs plus a
 * PwdStrengthView. bind fetches the five children in a fixed order by numeric ID and builds the
 * binding only when all five are found. Otherwise it throws a NullPointerException named after the
 * first missing ID. inflate is the factory that also creates the views.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.settings.PwdStrengthView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewgroupQisWifiSetup2Binding implements ViewBinding {
    private final ConstraintLayout rootLayout;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordLayout;
    /**
     * A type from the app's settings package; bind requires a view of this class, or a subclass,
     * at its ID, or the cast fails.
     */
    public final PwdStrengthView strengthView;
    public final TextInputEditText confirmInput;
    public final TextInputLayout confirmLayout;

    private ViewgroupQisWifiSetup2Binding(final ConstraintLayout rootLayout, final TextInputEditText passwordInput, final TextInputLayout passwordLayout, final PwdStrengthView strengthView, final TextInputEditText confirmInput, final TextInputLayout confirmLayout) {
        this.rootLayout = rootLayout;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.strengthView = strengthView;
        this.confirmInput = confirmInput;
        this.confirmLayout = confirmLayout;
    }

    public static ViewgroupQisWifiSetup2Binding bind(final View view) {
        // id is rewritten before every lookup. For example, if 2131364175 returns null, the
        // message names 2131364175, not the already found 2131364174.
        int id = 2131364174;
        final TextInputEditText textInputEditText = (TextInputEditText)ViewBindings.findChildViewById(view, 2131364174);
        if (textInputEditText != null) {
            id = 2131364175;
            final TextInputLayout textInputLayout = (TextInputLayout)ViewBindings.findChildViewById(view, 2131364175);
            if (textInputLayout != null) {
                id = 2131364179;
                final PwdStrengthView pwdStrengthView = (PwdStrengthView)ViewBindings.findChildViewById(view, 2131364179);
                if (pwdStrengthView != null) {
                    id = 2131364550;
                    final TextInputEditText textInputEditText2 = (TextInputEditText)ViewBindings.findChildViewById(view, 2131364550);
                    if (textInputEditText2 != null) {
                        id = 2131364551;
                        final TextInputLayout textInputLayout2 = (TextInputLayout)ViewBindings.findChildViewById(view, 2131364551);
                        if (textInputLayout2 != null) {
                            // The root cast comes last, after all five children exist, so a root
                            // that is not a ConstraintLayout fails with ClassCastException only at
                            // this point.
                            return new ViewgroupQisWifiSetup2Binding((ConstraintLayout)view, textInputEditText, textInputLayout, pwdStrengthView, textInputEditText2, textInputLayout2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ViewgroupQisWifiSetup2Binding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        // The inflater does not attach; a true b adds the root to viewGroup, which must then be
        // non-null.
        final View inflate = layoutInflater.inflate(2131559439, viewGroup, false);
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
