package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

/**
 * One page of the pre-link guide. Pages 0 to 2 share a layout, and page 3 also fills the light
 * hint area and finishes the guide.
 */
public class WiFiRouterPrelinkGuidePageFragment extends Fragment {
    private static final String ARG_PAGE_INDEX = "page_index";

    private int pageIndex;
    private ConstraintLayout mInnerLayout;

    /**
     * The index goes in the arguments bundle so it survives when the system recreates the
     * fragment.
     */
    public static WiFiRouterPrelinkGuidePageFragment newInstance(int pageIndex) {
        WiFiRouterPrelinkGuidePageFragment fragment = new WiFiRouterPrelinkGuidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If arguments are absent, pageIndex stays 0 and the first page is shown.
            pageIndex = getArguments().getInt(ARG_PAGE_INDEX, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 载入基础布局
        View rootView = inflater.inflate(R.layout.fragment_wifi_router_prelink_guide_page,
                container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取内部布局引用
        if (view instanceof android.view.ViewGroup) {
            View innerView = ((android.view.ViewGroup) view).getChildAt(0);
            if (innerView instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) innerView;
            }
        }

        setupPageContent(view, pageIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a configuration change after the view is gone skips the relayout and
        // does not hold the old view.
        mInnerLayout = null;
    }

    /**
     * This runs only when the host activity handles configuration changes itself. Otherwise the
     * fragment is recreated and onViewCreated rebuilds the page.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 重新应用布局
        applyOrientationLayout();
    }

    /**
     * 应用当前方向的布局
     */
    private void applyOrientationLayout() {
        // Returns early before any view exists, or after onDestroyView.
        if (mInnerLayout == null) return;

        // 重新加载页面布局，取得当前方向对应的约束
        View inflatedView = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_wifi_router_prelink_guide_page, null, false);

        if (inflatedView instanceof android.view.ViewGroup) {
            View newInnerView = ((android.view.ViewGroup) inflatedView).getChildAt(0);
            if (newInnerView instanceof ConstraintLayout) {
                ConstraintLayout newInnerLayout = (ConstraintLayout) newInnerView;

                // 保存当前特殊元素的可见性状态
                View existingSpecialElements = mInnerLayout.findViewById(R.id.layout_blue_green_hint);
                // Visibility is read from the live layout, because the new copy carries only the
                // layout's default. It falls back to GONE when the hint view is absent.
                int currentVisibility = existingSpecialElements != null ?
                        existingSpecialElements.getVisibility() : View.GONE;

                // 应用新布局
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(newInnerLayout);

                // 恢复特殊元素的可见性
                constraintSet.setVisibility(R.id.layout_blue_green_hint, currentVisibility);

                constraintSet.applyTo(mInnerLayout);
            }
        }
    }

    /**
     * Any index other than 0 to 3 leaves the inflated views untouched, and only the button
     * listener is set.
     */
    private void setupPageContent(View rootView, int pageIndex) {
        final LottieAnimationView animationView = rootView.findViewById(R.id.image_prelink_step);
        final TextView descriptionText = rootView.findViewById(R.id.text_prelink_description);
        final TextView titleText = rootView.findViewById(R.id.text_prelink_title);
        final Button button = rootView.findViewById(R.id.btn_next_or_finish);
        final ViewGroup specialElement  = rootView.findViewById(R.id.layout_blue_green_hint);

        // Set content based on page index
        switch (pageIndex) {
            case 0:
            case 1:
            case 2: {
                setupCommonView(animationView, titleText, descriptionText, pageIndex);
                // Pages 0 to 2 hide the hint area. Only page 3 shows it.
                specialElement.setVisibility(View.GONE);
                break;
            }
            case 3: {
                // Configure for page 4 content
                setupCommonView(animationView, titleText, descriptionText, pageIndex);
                setupSpecialElement(specialElement);
                break;
            }
        }
        // Set button listener based on page index
        setupButtonClickListener(button, pageIndex);
    }

    private void setupCommonView(final LottieAnimationView animationView,
                                 final TextView titleText,
                                 final TextView descriptionText,
                                 int pageIndex) {
        // The resource ID comes from the current theme, so each theme can supply its own
        // animation.
        animationView.setAnimation(getAnimationResource(pageIndex));
        animationView.playAnimation();
        titleText.setText(getTitleText(pageIndex));
        descriptionText.setText(getDescriptionText(pageIndex));
    }

    private void setupButtonClickListener(Button button, int pageIndex) {
        // pageIndex is captured when the listener is set. The click does nothing unless the parent
        // is the guide container fragment.
        button.setOnClickListener(v -> {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof WiFiRouterPrelinkGuideContainerFragment) {
                WiFiRouterPrelinkGuideContainerFragment containerFragment =
                        (WiFiRouterPrelinkGuideContainerFragment) parentFragment;

                // The last page leaves the guide, and earlier pages advance within it.
                if (pageIndex == 3) {
                    containerFragment.goNext();
                } else {
                    containerFragment.nextPage();
                }
            }
        });
    }

    /**
     * Builds the page 3 hint area. Children are added in this order: green item, blue item, help
     * link.
     */
    private void setupSpecialElement(ViewGroup specialElement) {
        specialElement.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        // ------------------------------------------------------------
        // 1. 创建绿色项
        // ------------------------------------------------------------
        View greenItem = inflater.inflate(R.layout.layout_blue_green_hint, specialElement, false);
        TextView greenText = greenItem.findViewById(R.id.text_description_hint);
        greenText.setText(R.string.prelink_green_light_hint);

        ImageView greenImage = greenItem.findViewById(R.id.image_standby_state);
        greenImage.setContentDescription("Pulsing green light");

        // The color filter fades between the light color and black. With REVERSE and 800 ms per
        // leg, one full pulse takes 1600 ms.
        ValueAnimator greenAnimator = ValueAnimator.ofArgb(
                Color.parseColor("#00C41C"),
                Color.parseColor("#000000")
        );

        greenAnimator.addUpdateListener(animation -> {
            int blinkColor = (int) animation.getAnimatedValue();
            greenImage.setColorFilter(blinkColor, PorterDuff.Mode.SRC_ATOP);
        });
        greenAnimator.setDuration(800);
        greenAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // The pulse repeats for as long as the animator runs.
        greenAnimator.setRepeatCount(ValueAnimator.INFINITE);

        greenAnimator.start();

        View divider1 = greenItem.findViewById(R.id.v_divider);
        // The divider is hidden on both items.
        divider1.setVisibility(View.GONE);
        specialElement.addView(greenItem);

        // ------------------------------------------------------------
        // 2. 创建蓝色项
        // ------------------------------------------------------------
        View blueItem = inflater.inflate(R.layout.layout_blue_green_hint, specialElement, false);

        TextView blueText = blueItem.findViewById(R.id.text_description_hint);
        blueText.setText(R.string.prelink_blue_light_hint);

        ImageView blueImage = blueItem.findViewById(R.id.image_standby_state);
        blueImage.setContentDescription("Pulsing blue light");
        ValueAnimator blueAnimator = ValueAnimator.ofArgb(
                Color.parseColor("#007AFF"),
                Color.parseColor("#000000")
        );

        blueAnimator.addUpdateListener(animation -> {
            int blinkColor = (int) animation.getAnimatedValue();
            blueImage.setColorFilter(blinkColor, PorterDuff.Mode.SRC_ATOP);
        });
        // 450 ms per leg gives a 900 ms full pulse, so blue blinks faster than green.
        blueAnimator.setDuration(450);
        blueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blueAnimator.start();
        View divider2 = blueItem.findViewById(R.id.v_divider);
        divider2.setVisibility(View.GONE);

        specialElement.addView(blueItem);

        // ------------------------------------------------------------
        // 3. 创建通用文本
        // ------------------------------------------------------------
        TextView generalText = new TextView(getContext());

        generalText.setText(R.string.prelink_help_link);
        generalText.setTextColor(ContextCompat.getColor(requireActivity(),R.color.color_primary));
        // getDimension already returns pixels, so the unit must be PX. The default SP unit would
        // scale the value a second time.
        generalText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.general_text_size));

        // getDimensionPixelOffset truncates to whole pixels, and the same value is used for top
        // and bottom.
        int paddingVertical =
                getResources().getDimensionPixelOffset(R.dimen.general_text_margin_vertical);

        generalText.setPadding(0,
                paddingVertical,
                0,
                paddingVertical);

        LinearLayout.LayoutParams generalParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        int marginTop = getResources().getDimensionPixelOffset(R.dimen.general_text_margin_top);

        generalParams.setMargins(0, marginTop, 0, 0);

        // A plain TextView does not take clicks or focus by default. Both are needed for it to act
        // as a link.
        generalText.setClickable(true);
        generalText.setFocusable(true);

        generalText.setContentDescription(getString(R.string.prelink_help_link));
        // Reporting the view as a Button with a click action makes screen readers announce it as
        // actionable.
        generalText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host,
                                                          AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });

        // The flag is OR-ed in so the paint flags already on the view are kept.
        generalText.setPaintFlags(generalText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        generalText.setOnClickListener(v -> {
            FragmentActivity activity = requireActivity();

            // Navigation happens only when the host is WiFiRouterMainActivity. Any other host
            // ignores the click.
            if (activity instanceof WiFiRouterMainActivity) {
                ((WiFiRouterMainActivity) activity).goNextFragment(
                        GuideZenWiFiLEDFragment.newInstance(1),
                        GuideZenWiFiLEDFragment.class.getName()
                );
            }
        });
        specialElement.addView(generalText, generalParams);
    }

    /**
     * Unknown indexes fall back to the step 1 animation, while the title and description helpers
     * return an empty string.
     */
    private int getAnimationResource(int pageIndex) {
        TypedValue typedValue = new TypedValue();
        Context context = requireActivity();

        switch (pageIndex) {
            case 0:
                context.getTheme().resolveAttribute(R.attr.image_prelink_step1_drawable,
                        typedValue,
                        true);
                return typedValue.resourceId;
            case 1:
                context.getTheme().resolveAttribute(R.attr.image_prelink_step2_drawable,
                        typedValue,
                        true);
                return typedValue.resourceId;
            case 2:
                context.getTheme().resolveAttribute(R.attr.image_prelink_step3_drawable,
                        typedValue,
                        true);
                return typedValue.resourceId;
            case 3:
                context.getTheme().resolveAttribute(R.attr.image_prelink_step4_drawable,
                        typedValue,
                        true);
                return typedValue.resourceId;
            default:
                context.getTheme().resolveAttribute(R.attr.image_prelink_step1_drawable,
                        typedValue,
                        true);
                return typedValue.resourceId;
        }
    }

    private String getTitleText(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return getString(R.string.prelink_first_page_text);
            case 1:
                return getString(R.string.prelink_second_page_text);
            case 2:
                return getString(R.string.prelink_third_page_text);
            case 3:
                return getString(R.string.prelink_forth_page_text);
            default:
                return "";
        }
    }

    private String getDescriptionText(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return getString(R.string.prelink_first_page_description);
            case 1:
                return getString(R.string.prelink_second_page_description);
            case 2:
                return getString(R.string.prelink_third_page_description);
            case 3:
                return getString(R.string.prelink_forth_page_description);
            default:
                return "";
        }
    }
}
