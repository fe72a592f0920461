package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

/**
 * One page of the things-to-try pager. The page index given to newInstance selects the animation,
 * title and description, and whether the spacer holds the two pulsing status rows. Only indices 0
 * to 2 have content; any other index gets page 0's animation and empty texts.
 */
public class WiFiRouterPrelinkThinsToTryPageFragment extends Fragment {

    private static final String ARG_PAGE_INDEX = "page_index";
    private int pageIndex;

    private ConstraintLayout mInnerLayout;

    /**
     * Copies the constraints from a freshly inflated copy of this page's layout onto the live
     * inner layout, so the constraints follow the new configuration while the existing views and
     * their content stay. It returns without change if the view is gone, or if the layout root or
     * its first child is not the expected type.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout == null)
            return;

        View template = LayoutInflater.from(requireContext()).inflate(2131559104, null, false);
        if (!(template instanceof ViewGroup tmpViewGroup)) return;

        View source = tmpViewGroup.getChildAt(0);
        if (!(source instanceof ConstraintLayout tmpLayout)) return;

        // The spacer's visibility was chosen per page at setup, so it is read before the
        // constraint set is built and handed on with it. GONE is used when there is no spacer.
        View spacer = mInnerLayout.findViewById(R.id.spacer);
        int spacerVisibility = (spacer != null) ? spacer.getVisibility() : View.GONE;

        ConstraintSet set = new ConstraintSet();
        set.clone(tmpLayout);
        set.setVisibility(R.id.spacer, spacerVisibility);
        set.applyTo(mInnerLayout);
    }

    /**
     * Resolves a theme attribute rather than a fixed resource, so the animation can differ per
     * theme. An unknown index falls back to page 0's attribute. If the attribute is not defined,
     * resourceId stays 0.
     */
    private int getAnimationResource(int pageIndex) {
        TypedValue typedValue = new TypedValue();
        Context context = requireActivity();

        switch (pageIndex) {
            case 0:
                context.getTheme().resolveAttribute(2130969688, typedValue, true);
                break;
            case 1:
                context.getTheme().resolveAttribute(2130969687, typedValue, true);
                break;
            case 2:
                context.getTheme().resolveAttribute(2130969689, typedValue, true);
                break;
            default:
                context.getTheme().resolveAttribute(2130969688, typedValue, true);
        }

        return typedValue.resourceId;
    }

    /**
     * Paragraphs are joined with a blank line between them. Any index outside 0 to 2 gives an
     * empty text.
     */
    private String getDescriptionText(int pageIndex) {
        return switch (pageIndex) {
            case 0 -> getString(2132020199) + "\n\n" + getString(2132020200) + "\n\n" + getString(2132020201);
            case 1 ->
                    getString(2132020197) + "\n\n" + getString(2132020077) + "\n\n" + getString(2132020078) + "\n\n" + getString(2132020079);
            case 2 -> getString(2132020184);
            default -> "";
        };
    }

    private String getTitleText(int pageIndex) {
        return switch (pageIndex) {
            case 0 -> getString(2132020202);
            case 1 -> getString(2132020198);
            case 2 -> getString(2132020205);
            default -> "";
        };
    }

    /**
     * The index travels in the arguments Bundle so it survives when the fragment is recreated.
     */
    public static WiFiRouterPrelinkThinsToTryPageFragment newInstance(int pageIndex) {

        WiFiRouterPrelinkThinsToTryPageFragment fragment = new WiFiRouterPrelinkThinsToTryPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The last page (index 2) leaves the pager through goNext, and every other page advances with
     * nextPage. A tap does nothing unless this fragment sits inside the container fragment.
     */
    private void setupButtonClickListener(@NonNull Button btnNextStep, int index) {
        btnNextStep.setOnClickListener(v -> {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof WiFiRouterPrelinkThingsToTryContainerFragment) {
                WiFiRouterPrelinkThingsToTryContainerFragment containerFragment = (WiFiRouterPrelinkThingsToTryContainerFragment) parentFragment;
                if (index == 2) {
                    containerFragment.goNext();
                } else {
                    containerFragment.nextPage();
                }
            }
        });
    }

    private void setupCommonView(@NonNull LottieAnimationView animation, @NonNull TextView title, @NonNull TextView description, int index) {
        animation.setAnimation(getAnimationResource(index));
        animation.playAnimation();
        title.setText(getTitleText(index));
        description.setText(getDescriptionText(index));
    }

    /**
     * The layout must provide a ViewGroup with the spacer id. An index outside 0 to 2 leaves the
     * content unset but still gets a listener that calls nextPage.
     */
    private void setupPageContent(@NonNull View view, int index) {
        LottieAnimationView animation = view.findViewById(R.id.preLink_TTT_animation);
        TextView pageTitle = view.findViewById(R.id.pageTitle);
        TextView pageDesc = view.findViewById(R.id.pageDesc);
        Button nextStepBtn = view.findViewById(R.id.nextStepBtn);
        ViewGroup specialLayer = view.findViewById(R.id.spacer);

        // Pages 0 and 1 hide the spacer. Only page 2 fills it with status rows.
        if ((index == 0) || (index == 1)) {
            setupCommonView(animation, pageTitle, pageDesc, index);
            specialLayer.setVisibility(View.GONE);
        } else if (index == 2) {
            setupCommonView(animation, pageTitle, pageDesc, index);
            setupSpecialElement(specialLayer);
        }
        setupButtonClickListener(nextStepBtn, index);
    }

    /**
     * Adds two rows inflated from the same layout, with attachToRoot false, and then adds each one
     * explicitly. Each row gets its own colour animator, which repeats forever and is not stored.
     * Calling this twice on one view would add a second pair of rows.
     */
    private void setupSpecialElement(@NonNull ViewGroup specialLayer) {
        specialLayer.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = getLayoutInflater();

        // Pulsing green status element
        View firstElement = layoutInflater.inflate(2131559428, specialLayer, false);

        TextView firstElementDesc = firstElement.findViewById(R.id.elementDescription);
        firstElementDesc.setText(2132020186);

        ImageView firstElementIcon = firstElement.findViewById(R.id.powerLightStatusIcon);
        firstElementIcon.setContentDescription("Pulsing green light");

        // The icon tint moves from green to black in 800 ms and then reverses, so one full pulse
        // takes 1600 ms.
        ValueAnimator greenColorAnimator = ValueAnimator.ofArgb(
                Color.parseColor("#00C41C"),
                Color.parseColor("#000000")
        );
        greenColorAnimator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            // SRC_ATOP tints only the opaque pixels of the icon, so its shape is kept.
            firstElementIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        });
        greenColorAnimator.setDuration(800);
        greenColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        greenColorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        greenColorAnimator.start();

        View circleView = firstElement.findViewById(R.id.circle_view);
        circleView.setVisibility(View.GONE);

        specialLayer.addView(firstElement);

        // Pulsing blue status element
        View secondElement = layoutInflater.inflate(2131559428, specialLayer, false);

        TextView secondElementDesc = secondElement.findViewById(R.id.elementDescription);
        secondElementDesc.setText(2132020185);

        ImageView secondElementIcon = secondElement.findViewById(R.id.powerLightStatusIcon);
        secondElementIcon.setContentDescription("Pulsing blue light");

        // The blue pulse is faster: 450 ms each way, so one full cycle takes 900 ms.
        ValueAnimator blueColorAnimator = ValueAnimator.ofArgb(
                Color.parseColor("#007AFF"),
                Color.parseColor("#000000")
        );
        blueColorAnimator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            secondElementIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        });
        blueColorAnimator.setDuration(450);
        blueColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blueColorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blueColorAnimator.start();

        View circleView2 = secondElement.findViewById(R.id.circle_view);
        circleView2.setVisibility(View.GONE);

        specialLayer.addView(secondElement);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Update UI to match the new orientation.
        applyOrientationLayout();
    }

    /**
     * If there are no arguments, pageIndex stays 0 and the first page is shown.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getInt(ARG_PAGE_INDEX, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This same layout is inflated again as the template in applyOrientationLayout. Its root
        // must be a ViewGroup whose first child is a ConstraintLayout.
        return inflater.inflate(2131559104, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the reference makes applyOrientationLayout return early while no view exists.
        mInnerLayout = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the Inner ConstraintLayout
        if (view instanceof ViewGroup viewGroup) {
            View firstChild = viewGroup.getChildAt(0);
            if (firstChild instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) firstChild;
            }
        }

        setupPageContent(view, pageIndex);
    }

}
