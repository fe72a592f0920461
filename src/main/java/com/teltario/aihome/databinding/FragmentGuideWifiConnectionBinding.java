/*
 * Binds a layout whose root is a NestedScrollView and carries fifteen references: plain buttons,
 * images, text views and a progress bar, four rows of one shared item-binding type, a toolbar
 * include, and the root itself exposed a second time. inflate creates the tree and calls bind.
 * bind resolves each child by ID and throws on the first that is missing, naming its resource. The
 * four row fields share one binding type, but each wraps a different included view found by its
 * own ID.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

public final class FragmentGuideWifiConnectionBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final AppCompatButton firstButton;

    @NonNull
    public final AppCompatButton secondButton;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding firstItem;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding secondItem;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding thirdItem;

    @NonNull
    public final ListItemPrelinkWifiGuideMsgBinding fourthItem;

    @NonNull
    public final ToolbarBinding toolbarInclude;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final NestedScrollView contentScrollView;

    @NonNull
    public final AppCompatButton thirdButton;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView ssidText;

    /**
     * Private, so instances come only from bind, after all fourteen lookups have succeeded.
     */
    private FragmentGuideWifiConnectionBinding(
        @NonNull NestedScrollView rootView,
        @NonNull AppCompatButton firstButton,
        @NonNull AppCompatButton secondButton,
        @NonNull ImageView firstImage,
        @NonNull ImageView imageView2,
        @NonNull TextView titleText,
        @NonNull ListItemPrelinkWifiGuideMsgBinding firstItem,
        @NonNull ListItemPrelinkWifiGuideMsgBinding secondItem,
        @NonNull ListItemPrelinkWifiGuideMsgBinding thirdItem,
        @NonNull ListItemPrelinkWifiGuideMsgBinding fourthItem,
        @NonNull ToolbarBinding toolbarInclude,
        @NonNull ProgressBar progressBar,
        @NonNull NestedScrollView contentScrollView,
        @NonNull AppCompatButton thirdButton,
        @NonNull TextView messageText,
        @NonNull TextView ssidText
    ) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.firstImage = firstImage;
        this.imageView2 = imageView2;
        this.titleText = titleText;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
        this.toolbarInclude = toolbarInclude;
        this.progressBar = progressBar;
        this.contentScrollView = contentScrollView;
        this.thirdButton = thirdButton;
        this.messageText = messageText;
        this.ssidText = ssidText;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGuideWifiConnectionBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The integer literal is the layout resource to inflate. false keeps inflate returning
        // that layout's root for bind, while a non-null parent still supplies LayoutParams.
        View root = inflater.inflate(2131558845, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null, otherwise addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGuideWifiConnectionBinding bind(@NonNull View rootView) {
        // id lives outside the labeled block and is set before every lookup, so after a break it
        // holds the ID that just failed.
        int id;
        missingId: {
            id = 2131362992;
            AppCompatButton firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = 2131363056;
            AppCompatButton secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = 2131363182;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = 2131363183;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = 2131363593;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131363713;
            // Included rows are found as plain Views and then wrapped. The four row lookups use
            // consecutive literals and are bound in that same sequence to firstItem through
            // fourthItem.
            View firstItem = ViewBindings.findChildViewById(rootView, id);
            if (firstItem == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_firstItem = ListItemPrelinkWifiGuideMsgBinding
                .bind(firstItem);

            id = 2131363714;
            View secondItem = ViewBindings.findChildViewById(rootView, id);
            if (secondItem == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_secondItem = ListItemPrelinkWifiGuideMsgBinding
                .bind(secondItem);

            id = 2131363715;
            View thirdItem = ViewBindings.findChildViewById(rootView, id);
            if (thirdItem == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_thirdItem = ListItemPrelinkWifiGuideMsgBinding
                .bind(thirdItem);

            id = 2131363716;
            View fourthItem = ViewBindings.findChildViewById(rootView, id);
            if (fourthItem == null) {
                break missingId;
            }
            ListItemPrelinkWifiGuideMsgBinding binding_fourthItem = ListItemPrelinkWifiGuideMsgBinding
                .bind(fourthItem);

            id = 2131363765;
            View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
            if (toolbarInclude == null) {
                break missingId;
            }
            // The toolbar include is looked up like any child, then wrapped in ToolbarBinding.
            ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

            id = 2131364134;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // No lookup is made here: contentScrollView is the root view cast again, so it and
            // getRoot() return the same object, and this step can never cause a break.
            NestedScrollView contentScrollView = (NestedScrollView) rootView;

            id = 2131364476;
            AppCompatButton thirdButton = ViewBindings.findChildViewById(rootView, id);
            if (thirdButton == null) {
                break missingId;
            }

            id = 2131365136;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // This one ID comes from the imported R class rather than a literal, so it resolves
            // through that class's generated constant.
            id = R.id.wifi_name;
            TextView ssidText = ViewBindings.findChildViewById(rootView, id);
            if (ssidText == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups succeed; contentScrollView needs none. The
            // cast throws ClassCastException if the root is not a NestedScrollView.
            return new FragmentGuideWifiConnectionBinding((NestedScrollView) rootView, firstButton, secondButton,
                firstImage, imageView2, titleText, binding_firstItem, binding_secondItem,
                binding_thirdItem, binding_fourthItem, binding_toolbarInclude, progressBar,
                contentScrollView, thirdButton, messageText, ssidText);
        }
        // For example, if every lookup up to progressBar succeeds but thirdButton's returns null,
        // id holds thirdButton's literal and the thrown message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
