/*
 * Binds the views of the ConstraintLayout layout that inflate loads into public fields: text
 * views, an ImageButton, two LinearLayouts, two Group helpers, two Guidelines, a RecyclerView and
 * a nested ListItemSwitch2Binding. bind checks the thirteen required children in a fixed order and
 * builds the binding only if all are present; the first missing one stops the chain and is
 * reported by resource name in a NullPointerException. inflate routes through bind, so inflated
 * and already-inflated roots pass the same checks.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentLedSchedulerBinding implements ViewBinding {
    /**
     * Not looked up by id: bind casts the view it was given to ConstraintLayout when constructing
     * the binding.
     */
    private final ConstraintLayout rootView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView summaryText;
    public final ImageButton addButton;
    public final TextView emptyText;
    public final LinearLayout headerLayout;
    /**
     * Group and Guideline are ConstraintLayout helper views, yet they are found by id like
     * ordinary children and are required just the same.
     */
    public final Group contentGroup;
    public final Group emptyGroup;
    public final Guideline startGuideline;
    public final Guideline endGuideline;
    public final RecyclerView recyclerView;
    /**
     * Built by ListItemSwitch2Binding.bind from the view found at its id, so the field holds a
     * binding rather than the raw view.
     */
    public final ListItemSwitch2Binding switchItem;
    public final LinearLayout footerLayout;

    /**
     * Only bind calls this; it does no checks of its own, so every looked-up view arrives already
     * confirmed non-null.
     */
    private FragmentLedSchedulerBinding(ConstraintLayout rootView,
                                        TextView titleText,
                                        TextView subtitleText,
                                        TextView summaryText,
                                        ImageButton addButton,
                                        TextView emptyText,
                                        LinearLayout headerLayout,
                                        Group contentGroup,
                                        Group emptyGroup,
                                        Guideline startGuideline,
                                        Guideline endGuideline,
                                        RecyclerView recyclerView,
                                        ListItemSwitch2Binding switchItem,
                                        LinearLayout footerLayout) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.summaryText = summaryText;
        this.addButton = addButton;
        this.emptyText = emptyText;
        this.headerLayout = headerLayout;
        this.contentGroup = contentGroup;
        this.emptyGroup = emptyGroup;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.recyclerView = recyclerView;
        this.switchItem = switchItem;
        this.footerLayout = footerLayout;
    }

    public static FragmentLedSchedulerBinding bind(View view) {
        // Set before each lookup so that, on failure, it names the lookup that returned null.
        int id;
        id = 2131361939;
        // The generic result is cast to TextView on assignment, so a view of another type at this
        // id throws ClassCastException instead of being reported as missing.
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText != null) {
            id = 2131361946;
            TextView subtitleText = ViewBindings.findChildViewById(view, id);
            if (subtitleText != null) {
                id = 2131362030;
                TextView summaryText = ViewBindings.findChildViewById(view, id);
                if (summaryText != null) {
                    id = 2131362364;
                    ImageButton addButton = ViewBindings.findChildViewById(view, id);
                    if (addButton != null) {
                        id = 2131362667;
                        TextView emptyText = ViewBindings.findChildViewById(view, id);
                        if (emptyText != null) {
                            id = 2131362900;
                            LinearLayout headerLayout = ViewBindings.findChildViewById(view, id);
                            if (headerLayout != null) {
                                id = 2131363068;
                                // A missing Group is treated like any other missing child and
                                // aborts the whole bind.
                                Group contentGroup = ViewBindings.findChildViewById(view, id);
                                if (contentGroup != null) {
                                    id = 2131363069;
                                    Group emptyGroup = ViewBindings.findChildViewById(view, id);
                                    if (emptyGroup != null) {
                                        id = 2131363103;
                                        Guideline startGuideline = ViewBindings.findChildViewById(view, id);
                                        if (startGuideline != null) {
                                            id = 2131363109;
                                            Guideline endGuideline = ViewBindings.findChildViewById(view, id);
                                            if (endGuideline != null) {
                                                id = 2131364244;
                                                RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                                                if (recyclerView != null) {
                                                    id = 2131364627;
                                                    View switchItemRoot = ViewBindings.findChildViewById(view, id);
                                                    if (switchItemRoot != null) {
                                                        // The nested binding is created before the footer
                                                        // lookup, so any exception it raises comes before a
                                                        // missing footer would be reported.
                                                        ListItemSwitch2Binding switchItem = ListItemSwitch2Binding.bind(switchItemRoot);
                                                        id = 2131364837;
                                                        LinearLayout footerLayout = ViewBindings.findChildViewById(view, id);
                                                        if (footerLayout != null) {
                                                            // The root cast happens only here, after all
                                                            // thirteen lookups have succeeded; a root that is
                                                            // not a ConstraintLayout then throws
                                                            // ClassCastException.
                                                            return new FragmentLedSchedulerBinding(
                                                                    (ConstraintLayout) view,
                                                                    titleText,
                                                                    subtitleText,
                                                                    summaryText,
                                                                    addButton,
                                                                    emptyText,
                                                                    headerLayout,
                                                                    contentGroup,
                                                                    emptyGroup,
                                                                    startGuideline,
                                                                    endGuideline,
                                                                    recyclerView,
                                                                    switchItem,
                                                                    footerLayout
                                                            );
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the emptyGroup lookup returns null, id remains 2131363069, and the message
        // carries that resource's name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentLedSchedulerBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Attach stays false so that addView is the only attach step; with attachToParent true,
        // parent must not be null.
        View view = inflater.inflate(2131558872, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        // Returns the same ConstraintLayout that bind received and cast.
        return rootView;
    }
}
