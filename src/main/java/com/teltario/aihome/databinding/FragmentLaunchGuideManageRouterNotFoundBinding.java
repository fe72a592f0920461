/*
 * Binds the views of the layout that inflate loads into public fields, including five nested
 * ListItemPrelinkWifiGuideMsgBinding objects and a ToolbarBinding. bind looks up each required
 * child in a fixed order and returns the binding only when every lookup succeeds; the first lookup
 * that returns null ends the chain, and the method throws a NullPointerException naming that
 * resource. inflate always inflates unattached, optionally adds the root to parent, and then hands
 * it to bind, so both entry points share the same checks. The root itself is expected to be a
 * NestedScrollView.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentLaunchGuideManageRouterNotFoundBinding implements ViewBinding {
    /**
     * Same object as scrollView, because bind passes the cast root for both parameters.
     */
    private final NestedScrollView rootView;
    /**
     * Declared as plain View, so the lookup involves no cast and any view type at that id is
     * accepted.
     */
    public final View emptyView;
    public final TextView titleText;
    public final AppCompatButton retryButton;
    public final ImageView topIcon;
    public final ImageView bottomIcon;
    public final TextView messageText;
    /**
     * Each guide item field holds a binding built from the subtree found at its own id, not the
     * raw view.
     */
    public final ListItemPrelinkWifiGuideMsgBinding guideItem1;
    public final ListItemPrelinkWifiGuideMsgBinding guideItem2;
    public final ListItemPrelinkWifiGuideMsgBinding guideItem3;
    public final ListItemPrelinkWifiGuideMsgBinding guideItem4;
    public final ListItemPrelinkWifiGuideMsgBinding guideItem5;
    public final ToolbarBinding toolbar;
    public final ProgressBar progressBar;
    /**
     * Not found by id: this is the root view passed to bind, cast to NestedScrollView.
     */
    public final NestedScrollView scrollView;
    public final TextView footerText;

    /**
     * Only bind calls this; it stores references without checks, and every looked-up view has
     * already been confirmed non-null by bind.
     */
    private FragmentLaunchGuideManageRouterNotFoundBinding(NestedScrollView rootView,
                                                          View emptyView,
                                                          TextView titleText,
                                                          AppCompatButton retryButton,
                                                          ImageView topIcon,
                                                          ImageView bottomIcon,
                                                          TextView messageText,
                                                          ListItemPrelinkWifiGuideMsgBinding guideItem1,
                                                          ListItemPrelinkWifiGuideMsgBinding guideItem2,
                                                          ListItemPrelinkWifiGuideMsgBinding guideItem3,
                                                          ListItemPrelinkWifiGuideMsgBinding guideItem4,
                                                          ListItemPrelinkWifiGuideMsgBinding guideItem5,
                                                          ToolbarBinding toolbar,
                                                          ProgressBar progressBar,
                                                          NestedScrollView scrollView,
                                                          TextView footerText) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.titleText = titleText;
        this.retryButton = retryButton;
        this.topIcon = topIcon;
        this.bottomIcon = bottomIcon;
        this.messageText = messageText;
        this.guideItem1 = guideItem1;
        this.guideItem2 = guideItem2;
        this.guideItem3 = guideItem3;
        this.guideItem4 = guideItem4;
        this.guideItem5 = guideItem5;
        this.toolbar = toolbar;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.footerText = footerText;
    }

    public static FragmentLaunchGuideManageRouterNotFoundBinding bind(View view) {
        // Reassigned before every lookup, so after a failed lookup it still holds the missing id
        // and the error message can name it.
        int id;
        View emptyView;
        id = 2131362798;
        emptyView = ViewBindings.findChildViewById(view, id);
        if (emptyView != null) {
            id = 2131362992;
            // The generic result is cast to TextView on assignment, so a view of another type at
            // this id throws ClassCastException rather than being reported as missing.
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                id = 2131363056;
                AppCompatButton retryButton = ViewBindings.findChildViewById(view, id);
                if (retryButton != null) {
                    id = 2131363182;
                    ImageView topIcon = ViewBindings.findChildViewById(view, id);
                    if (topIcon != null) {
                        id = 2131363183;
                        ImageView bottomIcon = ViewBindings.findChildViewById(view, id);
                        if (bottomIcon != null) {
                            id = 2131363593;
                            TextView messageText = ViewBindings.findChildViewById(view, id);
                            if (messageText != null) {
                                id = 2131363713;
                                View guideItem1Root = ViewBindings.findChildViewById(view, id);
                                if (guideItem1Root != null) {
                                    // The nested bind runs as soon as its root is found and before
                                    // the later lookups, so any exception it raises surfaces ahead
                                    // of a missing later view.
                                    ListItemPrelinkWifiGuideMsgBinding guideItem1 = ListItemPrelinkWifiGuideMsgBinding.bind(guideItem1Root);
                                    id = 2131363714;
                                    View guideItem2Root = ViewBindings.findChildViewById(view, id);
                                    if (guideItem2Root != null) {
                                        ListItemPrelinkWifiGuideMsgBinding guideItem2 = ListItemPrelinkWifiGuideMsgBinding.bind(guideItem2Root);
                                        id = 2131363715;
                                        View guideItem3Root = ViewBindings.findChildViewById(view, id);
                                        if (guideItem3Root != null) {
                                            ListItemPrelinkWifiGuideMsgBinding guideItem3 = ListItemPrelinkWifiGuideMsgBinding.bind(guideItem3Root);
                                            id = 2131363716;
                                            View guideItem4Root = ViewBindings.findChildViewById(view, id);
                                            if (guideItem4Root != null) {
                                                ListItemPrelinkWifiGuideMsgBinding guideItem4 = ListItemPrelinkWifiGuideMsgBinding.bind(guideItem4Root);
                                                id = 2131363717;
                                                View guideItem5Root = ViewBindings.findChildViewById(view, id);
                                                if (guideItem5Root != null) {
                                                    ListItemPrelinkWifiGuideMsgBinding guideItem5 = ListItemPrelinkWifiGuideMsgBinding.bind(guideItem5Root);
                                                    id = 2131363765;
                                                    View toolbarRoot = ViewBindings.findChildViewById(view, id);
                                                    if (toolbarRoot != null) {
                                                        // The toolbar subtree is wrapped the same way as the
                                                        // guide items, immediately after its root is found.
                                                        ToolbarBinding toolbar = ToolbarBinding.bind(toolbarRoot);
                                                        id = 2131364134;
                                                        ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
                                                        if (progressBar != null) {
                                                            // The root is cast rather than looked up; a root
                                                            // that is not a NestedScrollView throws
                                                            // ClassCastException here, after the earlier lookups
                                                            // have passed.
                                                            NestedScrollView scrollView = (NestedScrollView) view;
                                                            id = 2131365136;
                                                            TextView footerText = ViewBindings.findChildViewById(view, id);
                                                            if (footerText != null) {
                                                                // scrollView is passed twice, filling both rootView
                                                                // and scrollView with the same object.
                                                                return new FragmentLaunchGuideManageRouterNotFoundBinding(
                                                                        scrollView,
                                                                        emptyView,
                                                                        titleText,
                                                                        retryButton,
                                                                        topIcon,
                                                                        bottomIcon,
                                                                        messageText,
                                                                        guideItem1,
                                                                        guideItem2,
                                                                        guideItem3,
                                                                        guideItem4,
                                                                        guideItem5,
                                                                        toolbar,
                                                                        progressBar,
                                                                        scrollView,
                                                                        footerText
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
        }
        // Reached only when a lookup returned null; for example, if the retry button lookup fails,
        // id still holds 2131363056, and getResourceName turns it into the resource name for the
        // message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentLaunchGuideManageRouterNotFoundBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates with attach false and adds the root only if attachToParent is true, which then
        // requires a non-null parent; this class has no overload without a parent.
        View view = inflater.inflate(2131558864, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public NestedScrollView getRoot() {
        // Returns the root cast in bind, the same object as scrollView.
        return rootView;
    }
}
