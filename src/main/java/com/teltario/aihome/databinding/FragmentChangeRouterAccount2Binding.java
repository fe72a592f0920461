/*
 * Binds the inflated layout of an account form to typed fields: username, password, new-password
 * and confirm inputs with their layouts, a strength view, a list, a progress bar, a barrier and an
 * included toolbar. inflate builds the view tree and passes it to bind. bind looks up each child
 * under the root in ascending id order and throws, naming the first one that is missing. The
 * toolbar is itself an included layout, so its children are bound by
 * ToolbarWithTextviewBinding.bind and exposed as a nested binding. The root is exposed twice,
 * through getRoot and through scrollView, and both refer to the same NestedScrollView.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.settings.PwdStrengthView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentChangeRouterAccount2Binding implements ViewBinding {
    /**
     * The same instance is also stored in scrollView, because bind takes scrollView from the root
     * itself and not from a lookup.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final TextInputEditText usernameInput;

    @NonNull
    public final TextInputLayout usernameLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextInputEditText passwordInput;

    @NonNull
    public final TextInputLayout passwordLayout;

    /**
     * A nested binding, not a view. Its own views are reached through its fields, and its root is
     * the child found under the toolbar id.
     */
    @NonNull
    public final ToolbarWithTextviewBinding toolbar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextInputEditText confirmInput;

    @NonNull
    public final TextInputLayout confirmLayout;

    /**
     * PwdStrengthView is a custom view from the app's settings package. It is looked up like the
     * other views, so the layout must declare that exact type under its id for the cast to hold.
     */
    @NonNull
    public final PwdStrengthView passwordStrength;

    @NonNull
    public final TextInputEditText newPasswordInput;

    @NonNull
    public final TextInputLayout newPasswordLayout;

    /**
     * Fifteen values, all set once. Only bind calls this, after every lookup has succeeded.
     */
    private FragmentChangeRouterAccount2Binding(@NonNull NestedScrollView rootView, @NonNull Barrier barrier,
            @NonNull TextInputEditText usernameInput, @NonNull TextInputLayout usernameLayout,
            @NonNull NestedScrollView scrollView, @NonNull TextInputEditText passwordInput,
            @NonNull TextInputLayout passwordLayout, @NonNull ToolbarWithTextviewBinding toolbar,
            @NonNull RecyclerView recyclerView, @NonNull ProgressBar progressBar,
            @NonNull TextInputEditText confirmInput, @NonNull TextInputLayout confirmLayout,
            @NonNull PwdStrengthView passwordStrength, @NonNull TextInputEditText newPasswordInput,
            @NonNull TextInputLayout newPasswordLayout) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.usernameInput = usernameInput;
        this.usernameLayout = usernameLayout;
        this.scrollView = scrollView;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.confirmInput = confirmInput;
        this.confirmLayout = confirmLayout;
        this.passwordStrength = passwordStrength;
        this.newPasswordInput = newPasswordInput;
        this.newPasswordLayout = newPasswordLayout;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChangeRouterAccount2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching the root, although parent still supplies layout
        // params. The root is attached below only when attachToParent is true, which needs a
        // non-null parent.
        View root = inflater.inflate(2131558777, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChangeRouterAccount2Binding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        // Lookups run in a fixed order, and the first missing child ends the block through a
        // break. Children that come later are not checked, so only one missing id is ever reported
        // per call.
        missingId: {
            id = 2131362235;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = 2131362557;
            TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
            if (usernameInput == null) {
                break missingId;
            }

            id = 2131362558;
            TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
            if (usernameLayout == null) {
                break missingId;
            }

            // Not a lookup: the root itself is cast and used as scrollView. Because this comes
            // after three lookups, a wrong root type surfaces as a ClassCastException only when
            // the barrier and both username views are present; otherwise the missing-view
            // exception comes first.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = 2131362619;
            TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            id = 2131362620;
            TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = 2131363765;
            // Fetched as a plain View because it is the root of an included layout, which is then
            // wrapped by its own binding.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Any missing view inside the toolbar is reported by that binding's own bind, which
            // throws before this method goes on to the list lookup.
            ToolbarWithTextviewBinding binding_toolbar = ToolbarWithTextviewBinding.bind(toolbar);

            id = 2131364000;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131364124;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131364174;
            TextInputEditText confirmInput = ViewBindings.findChildViewById(rootView, id);
            if (confirmInput == null) {
                break missingId;
            }

            id = 2131364175;
            TextInputLayout confirmLayout = ViewBindings.findChildViewById(rootView, id);
            if (confirmLayout == null) {
                break missingId;
            }

            id = 2131364179;
            // A view of a different type under this id fails with a ClassCastException during
            // assignment, not with the missing-view exception.
            PwdStrengthView passwordStrength = ViewBindings.findChildViewById(rootView, id);
            if (passwordStrength == null) {
                break missingId;
            }

            id = 2131364990;
            TextInputEditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
            if (newPasswordInput == null) {
                break missingId;
            }

            id = 2131364991;
            TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (newPasswordLayout == null) {
                break missingId;
            }

            // rootView is passed twice, once as the root and once already cast as scrollView, so
            // getRoot and scrollView return the same object.
            return new FragmentChangeRouterAccount2Binding((NestedScrollView) rootView, barrier, usernameInput,
                    usernameLayout, scrollView, passwordInput, passwordLayout, binding_toolbar, recyclerView,
                    progressBar, confirmInput, confirmLayout, passwordStrength, newPasswordInput, newPasswordLayout);
        }
        // The failed id is turned into its resource name for the message. For example, if the
        // toolbar view is absent, id holds the toolbar's id and that name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
