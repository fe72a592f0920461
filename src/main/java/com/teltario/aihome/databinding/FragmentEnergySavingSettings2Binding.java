/*
 * Holds typed references to the views of the fragment_energy_saving_settings2 layout: its buttons,
 * rows, switches, chip container, line chart, animation view, glow progress bar and included
 * toolbar. inflate builds the view tree and passes it to bind, and bind can also wrap a tree built
 * elsewhere; both end in the private constructor, which only stores references. bind looks up 26
 * ids under the root in a fixed order and throws at the first absent one with its resource name,
 * so an instance exists only when all were found. getRoot returns the root passed to bind, which
 * must be a NestedScrollView.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.R;
import com.teltario.aihome.commonui.GlowProgressBar;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.flexbox.FlexboxLayout;

/**
 * Implements ViewBinding; the public final fields are set once by the private constructor and are
 * never reassigned.
 */
public final class FragmentEnergySavingSettings2Binding implements ViewBinding {
    /**
     * Private and exposed only through getRoot; typed as NestedScrollView because bind casts the
     * root to that class.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final LinearLayout layoutRowOne;

    @NonNull
    public final TextView textRowOne;

    @NonNull
    public final LinearLayout layoutRowTwo;

    /**
     * FlexboxLayout wraps its children onto further lines when one line is full.
     */
    @NonNull
    public final FlexboxLayout flexboxChips;

    @NonNull
    public final TextView textRowTwo;

    @NonNull
    public final View dividerRowOne;

    @NonNull
    public final LinearLayout layoutRowThree;

    @NonNull
    public final LinearLayout layoutRowFour;

    @NonNull
    public final TextView textRowThree;

    @NonNull
    public final SwitchCompat switchFirst;

    @NonNull
    public final TextView textRowFour;

    @NonNull
    public final ImageView imageIcon;

    /**
     * A line chart view from the MPAndroidChart library; it is only looked up here, with its data
     * left to the code that uses the binding.
     */
    @NonNull
    public final LineChart chartUsage;

    /**
     * Lottie view that plays an animation; which animation it plays is not set in this class.
     */
    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final LinearLayout layoutRowFive;

    @NonNull
    public final ImageButton buttonSecond;

    @NonNull
    public final TextView textRowFive;

    @NonNull
    public final TextView textRowSix;

    @NonNull
    public final ImageButton buttonThird;

    /**
     * The binding of the included toolbar layout, not a View; built by that binding's own bind
     * from the view found under toolbar_binding.
     */
    @NonNull
    public final ToolbarWithTextviewBinding toolbarBinding;

    @NonNull
    public final GlowProgressBar progressGlow;

    @NonNull
    public final LinearLayout layoutRowSix;

    @NonNull
    public final TextView textRowSeven;

    @NonNull
    public final SwitchCompat switchSecond;

    @NonNull
    public final TextView textRowEight;

    /**
     * Private, so bind is the only caller; it stores the 26 checked references and the cast root
     * as given, with no checks of its own.
     */
    private FragmentEnergySavingSettings2Binding(@NonNull final NestedScrollView rootView,
            @NonNull final ImageButton backButton, @NonNull final LinearLayout layoutRowOne,
            @NonNull final TextView textRowOne, @NonNull final LinearLayout layoutRowTwo,
            @NonNull final FlexboxLayout flexboxChips, @NonNull final TextView textRowTwo,
            @NonNull final View dividerRowOne, @NonNull final LinearLayout layoutRowThree,
            @NonNull final LinearLayout layoutRowFour, @NonNull final TextView textRowThree,
            @NonNull final SwitchCompat switchFirst, @NonNull final TextView textRowFour,
            @NonNull final ImageView imageIcon, @NonNull final LineChart chartUsage,
            @NonNull final LottieAnimationView animationView, @NonNull final LinearLayout layoutRowFive,
            @NonNull final ImageButton buttonSecond, @NonNull final TextView textRowFive,
            @NonNull final TextView textRowSix, @NonNull final ImageButton buttonThird,
            @NonNull final ToolbarWithTextviewBinding toolbarBinding, @NonNull final GlowProgressBar progressGlow,
            @NonNull final LinearLayout layoutRowSix, @NonNull final TextView textRowSeven,
            @NonNull final SwitchCompat switchSecond, @NonNull final TextView textRowEight) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.layoutRowOne = layoutRowOne;
        this.textRowOne = textRowOne;
        this.layoutRowTwo = layoutRowTwo;
        this.flexboxChips = flexboxChips;
        this.textRowTwo = textRowTwo;
        this.dividerRowOne = dividerRowOne;
        this.layoutRowThree = layoutRowThree;
        this.layoutRowFour = layoutRowFour;
        this.textRowThree = textRowThree;
        this.switchFirst = switchFirst;
        this.textRowFour = textRowFour;
        this.imageIcon = imageIcon;
        this.chartUsage = chartUsage;
        this.animationView = animationView;
        this.layoutRowFive = layoutRowFive;
        this.buttonSecond = buttonSecond;
        this.textRowFive = textRowFive;
        this.textRowSix = textRowSix;
        this.buttonThird = buttonThird;
        this.toolbarBinding = toolbarBinding;
        this.progressGlow = progressGlow;
        this.layoutRowSix = layoutRowSix;
        this.textRowSeven = textRowSeven;
        this.switchSecond = switchSecond;
        this.textRowEight = textRowEight;
    }

    /**
     * Finds every required view under rootView and returns a binding holding them, or throws
     * NullPointerException naming the first id that has no view.
     */
    @NonNull
    public static FragmentEnergySavingSettings2Binding bind(@NonNull final View rootView) {
        // Each lookup records its id first so that a missing view can be reported by its resource name.
        int id;
        // Labeled block: a failed lookup breaks out to the throw after the block with id still set
        // to the failing id, while full success returns from inside. Only the first missing id in
        // this order is reported; if back_button and chart_usage are both absent, the message
        // names back_button.
        missingId: {
            id = R.id.back_button;
            // findChildViewById returns null when no descendant of rootView has the id; a view
            // found with the wrong class fails at this assignment with ClassCastException, not
            // with the missing-view message.
            final ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            // Several ids here carry a settings_ prefix that the field names drop, so the id
            // behind a field is fixed only by the lookup that fills it in this method.
            id = R.id.settings_layout_row_one;
            final LinearLayout layoutRowOne = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowOne == null) {
                break missingId;
            }

            id = R.id.settings_text_row_one;
            final TextView textRowOne = ViewBindings.findChildViewById(rootView, id);
            if (textRowOne == null) {
                break missingId;
            }

            id = R.id.settings_layout_row_two;
            final LinearLayout layoutRowTwo = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowTwo == null) {
                break missingId;
            }

            id = R.id.flexbox_chips;
            final FlexboxLayout flexboxChips = ViewBindings.findChildViewById(rootView, id);
            if (flexboxChips == null) {
                break missingId;
            }

            id = R.id.settings_text_row_two;
            final TextView textRowTwo = ViewBindings.findChildViewById(rootView, id);
            if (textRowTwo == null) {
                break missingId;
            }

            id = R.id.settings_divider_row_one;
            // Typed as plain View, so any view class with this id passes.
            final View dividerRowOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerRowOne == null) {
                break missingId;
            }

            id = R.id.settings_layout_row_three;
            final LinearLayout layoutRowThree = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowThree == null) {
                break missingId;
            }

            id = R.id.settings_layout_row_four;
            final LinearLayout layoutRowFour = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowFour == null) {
                break missingId;
            }

            id = R.id.settings_text_row_three;
            final TextView textRowThree = ViewBindings.findChildViewById(rootView, id);
            if (textRowThree == null) {
                break missingId;
            }

            id = R.id.settings_switch_first;
            final SwitchCompat switchFirst = ViewBindings.findChildViewById(rootView, id);
            if (switchFirst == null) {
                break missingId;
            }

            id = R.id.settings_text_row_four;
            final TextView textRowFour = ViewBindings.findChildViewById(rootView, id);
            if (textRowFour == null) {
                break missingId;
            }

            id = R.id.settings_image_icon;
            final ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageIcon == null) {
                break missingId;
            }

            id = R.id.chart_usage;
            final LineChart chartUsage = ViewBindings.findChildViewById(rootView, id);
            if (chartUsage == null) {
                break missingId;
            }

            id = R.id.animation_view;
            final LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.settings_layout_row_five;
            final LinearLayout layoutRowFive = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowFive == null) {
                break missingId;
            }

            id = R.id.button_second;
            final ImageButton buttonSecond = ViewBindings.findChildViewById(rootView, id);
            if (buttonSecond == null) {
                break missingId;
            }

            id = R.id.settings_text_row_five;
            final TextView textRowFive = ViewBindings.findChildViewById(rootView, id);
            if (textRowFive == null) {
                break missingId;
            }

            id = R.id.text_row_six;
            final TextView textRowSix = ViewBindings.findChildViewById(rootView, id);
            if (textRowSix == null) {
                break missingId;
            }

            id = R.id.button_third;
            final ImageButton buttonThird = ViewBindings.findChildViewById(rootView, id);
            if (buttonThird == null) {
                break missingId;
            }

            id = R.id.toolbar_binding;
            // Fetched as a plain View first so a missing include is reported through the same
            // break as the other lookups.
            final View toolbarBindingView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBindingView == null) {
                break missingId;
            }
            // Outside the break chain: an exception from the toolbar binding's own bind comes from
            // that call rather than from the throw at the end of this method.
            final ToolbarWithTextviewBinding toolbarBinding = ToolbarWithTextviewBinding.bind(toolbarBindingView);

            id = R.id.progress_glow;
            final GlowProgressBar progressGlow = ViewBindings.findChildViewById(rootView, id);
            if (progressGlow == null) {
                break missingId;
            }

            id = R.id.layout_row_six;
            final LinearLayout layoutRowSix = ViewBindings.findChildViewById(rootView, id);
            if (layoutRowSix == null) {
                break missingId;
            }

            id = R.id.text_row_seven;
            final TextView textRowSeven = ViewBindings.findChildViewById(rootView, id);
            if (textRowSeven == null) {
                break missingId;
            }

            id = R.id.settings_switch_second;
            final SwitchCompat switchSecond = ViewBindings.findChildViewById(rootView, id);
            if (switchSecond == null) {
                break missingId;
            }

            id = R.id.text_row_three;
            final TextView textRowEight = ViewBindings.findChildViewById(rootView, id);
            if (textRowEight == null) {
                break missingId;
            }

            // Reached only when all 26 lookups returned non-null. The cast throws
            // ClassCastException if the layout root is not a NestedScrollView. Arguments are
            // positional and eight are TextViews, so two swapped TextViews would still compile but
            // land in the wrong fields.
            return new FragmentEnergySavingSettings2Binding((NestedScrollView) rootView, backButton, layoutRowOne,
                    textRowOne, layoutRowTwo, flexboxChips, textRowTwo, dividerRowOne, layoutRowThree, layoutRowFour,
                    textRowThree, switchFirst, textRowFour, imageIcon, chartUsage, animationView, layoutRowFive,
                    buttonSecond, textRowFive, textRowSix, buttonThird, toolbarBinding, progressGlow, layoutRowSix,
                    textRowSeven, switchSecond, textRowEight);
        }
        // Maps the id left by the failed lookup to its resource name, package:id/entry, so a
        // missing back_button gives a message ending in id/back_button.
        final String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null guarantees that any binding handed out has every
        // field set.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates fragment_energy_saving_settings2 and binds it; parent must be non-null whenever
     * attachToParent is true, since it is then used for addView.
     */
    @NonNull
    public static FragmentEnergySavingSettings2Binding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with attach false returns the layout's own root, which bind needs, while
        // parent, if given, still supplies the root's layout parameters.
        final View root = inflater.inflate(R.layout.fragment_energy_saving_settings2, parent, false);
        // The root joins parent before bind runs, so a bind failure leaves the root already
        // attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public NestedScrollView getRoot() {
        // Same instance bind received, already cast to NestedScrollView.
        return rootView;
    }
}
