/*
 * Binds the banner_family layout to seven typed child views under a LinearLayout root. inflate
 * builds the layout and passes it to bind, which looks each child up by id in a fixed order and
 * calls the constructor only when all seven are found; otherwise it throws, naming the first id
 * that was missing. getRoot and the public fields then give direct access with no further lookups.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class BannerFamilyBinding implements ViewBinding {
    /**
     * These public final view fields are set only by the constructor, so once bind returns none of
     * them is null.
     */
    public final FrameLayout badgeFrame;
    public final RelativeLayout bannerLayout;
    public final ImageView iconImage;
    private final LinearLayout rootView;
    public final TextView summaryText;
    public final TextView titleText;
    public final ImageView arrowImage;
    public final TextView valueText;

    private BannerFamilyBinding(LinearLayout rootView, TextView titleText, TextView summaryText, ImageView iconImage, FrameLayout badgeFrame, TextView valueText, ImageView arrowImage, RelativeLayout bannerLayout) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.iconImage = iconImage;
        this.badgeFrame = badgeFrame;
        this.valueText = valueText;
        this.arrowImage = arrowImage;
        this.bannerLayout = bannerLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static BannerFamilyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BannerFamilyBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attach is false so the inflater never adds the view itself; attachToParent alone decides
        // whether the addView below runs.
        View root = inflater.inflate(R.layout.banner_family, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BannerFamilyBinding bind(View rootView) {
        // id always holds the id of the lookup in progress, so when a lookup returns null the code
        // after the nested checks reports that view's resource name.
        int id = 2131362064;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, 2131362064);
        if (titleText != null) {
            id = 2131362418;
            TextView summaryText = (TextView) ViewBindings.findChildViewById(rootView, 2131362418);
            if (summaryText != null) {
                id = R.id.icon;
                ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
                if (iconImage != null) {
                    id = 2131363191;
                    FrameLayout badgeFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131363191);
                    if (badgeFrame != null) {
                        id = 2131363278;
                        TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, 2131363278);
                        if (valueText != null) {
                            id = 2131364625;
                            ImageView arrowImage = (ImageView) ViewBindings.findChildViewById(rootView, 2131364625);
                            if (arrowImage != null) {
                                id = 2131364859;
                                RelativeLayout bannerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, 2131364859);
                                if (bannerLayout != null) {
                                    // Reached only when all seven lookups succeed; the root cast
                                    // still requires the passed view to be a LinearLayout.
                                    return new BannerFamilyBinding((LinearLayout) rootView, titleText, summaryText, iconImage, badgeFrame, valueText, arrowImage, bannerLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if titleText and summaryText are found but the icon lookup returns null, id is
        // R.id.icon and the message names the icon resource. getResourceName throws its own
        // exception if the resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
