/*
 * Binds a layout with a CoordinatorLayout root that holds nine required child views, among them an
 * app bar with a collapsing toolbar, a swipe-refresh container and a nested scroll view. inflate
 * creates the tree and calls bind. bind resolves each child by ID in a fixed sequence and throws
 * on the first that is absent, naming its resource. All references are final and point into the
 * single tree given to bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class FragmentFeatureBase2Binding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    @NonNull
    public final LinearLayout contentFrameLayout;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, after every one of the nine children has been
     * found.
     */
    private FragmentFeatureBase2Binding(
        @NonNull CoordinatorLayout rootView,
        @NonNull AppBarLayout appBarLayout,
        @NonNull CollapsingToolbarLayout collapsingToolbar,
        @NonNull LinearLayout contentFrameLayout,
        @NonNull ImageView iconImage,
        @NonNull LinearLayout rootLayout,
        @NonNull NestedScrollView scrollView,
        @NonNull SwipeRefreshLayout swipeRefreshLayout,
        @NonNull TextView titleText,
        @NonNull Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.collapsingToolbar = collapsingToolbar;
        this.contentFrameLayout = contentFrameLayout;
        this.iconImage = iconImage;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.titleText = titleText;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFeatureBase2Binding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The integer literal is the layout resource to inflate. false keeps inflate returning
        // that layout's root for bind, while a non-null parent still supplies LayoutParams.
        View root = inflater.inflate(2131558827, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must not be null or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFeatureBase2Binding bind(@NonNull View rootView) {
        // id sits outside the labeled block so that after a break it still holds the ID whose
        // lookup just failed, for the error message.
        int id;
        missingId: {
            id = 2131362131;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = 2131362522;
            CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
            if (collapsingToolbar == null) {
                break missingId;
            }

            id = 2131362583;
            LinearLayout contentFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentFrameLayout == null) {
                break missingId;
            }

            id = 2131362987;
            // Lookups run in ascending literal order rather than field order, so titleText is
            // resolved before iconImage. This only changes which missing view is reported first.
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362988;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131363765;
            // The toolbar is taken as an androidx Toolbar view directly, with no nested binding
            // wrapping it.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = 2131364361;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = 2131364612;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = 2131364878;
            LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
            if (rootLayout == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeed. The cast throws ClassCastException if
            // rootView is not a CoordinatorLayout.
            return new FragmentFeatureBase2Binding((CoordinatorLayout) rootView, appBarLayout, collapsingToolbar,
                contentFrameLayout, iconImage, rootLayout, scrollView, swipeRefreshLayout,
                titleText, toolbar);
        }
        // For example, if the first five lookups succeed but the toolbar lookup returns null, id
        // still holds the toolbar literal and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
