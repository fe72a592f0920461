/*
 * Binds a layout whose root is a LinearLayout and mixes four plain child views with three included
 * sub-layouts, each wrapped in its own binding object. inflate creates the tree and passes it to
 * bind. bind resolves the includes first and then the plain views, stopping at the first ID it
 * cannot find. The resulting object holds final references, so it stays tied to the single tree it
 * was built from.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

public final class FragmentFamilyContentBlockArkBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BannerFamilyBinding bannerInclude;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final RecyclerView listRecyclerView;

    @NonNull
    public final ListitemTextviewImgBinding listItemInclude;

    @NonNull
    public final SearchView searchView;

    @NonNull
    public final RecyclerView secondaryRecyclerView;

    @NonNull
    public final ToolbarBinding toolbarInclude;

    private FragmentFamilyContentBlockArkBinding(
        @NonNull LinearLayout rootView,
        @NonNull BannerFamilyBinding bannerInclude,
        @NonNull MaterialCardView cardView,
        @NonNull RecyclerView listRecyclerView,
        @NonNull ListitemTextviewImgBinding listItemInclude,
        @NonNull SearchView searchView,
        @NonNull RecyclerView secondaryRecyclerView,
        @NonNull ToolbarBinding toolbarInclude
    ) {
        this.rootView = rootView;
        this.bannerInclude = bannerInclude;
        this.cardView = cardView;
        this.listRecyclerView = listRecyclerView;
        this.listItemInclude = listItemInclude;
        this.searchView = searchView;
        this.secondaryRecyclerView = secondaryRecyclerView;
        this.toolbarInclude = toolbarInclude;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFamilyContentBlockArkBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The integer literal is the layout resource to inflate. false keeps inflate returning
        // that layout's root for bind, while a non-null parent still supplies LayoutParams.
        View root = inflater.inflate(2131558816, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent makes addView throw NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFamilyContentBlockArkBinding bind(@NonNull View rootView) {
        int id;
        // Each break leaves id holding the ID that just failed, because id lives outside the
        // labeled block and is set before every lookup.
        missingId: {
            id = 2131362233;
            View bannerInclude = ViewBindings.findChildViewById(rootView, id);
            if (bannerInclude == null) {
                break missingId;
            }
            // The included view found by ID is handed to its own binding's bind, so the field
            // exposes the include's inner views through a typed object rather than a bare View.
            BannerFamilyBinding binding_bannerInclude = BannerFamilyBinding.bind(bannerInclude);

            id = 2131362962;
            View listItemInclude = ViewBindings.findChildViewById(rootView, id);
            if (listItemInclude == null) {
                break missingId;
            }
            ListitemTextviewImgBinding binding_listItemInclude = ListitemTextviewImgBinding.bind(listItemInclude);

            id = 2131363765;
            View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
            if (toolbarInclude == null) {
                break missingId;
            }
            // The toolbar include gets the same treatment: it is looked up like any child, then
            // wrapped in ToolbarBinding.
            ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

            id = 2131364244;
            RecyclerView listRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (listRecyclerView == null) {
                break missingId;
            }

            id = 2131364376;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = 2131364382;
            RecyclerView secondaryRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (secondaryRecyclerView == null) {
                break missingId;
            }

            id = 2131364371;
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeed. The arguments follow the constructor's
            // order, not the lookup order, and the cast throws ClassCastException for a
            // non-LinearLayout root.
            return new FragmentFamilyContentBlockArkBinding((LinearLayout) rootView, binding_bannerInclude,
                cardView, listRecyclerView, binding_listItemInclude, searchView, secondaryRecyclerView,
                binding_toolbarInclude);
        }
        // For example, if the banner and list-item includes resolve but the toolbar include is
        // absent, id still holds the toolbar literal and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
