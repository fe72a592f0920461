/*
 * Holds typed references to the views of the fragment_energy_saving_ai_advanced_setting layout, so
 * callers can reach its switches, rows, dividers, groups, icon, glow progress bar and included
 * toolbar without their own id lookups. inflate builds the view tree from the layout and passes it
 * to bind, and bind can also wrap a tree that already exists; both paths end in the private
 * constructor, which only stores the references. bind looks up each id under the root in a fixed
 * order and stops at the first absent one, throwing with that id's resource name, so a binding
 * object exists only when every listed view was found. getRoot returns the root passed to bind,
 * which must be a NestedScrollView or the cast in bind fails.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.GlowProgressBar;

/**
 * Implements ViewBinding so code that handles any binding can reach the layout root through
 * getRoot; every view field is public, final and set once by the private constructor, so the
 * references never change after bind returns.
 */
public final class FragmentEnergySavingAiAdvancedSettingBinding implements ViewBinding {
    /**
     * Private and typed as NestedScrollView because bind casts the root to that class before
     * storing it; callers read it through getRoot.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final LinearLayout containerLayout;

    @NonNull
    public final View containerDivider;

    @NonNull
    public final SwitchCompat switchFirst;

    @NonNull
    public final SwitchCompat switchSecond;

    @NonNull
    public final SwitchCompat switchThird;

    @NonNull
    public final SwitchCompat switchFourth;

    @NonNull
    public final TextView textHeader;

    /**
     * A ConstraintLayout Group holds no content of its own; setting its visibility applies to all
     * the views it references, so one call shows or hides a set of views together.
     */
    @NonNull
    public final Group groupFirst;

    @NonNull
    public final Group groupSecond;

    @NonNull
    public final ImageView imageIcon;

    @NonNull
    public final LinearLayout layoutRowOne;

    @NonNull
    public final View dividerRowOne;

    @NonNull
    public final TextView textRowOne;

    @NonNull
    public final LinearLayout layoutRowTwo;

    @NonNull
    public final View dividerRowTwo;

    /**
     * Holds the binding of the included toolbar layout rather than a View, made by passing the
     * view found under toolbar_binding to that binding's own bind.
     */
    @NonNull
    public final ToolbarWithTextviewBinding toolbarBinding;

    @NonNull
    public final LinearLayout layoutRowThree;

    @NonNull
    public final View dividerRowThree;

    @NonNull
    public final SwitchCompat switchFifth;

    @NonNull
    public final GlowProgressBar progressGlow;

    @NonNull
    public final View dividerRowFour;

    @NonNull
    public final TextView textRowTwo;

    @NonNull
    public final TextView textRowThree;

    @NonNull
    public final LinearLayout layoutRowFour;

    @NonNull
    public final View dividerRowFive;

    @NonNull
    public final TextView textRowFour;

    @NonNull
    public final LinearLayout layoutRowFive;

    @NonNull
    public final View dividerRowSix;

    @NonNull
    public final TextView textRowFive;

    /**
     * Private, so bind is the only way to build an instance; every argument has already passed
     * bind's null check and is stored as given.
     */
    private FragmentEnergySavingAiAdvancedSettingBinding(@NonNull final NestedScrollView rootView,
            @NonNull final LinearLayout containerLayout, @NonNull final View containerDivider,
            @NonNull final SwitchCompat switchFirst, @NonNull final SwitchCompat switchSecond,
            @NonNull final SwitchCompat switchThird, @NonNull final SwitchCompat switchFourth,
            @NonNull final TextView textHeader, @NonNull final Group groupFirst, @NonNull final Group groupSecond,
            @NonNull final ImageView imageIcon, @NonNull final LinearLayout layoutRowOne,
            @NonNull final View dividerRowOne, @NonNull final TextView textRowOne,
            @NonNull final LinearLayout layoutRowTwo, @NonNull final View dividerRowTwo,
            @NonNull final ToolbarWithTextviewBinding toolbarBinding, @NonNull final LinearLayout layoutRowThree,
            @NonNull final View dividerRowThree, @NonNull final SwitchCompat switchFifth,
            @NonNull final GlowProgressBar progressGlow, @NonNull final View dividerRowFour,
            @NonNull final TextView textRowTwo, @NonNull final TextView textRowThree,
            @NonNull final LinearLayout layoutRowFour, @NonNull final View dividerRowFive,
            @NonNull final TextView textRowFour, @NonNull final LinearLayout layoutRowFive,
            @NonNull final View dividerRowSix, @NonNull final TextView textRowFive) {
        this.rootView = rootView;
        this.containerLayout = containerLayout;
        this.containerDivider = containerDivider;
        this.switchFirst = switchFirst;
        this.switchSecond = switchSecond;
        this.switchThird = switchThird;
        this.switchFourth = switchFourth;
        this.textHeader = textHeader;
        this.groupFirst = groupFirst;
        this.groupSecond = groupSecond;
        this.imageIcon = imageIcon;
        this.layoutRowOne = layoutRowOne;
        this.dividerRowOne = dividerRowOne;
        this.textRowOne = textRowOne;
        this.layoutRowTwo = layoutRowTwo;
        this.dividerRowTwo = dividerRowTwo;
        this.toolbarBinding = toolbarBinding;
        this.layoutRowThree = layoutRowThree;
        this.dividerRowThree = dividerRowThree;
        this.switchFifth = switchFifth;
        this.progressGlow = progressGlow;
        this.dividerRowFour = dividerRowFour;
        this.textRowTwo = textRowTwo;
        this.textRowThree = textRowThree;
        this.layoutRowFour = layoutRowFour;
        this.dividerRowFive = dividerRowFive;
        this.textRowFour = textRowFour;
        this.layoutRowFive = layoutRowFive;
        this.dividerRowSix = dividerRowSix;
        this.textRowFive = textRowFive;
    }

    /**
     * Finds all 29 required views under rootView and wraps them in a binding, or throws
     * NullPointerException naming the first id that has no view; it can be called on a tree
     * inflated elsewhere as well as from inflate.
     */
    @NonNull
    public static FragmentEnergySavingAiAdvancedSettingBinding bind(@NonNull final View rootView) {
        // Each lookup records its id first so that a missing view can be reported by its resource name.
        int id;
        // Labeled block: each failed lookup breaks out to the throw after the block while id still
        // holds the failing id, and success returns from inside, so code after the block runs only
        // on failure. Checks run in the order written, so when several views are missing only the
        // first is named; for example, with switch_first and text_header both absent, the message
        // names switch_first.
        missingId: {
            id = R.id.container_layout;
            // ViewBindings.findChildViewById searches the descendants of rootView, not rootView
            // itself, and returns null when none has the id; its result is cast by this
            // assignment, so a view of another class under this id fails with ClassCastException
            // instead of the missing-view message.
            final LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            id = R.id.container_divider;
            // Typed as plain View, so any view class carrying this id is accepted.
            final View containerDivider = ViewBindings.findChildViewById(rootView, id);
            if (containerDivider == null) {
                break missingId;
            }

            id = R.id.switch_first;
            final SwitchCompat switchFirst = ViewBindings.findChildViewById(rootView, id);
            if (switchFirst == null) {
                break missingId;
            }

            id = R.id.switch_second;
            final SwitchCompat switchSecond = ViewBindings.findChildViewById(rootView, id);
            if (switchSecond == null) {
                break missingId;
            }

            id = R.id.switch_third;
            final SwitchCompat switchThird = ViewBindings.findChildViewById(rootView, id);
            if (switchThird == null) {
                break missingId;
            }

            id = R.id.switch_fourth;
            final SwitchCompat switchFourth = ViewBindings.findChildViewById(rootView, id);
            if (switchFourth == null) {
                break missingId;
            }

            id = R.id.text_header;
            final TextView textHeader = ViewBindings.findChildViewById(rootView, id);
            if (textHeader == null) {
                break missingId;
            }

            id = R.id.group_first;
            final Group groupFirst = ViewBindings.findChildViewById(rootView, id);
            if (groupFirst == null) {
                break missingId;
            }

            id = R.id.group_second;
            final Group groupSecond = ViewBindings.findChildViewById(rootView, id);
            if (groupSecond == null) {
                break missingId;
            }

            id = R.id.image_icon;
            final ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageIcon == null) {
                break missingId;
            }

            id = R.id.layout_row_one;
            final LinearLayout layoutRowOne = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowOne == null) {
                break missingId;
            }

            id = R.id.divider_row_one;
            final View dividerRowOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerRowOne == null) {
                break missingId;
            }

            id = R.id.text_row_one;
            final TextView textRowOne = ViewBindings.findChildViewById(rootView, id);
            if (textRowOne == null) {
                break missingId;
            }

            id = R.id.layout_row_two;
            final LinearLayout layoutRowTwo = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowTwo == null) {
                break missingId;
            }

            id = R.id.divider_row_two;
            final View dividerRowTwo = ViewBindings.findChildViewById(rootView, id);
            if (dividerRowTwo == null) {
                break missingId;
            }

            id = R.id.toolbar_binding;
            // The include is fetched as a plain View first so that a missing include is reported
            // by id through the same break as the other lookups.
            final View toolbarBindingView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBindingView == null) {
                break missingId;
            }
            // This call sits outside the break chain, so any exception it raises comes from the
            // toolbar binding itself, not from the throw at the end of this method.
            final ToolbarWithTextviewBinding toolbarBinding = ToolbarWithTextviewBinding.bind(toolbarBindingView);

            id = R.id.layout_row_three;
            final LinearLayout layoutRowThree = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowThree == null) {
                break missingId;
            }

            id = R.id.divider_row_three;
            final View dividerRowThree = ViewBindings.findChildViewById(rootView, id);
            if (dividerRowThree == null) {
                break missingId;
            }

            id = R.id.switch_fifth;
            final SwitchCompat switchFifth = ViewBindings.findChildViewById(rootView, id);
            if (switchFifth == null) {
                break missingId;
            }

            id = R.id.progress_glow;
            final GlowProgressBar progressGlow = ViewBindings.findChildViewById(rootView, id);
            if (progressGlow == null) {
                break missingId;
            }

            id = R.id.divider_row_four;
            final View dividerRowFour = ViewBindings.findChildViewById(rootView, id);
            if (dividerRowFour == null) {
                break missingId;
            }

            id = R.id.text_row_two;
            final TextView textRowTwo = ViewBindings.findChildViewById(rootView, id);
            if (textRowTwo == null) {
                break missingId;
            }

            id = R.id.text_row_three;
            final TextView textRowThree = ViewBindings.findChildViewById(rootView, id);
            if (textRowThree == null) {
                break missingId;
            }

            id = R.id.layout_row_four;
            final LinearLayout layoutRowFour = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowFour == null) {
                break missingId;
            }

            id = R.id.divider_row_five;
            final View dividerRowFive = ViewBindings.findChildViewById(rootView, id);
            if (dividerRowFive == null) {
                break missingId;
            }

            id = R.id.text_row_four;
            final TextView textRowFour = ViewBindings.findChildViewById(rootView, id);
            if (textRowFour == null) {
                break missingId;
            }

            id = R.id.layout_row_five;
            final LinearLayout layoutRowFive = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowFive == null) {
                break missingId;
            }

            id = R.id.divider_row_six;
            final View dividerRowSix = ViewBindings.findChildViewById(rootView, id);
            if (dividerRowSix == null) {
                break missingId;
            }

            id = R.id.text_row_five;
            final TextView textRowFive = ViewBindings.findChildViewById(rootView, id);
            if (textRowFive == null) {
                break missingId;
            }

            // Reached only after every lookup above returned non-null. The cast requires the
            // layout root to be a NestedScrollView; any other root class throws ClassCastException
            // here even though each child was found. Arguments are positional and many share a
            // type, for example six dividers typed View, so swapping two would still compile but
            // store views in the wrong fields.
            return new FragmentEnergySavingAiAdvancedSettingBinding((NestedScrollView) rootView, containerLayout,
                    containerDivider, switchFirst, switchSecond, switchThird, switchFourth, textHeader, groupFirst,
                    groupSecond, imageIcon, layoutRowOne, dividerRowOne, textRowOne, layoutRowTwo, dividerRowTwo,
                    toolbarBinding, layoutRowThree, dividerRowThree, switchFifth, progressGlow, dividerRowFour,
                    textRowTwo, textRowThree, layoutRowFour, dividerRowFive, textRowFour, layoutRowFive, dividerRowSix,
                    textRowFive);
        }
        // Turns the numeric id left by the failed lookup into its full resource name of the form
        // package:id/entry, so a missing switch_first yields a message ending in id/switch_first.
        final String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means callers never get a partly filled binding; a returned binding always
        // has all fields non-null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates the layout and binds it in one step; parent may be null only when attachToParent is
     * false, because the attach step calls parent.addView directly.
     */
    @NonNull
    public static FragmentEnergySavingAiAdvancedSettingBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps inflate from attaching, so it returns the layout's own root rather
        // than parent, which is what bind needs; a non-null parent still supplies layout
        // parameters for that root.
        final View root = inflater.inflate(R.layout.fragment_energy_saving_ai_advanced_setting, parent, false);
        // Attaching happens before bind, so if bind then throws for a missing view, the root has
        // already been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public NestedScrollView getRoot() {
        // Returns the same instance bind received, already cast, on every call.
        return rootView;
    }
}
