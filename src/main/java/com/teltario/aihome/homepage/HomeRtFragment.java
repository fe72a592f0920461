/*
 * Drives the ring-styled home dashboard. It binds indicator images and picks button drawables for
 * themeStyle 2 or for any other theme. onResume and onPause switch the base class timer on and
 * off, and timerUpdate accelerates or coasts a scroll speed. For displayMode 2 or 3, timerUpdate
 * also steps dragRatio toward a target and fades the matching view in once. It hands the scroll
 * offset and drag ratio to HomeRingView as rotation and scale. refreshContent sizes the overlay
 * and flipper from the ring view's canvasScale, which that view sets only while drawing, and
 * onDestroyView drops the ring view's bitmap references.
 */
package com.teltario.aihome.homepage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

public class HomeRtFragment extends com.teltario.aihome.homepage.HomeFragment implements HomeFragment.ButtonView {
    /**
     * Ring view whose canvasScale refreshContent follows and whose state timerUpdate sets on every
     * tick.
     */
    private HomeRingView centerCustomView = null;
    private ImageView leftIndicatorBar = null;
    private ImageView rightIndicatorBar = null;
    private ImageView titleIcon = null;
    private ImageView infoIcon = null;
    /**
     * After onButtonSelected exactly one of these three is visible; setupButtons picks their image
     * by theme.
     */
    private ImageView firstButtonIndicator = null;
    private ImageView secondButtonIndicator = null;
    private ImageView thirdButtonIndicator = null;
    /**
     * scrollOffset grows by scrollSpeed on every tick and becomes the ring rotation; onCreateView
     * sets the speed cap and per-tick change from timerIntervalMs.
     */
    private float scrollOffset = 0.0f;
    private float scrollSpeed = 0.0f;
    private float maxSpeed = 0.0f;
    private float acceleration = 0.0f;
    private float deceleration = 0.0f;
    /**
     * Amount dragRatio moves per tick in displayMode 2 or 3; dragRatio can end up to one step past
     * its target.
     */
    private float stepSize = 0.015f;

    public static HomeRtFragment newInstance() {
        return new HomeRtFragment();
    }

    @Override
    public void onButtonSelected(ImageButton imageButton) {
        // A button that matches none of the three leaves the indicators as they are.
        if (imageButton == this.overviewButton) {
            this.firstButtonIndicator.setVisibility(View.VISIBLE);
            this.secondButtonIndicator.setVisibility(View.INVISIBLE);
            this.thirdButtonIndicator.setVisibility(View.INVISIBLE);
            return;
        }
        if (imageButton == this.lightEffectButton) {
            this.firstButtonIndicator.setVisibility(View.INVISIBLE);
            this.secondButtonIndicator.setVisibility(View.VISIBLE);
            this.thirdButtonIndicator.setVisibility(View.INVISIBLE);
            return;
        }
        if (imageButton == this.gameModeButton) {
            this.firstButtonIndicator.setVisibility(View.INVISIBLE);
            this.secondButtonIndicator.setVisibility(View.INVISIBLE);
            this.thirdButtonIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupButtons() {
        // themeStyle 2 uses one drawable set; every other value falls through to the second set
        // further down.
        if (this.themeStyle == 2) {
            this.firstButtonIndicator.setImageResource(2131232073);
            this.secondButtonIndicator.setImageResource(2131232073);
            this.thirdButtonIndicator.setImageResource(2131232073);
            this.overviewButton.setBackgroundResource(2131232077);
            this.overviewButton.setImageResource(2131232083);
            // With light effect off the button keeps only a background, and its image is cleared.
            if (this.lightEffectEnabled) {
                this.lightEffectButton.setBackgroundResource(2131232077);
                this.lightEffectButton.setImageResource(2131232069);
            }
            else {
                this.lightEffectButton.setBackgroundResource(2131232075);
                this.lightEffectButton.setImageDrawable(null);
            }
            this.gameModeButton.setBackgroundResource(2131232077);
            if (this.gameModeSupported) {
                this.gameModeButton.setImageResource(2131232587);
                // Only this branch tints the game-mode button.
                this.gameModeButton.setColorFilter(getContext().getResources().getColor(2131100770));
            }
            else {
                this.gameModeButton.setImageResource(2131232087);
            }
            return;
        }
        this.firstButtonIndicator.setImageResource(2131232072);
        this.secondButtonIndicator.setImageResource(2131232072);
        this.thirdButtonIndicator.setImageResource(2131232072);
        this.overviewButton.setBackgroundResource(2131232071);
        // The light-effect branch below sets this background again, so its choice is the one that
        // stays.
        this.lightEffectButton.setBackgroundResource(2131232071);
        this.gameModeButton.setBackgroundResource(2131232071);
        this.overviewButton.setImageResource(2131232081);
        if (this.lightEffectEnabled) {
            this.lightEffectButton.setBackgroundResource(2131232071);
            this.lightEffectButton.setImageResource(2131232067);
        }
        else {
            this.lightEffectButton.setBackgroundResource(2131232074);
            this.lightEffectButton.setImageDrawable(null);
        }
        if (this.gameModeSupported) {
            this.gameModeButton.setImageResource(2131232605);
        }
        else {
            this.gameModeButton.setImageResource(2131232085);
        }
    }

    @Override
    protected void updateFlipperContent() {
        this.flipperZone.setVisibility(View.VISIBLE);
    }

    @Override
    protected void refreshContent() {
        // Runs only while the saved flipperScale differs from the ring view's canvasScale, which
        // changes when the ring view draws at a new size; the comparison is exact, so any change
        // triggers a resize.
        if (this.flipperScale != this.centerCustomView.canvasScale) {
            ASLog.d("HomeFragment", "refreshTitleUI before mDashboardLayoutScale " + this.flipperScale);
            if (this.centerCustomView != null) {
                ASLog.d("HomeFragment", "refreshTitleUI before centerCustomView.canvasScale " + this.centerCustomView.canvasScale);
            }
            ASLog.d("HomeFragment", "refreshTitleUI updateFlipperSize run");
            if (this.centerCustomView != null) {
                // Example: canvasScale 1.5 makes the overlay 1080 x 1080 pixels and the flipper
                // 780 x 780; the int casts drop any fraction.
                float radius = 720.0f * this.centerCustomView.canvasScale;
                RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) this.overlayView.getLayoutParams();
                overlayParams.width = (int) radius;
                overlayParams.height = (int) radius;
                this.overlayView.setLayoutParams(overlayParams);

                float mainRadius = 520.0f * this.centerCustomView.canvasScale;
                RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) this.mainFlipper.getLayoutParams();
                mainParams.width = (int) mainRadius;
                mainParams.height = (int) mainRadius;
                this.mainFlipper.setLayoutParams(mainParams);

                // Saving the scale keeps this block from running again until the ring view's size
                // changes.
                this.flipperScale = this.centerCustomView.canvasScale;
                ASLog.d("HomeFragment", "updateFlipperSize centerCustomView.canvasScale = " + this.centerCustomView.canvasScale);
            }
            // The base class's updateFlipperSize runs after the new sizes are applied.
            updateFlipperSize();
            ASLog.d("HomeFragment", "refreshTitleUI after mDashboardLayoutScale " + this.flipperScale);
            if (this.centerCustomView != null) {
                ASLog.d("HomeFragment", "refreshTitleUI after centerCustomView.canvasScale " + this.centerCustomView.canvasScale);
            }
        }
    }

    @Override
    protected void refreshHeader() {
        // Both side bars are shown for every theme.
        this.leftIndicatorBar.setVisibility(View.VISIBLE);
        this.rightIndicatorBar.setVisibility(View.VISIBLE);
        if (this.themeStyle == 2) {
            this.titleIcon.setImageResource(2131232000);
        }
        else {
            this.titleIcon.setImageResource(2131231999);
        }
        // For themeStyle values other than 1 and 2 the toolbar and info icons keep their previous
        // images, while the title icon above still takes the second resource.
        if (this.themeStyle == 2) {
            this.mainToolbarIcon.setImageResource(2131232104);
            this.infoIcon.setImageResource(2131232056);
            return;
        }
        if (this.themeStyle == 1) {
            this.mainToolbarIcon.setImageResource(2131232103);
            this.infoIcon.setImageResource(2131232055);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The device is taken from the engine singleton's current device at creation.
        this.device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView is inflated and the local views are looked up before super.onCreateView runs.
        this.rootView = layoutInflater.inflate(2131558847, viewGroup, false);
        this.scrollOffset = 0.0f;
        this.scrollSpeed = 0.0f;
        // maxSpeed = 90 * timerIntervalMs / 1000 per tick, which is 90 offset units per second.
        // Acceleration and deceleration are maxSpeed divided by ticks per second, so speed climbs
        // from 0 to the cap, or falls back, in about one second. A 20 ms interval gives 50 ticks
        // per second, maxSpeed 1.8 and a step of 0.036.
        this.maxSpeed = 1.0f * 90.0f / (1000.0f / this.timerIntervalMs);
        this.acceleration = this.maxSpeed / (1000.0f / this.timerIntervalMs);
        this.deceleration = this.maxSpeed / (1000.0f / this.timerIntervalMs);
        this.centerCustomView = this.rootView.findViewById(R.id.dashboardRingView);
        this.leftIndicatorBar = this.rootView.findViewById(R.id.left_indicator_bar);
        this.rightIndicatorBar = this.rootView.findViewById(R.id.right_indicator_bar);
        this.titleIcon = this.rootView.findViewById(R.id.title_logo);
        this.productZone = this.rootView.findViewById(R.id.dashboard_product_zone);
        // infoIcon is looked up inside productZone rather than the whole root.
        this.infoIcon = this.productZone.findViewById(R.id.dashboard_info_icon);
        this.firstButtonIndicator = this.rootView.findViewById(R.id.first_button_indicator);
        this.secondButtonIndicator = this.rootView.findViewById(R.id.second_button_indicator);
        this.thirdButtonIndicator = this.rootView.findViewById(R.id.third_button_indicator);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.themeStyle == 2) {
            // The tint is skipped when the layout has no title_app_name view.
            TextView appNameTextView = this.rootView.findViewById(R.id.title_app_name);
            if (appNameTextView != null) {
                appNameTextView.setTextColor(getResources().getColor(2131100770));
            }
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling ring1 makes the ring view decode again on its next onDraw; the bitmaps stay in
        // the engine map and are not recycled here.
        if (this.centerCustomView != null) {
            this.centerCustomView.ring1 = null;
            this.centerCustomView.ring2 = null;
            this.centerCustomView.ring3 = null;
            this.centerCustomView.ring4 = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns the base class timer off here and back on in onResume.
        timerPowerOff();
    }

    @Override
    public void onResume() {
        super.onResume();
        timerPowerOn();
    }

    @Override
    protected void refreshStatusViews() {
        // The banner background always gets one of two images, but the icons and logo below are
        // only set for themeStyle 1 or 2, and other values keep what they had; both side icons
        // share one resource per theme.
        if (this.themeStyle == 2) {
            this.bannerView.setBackgroundResource(2131232095);
        }
        else {
            this.bannerView.setBackgroundResource(2131232093);
        }
        if (this.bannerLeftIcon != null) {
            if (this.themeStyle == 2) {
                this.bannerLeftIcon.setImageResource(2131233288);
            }
            else if (this.themeStyle == 1) {
                this.bannerLeftIcon.setImageResource(2131233287);
            }
        }
        if (this.bannerRightIcon != null) {
            if (this.themeStyle == 2) {
                this.bannerRightIcon.setImageResource(2131233288);
            }
            else if (this.themeStyle == 1) {
                this.bannerRightIcon.setImageResource(2131233287);
            }
        }
        if (this.bannerLogo != null) {
            if (this.themeStyle == 2) {
                this.bannerLogo.setImageResource(2131232101);
            }
            else if (this.themeStyle == 1) {
                this.bannerLogo.setImageResource(2131232100);
            }
        }
    }

    @Override
    protected void timerUpdate() {
        // Modes 1, 2 and 3 raise scrollSpeed by acceleration up to maxSpeed; the negated
        // comparison also clamps a NaN speed to maxSpeed.
        if (this.displayMode == 1) {
            this.scrollSpeed += this.acceleration;
            if (!(this.scrollSpeed < this.maxSpeed)) {
                this.scrollSpeed = this.maxSpeed;
            }
            this.scrollOffset = this.scrollOffset + this.scrollSpeed;
        }
        else if (this.displayMode == 2) {
            this.scrollSpeed += this.acceleration;
            if (!(this.scrollSpeed < this.maxSpeed)) {
                this.scrollSpeed = this.maxSpeed;
            }
            this.scrollOffset = this.scrollOffset + this.scrollSpeed;
            // Mode 2 lowers dragRatio by stepSize until it is at or below mode2Ratio, then fades
            // networkMapView in, and the visibility check makes the 500 ms fade start only once.
            // Example: from 0.85 toward a target of 0.80 it passes 0.835, 0.82 and 0.805 and stops
            // at 0.79.
            if (this.dragRatio > mode2Ratio) {
                this.dragRatio -= this.stepSize;
            }
            else if (this.networkMapView.getVisibility() != View.VISIBLE) {
                ObjectAnimator.ofFloat(this.networkMapView, "alpha", new float[]{0.0f, 1.0f}).setDuration(500).start();
                this.networkMapView.setVisibility(View.VISIBLE);
            }
        }
        else if (this.displayMode == 3) {
            this.scrollSpeed += this.acceleration;
            if (!(this.scrollSpeed < this.maxSpeed)) {
                this.scrollSpeed = this.maxSpeed;
            }
            this.scrollOffset = this.scrollOffset + this.scrollSpeed;
            // Mode 3 mirrors mode 2: dragRatio rises toward initialRatio, then overlayView fades
            // in once.
            if (this.dragRatio < initialRatio) {
                this.dragRatio += this.stepSize;
            }
            else if (this.overlayView.getVisibility() != View.VISIBLE) {
                ObjectAnimator.ofFloat(this.overlayView, "alpha", new float[]{0.0f, 1.0f}).setDuration(500).start();
                this.overlayView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Any other mode lets the rings coast: speed falls by deceleration to a floor of 0
            // while the offset keeps adding what is left, so the rotation eases to a stop.
            this.scrollSpeed -= this.deceleration;
            if (!(this.scrollSpeed > 0.0f)) {
                this.scrollSpeed = 0.0f;
            }
            this.scrollOffset += this.scrollSpeed;
        }

        // HomeRingView divides the rotation by 64 or 32 into degrees and uses dragRatio as the
        // rings' vertical squash and drop, so lowering it in mode 2 flattens the rings and moves
        // them down.
        this.centerCustomView.updateRingState(this.scrollOffset, this.dragRatio);
    }

    @Override
    protected void refreshDisplayValues() {
        // A layout without unit_text is left unchanged.
        View liveTextLayout = this.mainFlipper.findViewById(R.id.dashboard_live_text_zone);
        TextView unitTextView = liveTextLayout.findViewById(R.id.unit_text);
        if (unitTextView != null) {
            if (this.showBitsPerSecond) {
                unitTextView.setText("Mbps");
            }
            else {
                unitTextView.setText("KB/s");
            }
        }
    }
}
