/*
 * Inflates a layout rooted at a NestedScrollView and binds its required children: one
 * LinearLayout, two title rows and nine info rows, each row wrapped in its own nested binding.
 * inflate hands the new root to bind, which looks the children up one at a time in a fixed order.
 * bind either builds the binding from all of them or throws, naming the first one it could not
 * find. Fields are final and set once in the private constructor, so a binding is only ever
 * produced through bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMultiWanBinding implements ViewBinding {
    /**
     * The same view that bind received, kept with its NestedScrollView type so getRoot can return
     * it without a cast.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * divider and titleItem share ListitemDeviceListTitleBinding, so both rows are wrapped by that
     * same type's bind.
     */
    @NonNull
    public final ListitemDeviceListTitleBinding divider;

    /**
     * Nine separate DeviceListTextInfoTemplateBinding instances, one per included row, each built
     * in bind from its own looked-up view.
     */
    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem1;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem2;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem3;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem4;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem5;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem6;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem7;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem8;

    @NonNull
    public final DeviceListTextInfoTemplateBinding infoItem9;

    @NonNull
    public final ListitemDeviceListTitleBinding titleItem;

    private FragmentMultiWanBinding(@NonNull final NestedScrollView rootView, @NonNull final LinearLayout contentLayout, @NonNull final ListitemDeviceListTitleBinding divider, @NonNull final DeviceListTextInfoTemplateBinding infoItem1, @NonNull final DeviceListTextInfoTemplateBinding infoItem2, @NonNull final DeviceListTextInfoTemplateBinding infoItem3, @NonNull final DeviceListTextInfoTemplateBinding infoItem4, @NonNull final DeviceListTextInfoTemplateBinding infoItem5, @NonNull final DeviceListTextInfoTemplateBinding infoItem6, @NonNull final DeviceListTextInfoTemplateBinding infoItem7, @NonNull final DeviceListTextInfoTemplateBinding infoItem8, @NonNull final DeviceListTextInfoTemplateBinding infoItem9, @NonNull final ListitemDeviceListTitleBinding titleItem) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.divider = divider;
        this.infoItem1 = infoItem1;
        this.infoItem2 = infoItem2;
        this.infoItem3 = infoItem3;
        this.infoItem4 = infoItem4;
        this.infoItem5 = infoItem5;
        this.infoItem6 = infoItem6;
        this.infoItem7 = infoItem7;
        this.infoItem8 = infoItem8;
        this.infoItem9 = infoItem9;
        this.titleItem = titleItem;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMultiWanBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // LayoutInflater takes the first argument as a layout resource. Passing parent with
        // attachToRoot false lets the inflater derive layout params from parent while leaving
        // attachment to the next step.
        final View root = inflater.inflate(2131558901, parent, false);
        // With attachToParent true, parent must be non-null or addView throws
        // NullPointerException; when false, attaching the root is up to the caller.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so if a child is missing, the exception is thrown with the
        // root already added to parent.
        return bind(root);
    }

    @NonNull
    public static FragmentMultiWanBinding bind(@NonNull final View rootView) {
        // Holds the id of the lookup in progress. It is reassigned before each search so that,
        // after a break, it names the view that was missing.
        int id;
        // Labeled block: every failed lookup breaks out to the throw below, and only a fully
        // successful pass reaches the return inside.
        missingId: {
            id = 2131362587;
            // findChildViewById yields null when no child subtree of rootView holds the id. The
            // generic result is cast to LinearLayout at the assignment, so a view of another class
            // under this id throws ClassCastException.
            final LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = 2131363074;
            final View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            // The nested binding is created right after its lookup, before any later sibling is
            // searched.
            final ListitemDeviceListTitleBinding dividerBinding = ListitemDeviceListTitleBinding.bind(divider);
            id = 2131363747;
            final View infoItem1 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem1 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem1Binding = DeviceListTextInfoTemplateBinding.bind(infoItem1);
            id = 2131364094;
            final View infoItem2 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem2 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem2Binding = DeviceListTextInfoTemplateBinding.bind(infoItem2);
            id = 2131364095;
            final View infoItem3 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem3 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem3Binding = DeviceListTextInfoTemplateBinding.bind(infoItem3);
            id = 2131364096;
            final View infoItem4 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem4 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem4Binding = DeviceListTextInfoTemplateBinding.bind(infoItem4);
            id = 2131364097;
            final View infoItem5 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem5 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem5Binding = DeviceListTextInfoTemplateBinding.bind(infoItem5);
            id = 2131364388;
            final View infoItem6 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem6 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem6Binding = DeviceListTextInfoTemplateBinding.bind(infoItem6);
            id = 2131364389;
            final View infoItem7 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem7 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem7Binding = DeviceListTextInfoTemplateBinding.bind(infoItem7);
            id = 2131364390;
            final View infoItem8 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem8 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem8Binding = DeviceListTextInfoTemplateBinding.bind(infoItem8);
            id = 2131364391;
            final View infoItem9 = ViewBindings.findChildViewById(rootView, id);
            if (infoItem9 == null) {
                break missingId;
            }
            final DeviceListTextInfoTemplateBinding infoItem9Binding = DeviceListTextInfoTemplateBinding.bind(infoItem9);
            // Last lookup; titleItem is wrapped inline in the constructor call below rather than
            // through a local first.
            id = 2131365075;
            final View titleItem = ViewBindings.findChildViewById(rootView, id);
            if (titleItem == null) {
                break missingId;
            }
            return new FragmentMultiWanBinding((NestedScrollView) rootView, contentLayout, dividerBinding, infoItem1Binding, infoItem2Binding, infoItem3Binding, infoItem4Binding, infoItem5Binding, infoItem6Binding, infoItem7Binding, infoItem8Binding, infoItem9Binding, ListitemDeviceListTitleBinding.bind(titleItem));
        }
        // Example: if every view through infoItem4 is found but infoItem5 is not, id still holds
        // infoItem5's value and getResourceName turns it into that resource's full name for the
        // message. getResourceName itself throws Resources.NotFoundException if these resources do
        // not know the id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
