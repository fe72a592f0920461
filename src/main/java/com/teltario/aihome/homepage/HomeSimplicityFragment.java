/*
 * Drives a simpler home dashboard with no ring animation; its banner styling covers themeStyle 3
 * and 4. setupButtons finds the three mode buttons itself and gives each its unselected image.
 * onButtonSelected swaps in the selected image for the pressed button and resets the other two.
 * timerUpdate only fades in networkMapView or overlayView once, for displayMode 2 or 3.
 * refreshContent reruns the base flipper sizing whenever the router welcome UI is not shown.
 */
package com.teltario.aihome.homepage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.ASLog;

public class HomeSimplicityFragment extends HomeFragment implements HomeFragment.ButtonView {
    public static HomeSimplicityFragment newInstance() {
        return new HomeSimplicityFragment();
    }

    @Override
    public void onButtonSelected(ImageButton imageButton) {
        // Each branch resets all three images: the pressed button gets its selected resource
        // (overview uses 2131232082 instead of 2131232084) and the others their unselected one,
        // with game mode choosing between two pairs by gameModeSupported; any other button changes
        // nothing.
        if (imageButton == this.overviewButton) {
            this.overviewButton.setImageResource(2131232082);
            this.lightEffectButton.setImageResource(2131232070);
            if (this.gameModeSupported) {
                this.gameModeButton.setImageResource(2131232080);
            }
            else {
                this.gameModeButton.setImageResource(2131232088);
            }
            this.buttonLabelText.setVisibility(View.GONE);
        }
        else if (imageButton == this.lightEffectButton) {
            // Unlike the other two branches, this one leaves buttonLabelText's visibility
            // unchanged.
            this.overviewButton.setImageResource(2131232084);
            this.lightEffectButton.setImageResource(2131232068);
            if (this.gameModeSupported) {
                this.gameModeButton.setImageResource(2131232080);
            }
            else {
                this.gameModeButton.setImageResource(2131232088);
            }
        }
        else if (imageButton == this.gameModeButton) {
            this.overviewButton.setImageResource(2131232084);
            this.lightEffectButton.setImageResource(2131232070);
            if (this.gameModeSupported) {
                this.gameModeButton.setImageResource(2131232079);
            }
            else {
                this.gameModeButton.setImageResource(2131232086);
            }
            this.buttonLabelText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupButtons() {
        // Unlike HomeRtFragment, the buttons are looked up here from rootView, so rootView must
        // already be inflated; if any button is missing, no image is set.
        this.overviewButton = this.rootView.findViewById(R.id.overview_button);
        this.lightEffectButton = this.rootView.findViewById(R.id.light_effect_button);
        this.gameModeButton = this.rootView.findViewById(R.id.game_mode_button);
        if (this.overviewButton != null && this.lightEffectButton != null && this.gameModeButton != null) {
            boolean ledSupported = false;
            // The operation mode is read from the engine's current device but the support flag
            // from this fragment's device field; light effect counts as available only in mode 0
            // or 2 with support.
            if ((this.engine.currentDevice.operationMode == 0 || this.engine.currentDevice.operationMode == 2)
                    && this.device.lightEffectSupported) {
                ledSupported = true;
            }
            // These are the same unselected images onButtonSelected restores, so no button starts
            // out selected; the unsupported light-effect image appears only here.
            this.overviewButton.setImageResource(2131232084);
            if (ledSupported) {
                this.lightEffectButton.setImageResource(2131232070);
            }
            else {
                this.lightEffectButton.setImageResource(2131232076);
            }
            if (this.gameModeSupported) {
                this.gameModeButton.setImageResource(2131232080);
            }
            else {
                this.gameModeButton.setImageResource(2131232088);
            }
        }
    }

    @Override
    protected void updateFlipperContent() {
        flipperZone.setVisibility(View.VISIBLE);
    }

    @Override
    protected void refreshContent() {
        // There is no scale comparison here, so updateFlipperSize runs on every call while the
        // welcome UI is hidden.
        if (!this.showRouterWelcomeUI) {
            ASLog.d("HomeFragment", "refreshTitleUI before mDashboardLayoutIsReady " + this.showRouterWelcomeUI);
            ASLog.d("HomeFragment", "refreshTitleUI before mDashboardLayoutScale " + this.flipperScale);
            ASLog.d("HomeFragment", "refreshTitleUI updateFlipperSize run");
            updateFlipperSize();
            ASLog.d("HomeFragment", "refreshTitleUI after mDashboardLayoutIsReady " + this.showRouterWelcomeUI);
            ASLog.d("HomeFragment", "refreshTitleUI after mDashboardLayoutScale " + this.flipperScale);
        }
    }

    @Override
    protected void refreshHeader() {
        if (this.mainToolbarIcon != null) {
            // Resource id 0 leaves the toolbar icon with no image.
            this.mainToolbarIcon.setImageResource(0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // setupButtons finds the buttons through rootView, so the layout is inflated before
        // super.onCreateView.
        this.rootView = layoutInflater.inflate(2131558849, viewGroup, false);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Only theme 4 turns the label white; other themes keep the layout's colour.
        if (this.themeStyle == 4) {
            this.buttonLabelText.setTextColor(getResources().getColor(android.R.color.white));
        }
        return this.rootView;
    }

    @Override
    protected void refreshStatusViews() {
        // Only themeStyle 3 and 4 are styled, and for any other value the banner, icons and logo
        // keep their current look; the two themes share the icon resource and differ in colour
        // filter.
        if (this.themeStyle == 3) {
            this.bannerView.setBackgroundResource(2131232097);
        }
        else if (this.themeStyle == 4) {
            this.bannerView.setBackgroundResource(2131232094);
        }
        if (this.bannerLeftIcon != null) {
            if (this.themeStyle == 3) {
                this.bannerLeftIcon.setImageResource(2131233287);
                this.bannerLeftIcon.setColorFilter(getResources().getColor(2131100769));
            }
            else if (this.themeStyle == 4) {
                this.bannerLeftIcon.setImageResource(2131233287);
                this.bannerLeftIcon.setColorFilter(getResources().getColor(android.R.color.white));
            }
        }
        if (this.bannerRightIcon != null) {
            if (this.themeStyle == 3) {
                this.bannerRightIcon.setImageResource(2131233287);
                this.bannerRightIcon.setColorFilter(getResources().getColor(2131100769));
            }
            else if (this.themeStyle == 4) {
                this.bannerRightIcon.setImageResource(2131233287);
                this.bannerRightIcon.setColorFilter(getResources().getColor(android.R.color.white));
            }
        }
        if (this.bannerLogo != null) {
            if (this.themeStyle == 3) {
                // Theme 3 sets the logo without calling setColorFilter, so any filter set earlier
                // on it stays.
                this.bannerLogo.setImageResource(2131232102);
            }
            else if (this.themeStyle == 4) {
                this.bannerLogo.setImageResource(2131232102);
                this.bannerLogo.setColorFilter(getResources().getColor(android.R.color.white));
            }
        }
    }

    @Override
    protected void timerUpdate() {
        // No scroll or ring state is kept here. Each tick only checks whether the view for
        // displayMode 2 or 3 is hidden and, if it is, starts a 500 ms fade from alpha 0 to 1 and
        // shows it, so the fade runs once per hide. Other modes do nothing.
        if (this.displayMode != 2) {
            if (this.displayMode == 3 && this.overlayView.getVisibility() != View.VISIBLE) {
                ObjectAnimator.ofFloat(this.overlayView, "alpha", new float[]{0.0f, 1.0f}).setDuration(500).start();
                this.overlayView.setVisibility(View.VISIBLE);
            }
        }
        else if (this.networkMapView.getVisibility() != View.VISIBLE) {
            ObjectAnimator.ofFloat(this.networkMapView, "alpha", new float[]{0.0f, 1.0f}).setDuration(500).start();
            this.networkMapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refreshDisplayValues() {
        View liveTextLayout = this.mainFlipper.findViewById(R.id.dashboard_live_text_zone);
        // Both labels get the same unit, Mbps when showBitsPerSecond is set and KB/s otherwise;
        // when down_text is absent neither label is touched.
        TextView downTextView = liveTextLayout.findViewById(R.id.down_text);
        TextView upTextView = liveTextLayout.findViewById(R.id.up_text);
        if (downTextView != null) {
            if (this.showBitsPerSecond) {
                downTextView.setText("Mbps");
                upTextView.setText("Mbps");
            }
            else {
                downTextView.setText("KB/s");
                upTextView.setText("KB/s");
            }
        }
    }
}
