/*
 * Shows a QR guide page inside WiFiRouterMainActivity, with an animated guide image and three
 * buttons. It keeps the host activity from attach to detach, sets activity flag 32 once the view
 * exists and clears it when the view is destroyed, and hides the activity's main toolbar between
 * onStart and onStop. The buttons either push the QR scan page or the quick start guide through
 * goNextFragment, or swap flag 32 for 16 and go back. On a configuration change, constraints read
 * from a fresh copy of the layout are applied to the live inner layout, so the shown views stay
 * but take the new positions.
 */
package com.valvibex.aiwizard.wifirouter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.valvibex.aiwizard.quickstartguide.QuickStartGuildFragment;

public class WiFiQRCodeWelcomeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set in onAttach and cleared in onDetach; every lifecycle callback and click listener below
     * dereferences it, so they rely on running only while attached.
     */
    private WiFiRouterMainActivity mActivity;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * 旋轉：抽換該螢幕內容，僅限 XML layout，其餘屬性重設，再由 xml 載入
     * applyOrientationLayout：只做旋轉時的 layout 變更
     */
    private void applyOrientationLayout() {
        // mInnerLayout is null before onViewCreated and after onDestroyView, so a configuration
        // change outside the view's lifetime does nothing.
        if (mInnerLayout != null) {
            // Inflated with no parent only to read its constraints; resources resolve against the
            // current configuration, so the layout variant for the new orientation is the one
            // read.
            View inflated = LayoutInflater.from(requireContext()).inflate(R.layout.frag_wifi_router_qr_guide, null, false);
            if (inflated instanceof ViewGroup) {
                View topViewInflated = ((ViewGroup) inflated).getChildAt(0);
                if (topViewInflated instanceof ConstraintLayout) {
                    ConstraintLayout topViewInflatedLayout = (ConstraintLayout) topViewInflated;
                    ConstraintSet newConstraintSet = new ConstraintSet();
                    newConstraintSet.clone(topViewInflatedLayout);
                    // Copies the cloned constraints onto the views of mInnerLayout matched by id,
                    // so the displayed views keep their listeners, text and running animation.
                    newConstraintSet.applyTo(mInnerLayout);
                }
            }
        }
    }

    /**
     * The first child of the fragment's root view when it is a ConstraintLayout; stays null
     * otherwise.
     */
    private ConstraintLayout mInnerLayout;

    public static WiFiQRCodeWelcomeFragment newInstance(int sectionNumber) {
        WiFiQRCodeWelcomeFragment fragment = new WiFiQRCodeWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // The cast throws ClassCastException for any other host, so this page can only be attached
        // to WiFiRouterMainActivity.
        mActivity = (WiFiRouterMainActivity)context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wifi_router_qr_guide, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the setFlag(32) in onViewCreated, so the flag lasts for one view lifetime;
        // dropping mInnerLayout makes later configuration changes skip the constraint copy.
        mActivity.disableFlag(32);
        mInnerLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's toolbar is hidden while this page is visible, since the layout carries
        // its own toolbar; onStop shows it again.
        mActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof ViewGroup) {
            View topViewInflated = ((ViewGroup) view).getChildAt(0);
            if (topViewInflated instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) topViewInflated;
            }
        }

        mActivity.setFlag(32);

        // Keep the toolbar's top padding equal to the status bar height.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> mActivity.onBackPressed());
        // Recomputed each time insets are dispatched; returning the insets unconsumed lets other
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), statusBarInsets.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        Button howToUse = view.findViewById(R.id.button);
        howToUse.setOnClickListener(v -> {
            WiFiRouterQRCodeScanFragment wiFiRouterQRCodeScanFragment =
                    WiFiRouterQRCodeScanFragment.newInstance(1);
            mActivity.goNextFragment(wiFiRouterQRCodeScanFragment, WiFiRouterQRCodeScanFragment.class.getName());
        });

        Button quickStartGuide = view.findViewById(R.id.setup_button);
        quickStartGuide.setOnClickListener(v -> {
            Fragment nextFragment = QuickStartGuildFragment.newInstance(1);
            mActivity.goNextFragment(nextFragment, QuickStartGuildFragment.class.getName());
        });

        TextView wireFirst = view.findViewById(R.id.wifi_router_guide_title2);
        wireFirst.setText(R.string.wifi_router_quickstart_title_step2);

        Button onlyNetwork = view.findViewById(R.id.wifi_router_cancel_btn);
        onlyNetwork.setOnClickListener(v -> {
            // Flag 32 is swapped for 16 before going back, so the page that returns sees 16 rather
            // than 32; onDestroyView clears 32 again afterwards.
            mActivity.disableFlag(32);
            mActivity.setFlag(16);
            mActivity.onBackPressed();
        });

        ImageView aniImage = view.findViewById(R.id.wifi_router_app_ani_view_1);
        aniImage.setBackgroundResource(R.drawable.animation_qr_guide);
        // The cast holds because the background was just set to animation_qr_guide; start runs
        // once per created view.
        AnimationDrawable animationDrawable = (AnimationDrawable) aniImage.getBackground();
        animationDrawable.start();
    }

}
