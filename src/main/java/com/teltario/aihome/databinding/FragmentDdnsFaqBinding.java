/*
 * Binds an inflated FAQ-style layout to typed fields: a title, a subtitle, footer and note texts,
 * two guidelines, five repeated list items and an included toolbar. inflate builds the tree and
 * passes it to bind, which finds each child under the root in ascending id order and throws,
 * naming the first one that is missing. Each list item and the toolbar are included layouts, so
 * bind wraps their roots in ListitemTextviewBinding or ToolbarBinding, and those nested bindings
 * become the fields. The root is exposed both through getRoot and through contentLayout, which
 * refer to the same view.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDdnsFaqBinding implements ViewBinding {
    /**
     * Also stored in contentLayout, because bind uses the root itself for that field.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Not looked up by id: bind sets it to the cast root, so it is the same object getRoot
     * returns.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * A nested binding over an included list item layout. The five item fields share this type and
     * differ only in the id under which each root is found.
     */
    @NonNull
    public final ListitemTextviewBinding firstItem;

    @NonNull
    public final ListitemTextviewBinding secondItem;

    @NonNull
    public final ListitemTextviewBinding thirdItem;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final Guideline startGuideline;

    @NonNull
    public final Guideline endGuideline;

    /**
     * Nested binding over the included toolbar layout. Its views are reached through its own
     * fields.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final ListitemTextviewBinding fourthItem;

    @NonNull
    public final ListitemTextviewBinding fifthItem;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView noteText;

    /**
     * Only bind calls this, after every child and nested binding has been created, so no field is
     * ever null.
     */
    private FragmentDdnsFaqBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull ListitemTextviewBinding firstItem,
            @NonNull ListitemTextviewBinding secondItem, @NonNull ListitemTextviewBinding thirdItem,
            @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull Guideline startGuideline, @NonNull Guideline endGuideline,
            @NonNull ToolbarBinding toolbar, @NonNull ListitemTextviewBinding fourthItem,
            @NonNull ListitemTextviewBinding fifthItem, @NonNull TextView footerText,
            @NonNull TextView noteText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.toolbar = toolbar;
        this.fourthItem = fourthItem;
        this.fifthItem = fifthItem;
        this.footerText = footerText;
        this.noteText = noteText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDdnsFaqBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the root is detached and has no layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDdnsFaqBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params while false defers attaching. The root is added below
        // only when attachToParent is true, and a non-null parent is needed then.
        View root = inflater.inflate(2131558787, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDdnsFaqBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the id of the first missing one is reported.
        int id;
        // A break from any failed lookup skips the return, and the throw after the block reports
        // whatever id was last assigned.
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout throws a
            // ClassCastException before any child is checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = 2131362650;
            // Found as a plain View because it is the root of an included layout, which is wrapped
            // in its own binding on the next step.
            View firstItem = ViewBindings.findChildViewById(rootView, id);
            if (firstItem == null) {
                break missingId;
            }
            // If a view inside the included item is missing, ListitemTextviewBinding.bind throws
            // its own exception, and the remaining lookups here are not reached.
            ListitemTextviewBinding binding_firstItem = ListitemTextviewBinding.bind(firstItem);

            id = 2131362651;
            View secondItem = ViewBindings.findChildViewById(rootView, id);
            if (secondItem == null) {
                break missingId;
            }
            ListitemTextviewBinding binding_secondItem = ListitemTextviewBinding.bind(secondItem);

            id = 2131362652;
            View thirdItem = ViewBindings.findChildViewById(rootView, id);
            if (thirdItem == null) {
                break missingId;
            }
            ListitemTextviewBinding binding_thirdItem = ListitemTextviewBinding.bind(thirdItem);

            id = 2131362985;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362986;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131363103;
            // Guideline is a ConstraintLayout helper, looked up like the other children. A view of
            // another type under this id throws a ClassCastException at assignment.
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline == null) {
                break missingId;
            }

            id = 2131363109;
            Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
            if (endGuideline == null) {
                break missingId;
            }

            id = 2131363765;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Any missing view inside the toolbar layout is reported by ToolbarBinding.bind and
            // not by this method's message.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = 2131364393;
            View fourthItem = ViewBindings.findChildViewById(rootView, id);
            if (fourthItem == null) {
                break missingId;
            }
            ListitemTextviewBinding binding_fourthItem = ListitemTextviewBinding.bind(fourthItem);

            id = 2131364394;
            View fifthItem = ViewBindings.findChildViewById(rootView, id);
            if (fifthItem == null) {
                break missingId;
            }
            ListitemTextviewBinding binding_fifthItem = ListitemTextviewBinding.bind(fifthItem);

            id = 2131364395;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = 2131364398;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            // rootView is passed as both the root and contentLayout, so the two fields hold the
            // same instance.
            return new FragmentDdnsFaqBinding((ConstraintLayout) rootView, contentLayout,
                    binding_firstItem, binding_secondItem, binding_thirdItem, titleText, subtitleText,
                    startGuideline, endGuideline, binding_toolbar, binding_fourthItem, binding_fifthItem,
                    footerText, noteText);
        }
        // getResourceName gives the failed id its resource name for the message. For example, if
        // only the fourth item is absent, id holds the lookup id for the fourth item and that name
        // is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
