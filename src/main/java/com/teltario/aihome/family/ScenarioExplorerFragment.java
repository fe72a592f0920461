/*
 * Shows four scenario cards (child, teen, adult, no restriction), gives their icon areas a common
 * height and, on a tap, opens the next setup page for that scenario. onCreateView computes
 * contentWidth first; each bind method then fills one card, attaches its click handler and returns
 * its summary's measured height, and equalizeCardHeights applies the largest height to all four. A
 * tap resets FamilyUtil state in selectMode, then shows the EULA dialog when needsEulaCheck
 * requires consent, opening the page only on result 1, or opens it directly. openPage records the
 * type in FamilyUtil.currentMode before replacing the container fragment.
 */
package com.teltario.aihome.family;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.CustomBackPressed;
import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class ScenarioExplorerFragment extends TabHomeFragment
        implements CustomBackPressed.OnBackPressListener {
    private View rootView;
    private ASDevice device;
    /**
     * Width limit for measuring summaries; must be set by computeContentWidth before any bind
     * method runs.
     */
    private int contentWidth;

    // Gives every scenario card the height needed by the tallest summary text
    private void equalizeCardHeights(
            int childAppropriateW, int teenW, int adultW, int noRestrictionW) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Despite the name, this keeps the largest of the four heights, e.g. 60, 90, 45 and 75 px
        // give 90.
        int minItemW = childAppropriateW;
        if (teenW > minItemW) minItemW = teenW;
        if (adultW > minItemW) minItemW = adultW;
        if (noRestrictionW > minItemW) minItemW = noRestrictionW;

        View itemView = rootView.findViewById(R.id.child_appropriate_relative);
        TextView titleView = itemView.findViewById(R.id.title);
        // A spec of 0 is UNSPECIFIED with size 0, so title and star get their natural
        // unconstrained size; only the child card's views are measured and stand for all four
        // cards.
        titleView.measure(0, 0);
        int titleHeight = titleView.getMeasuredHeight();

        TextView starView = itemView.findViewById(R.id.family_scenario_select);
        starView.measure(0, 0);
        // Measured directly, so its height counts even though every card hides this view.
        int starHeight = starView.getMeasuredHeight();

        // 10 dp converted to px and added above and below; at density 3 with summary 90, title 50
        // and star 40 the height is 90 + 50 + 40 + 60 = 240 px.
        int padding = (int) (10 * dm.density);
        int newH = minItemW + titleHeight + starHeight + padding * 2;

        // One LayoutParams object is handed to all four cards.
        FrameLayout.LayoutParams itemParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newH);

        applyCardLayoutParams(itemView, itemParams);
        applyCardLayoutParams(rootView.findViewById(R.id.teen_relative), itemParams);
        applyCardLayoutParams(rootView.findViewById(R.id.adult_relative), itemParams);
        applyCardLayoutParams(rootView.findViewById(R.id.no_restriction_relative), itemParams);
    }

    private int measureTextHeight(TextView textView) {
        // AT_MOST contentWidth wraps the text as it would wrap in a card and UNSPECIFIED height
        // lets it grow with the line count, so a narrower contentWidth gives more lines and a
        // larger height.
        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    private void computeContentWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Subtracts six item widths, the density truncated to an int (2.625 becomes 2), space_W
        // and right_padding3 from the full display width; e.g. 1080 px minus 240 + 3 + 24 + 16
        // leaves 797 px.
        int paddingWidth =
                getResources().getDimensionPixelSize(R.dimen.aihome_family_scenario_item_width)
                        * 6
                        + (int) dm.density
                        + getResources().getDimensionPixelSize(R.dimen.space_W)
                        + getResources().getDimensionPixelSize(R.dimen.aihome_right_padding3);
        contentWidth = metrics.widthPixels - paddingWidth;
    }

    private int bindNoRestrictionCard() {
        View card = rootView.findViewById(R.id.no_restriction_relative);
        ((TextView) card.findViewById(R.id.title))
                .setText(R.string.aihome_family_scenario_norestriction_title);
        ((TextView) card.findViewById(R.id.title))
                .setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_7));
        ((TextView) card.findViewById(R.id.summary))
                .setText(R.string.aihome_family_scenario_norestriction_title);
        ((ImageView) card.findViewById(R.id.image)).setImageResource(R.drawable.icon_no_restrict);
        card.findViewById(R.id.icon_relative)
                .setBackgroundColor(FamilyUtil.getTypeColor(FamilyUtil.TYPE_7));
        card.findViewById(R.id.family_scenario_select).setVisibility(View.GONE);

        TextView tv = card.findViewById(R.id.summary);
        // This later setText replaces the title text set above, so the returned height is that of
        // the subtitle.
        tv.setText(R.string.aihome_family_scenario_norestriction_subtitle);
        card.setOnClickListener(this::onNoRestrictionClicked);
        return measureTextHeight(tv);
    }

    private int bindChildCard() {
        // Same pattern as the other bind methods, using TYPE_5 colors and the child strings.
        View card = rootView.findViewById(R.id.child_appropriate_relative);
        ((TextView) card.findViewById(R.id.title))
                .setText(R.string.aihome_family_scenario_child_title);
        ((TextView) card.findViewById(R.id.title))
                .setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_5));
        ((ImageView) card.findViewById(R.id.image)).setImageResource(R.drawable.icon_child);
        card.findViewById(R.id.icon_relative)
                .setBackgroundColor(FamilyUtil.getTypeColor(FamilyUtil.TYPE_5));
        card.findViewById(R.id.family_scenario_select).setVisibility(View.GONE);

        TextView tv = card.findViewById(R.id.summary);
        tv.setText(R.string.aihome_family_scenario_child_subtitle);
        card.setOnClickListener(this::onChildClicked);
        return measureTextHeight(tv);
    }

    private int bindTeenCard() {
        // Teen card, using TYPE_6 colors.
        View card = rootView.findViewById(R.id.teen_relative);
        ((TextView) card.findViewById(R.id.title))
                .setText(R.string.aihome_family_scenario_teen_title);
        ((TextView) card.findViewById(R.id.title))
                .setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_6));
        ((ImageView) card.findViewById(R.id.image)).setImageResource(R.drawable.icon_teen);
        card.findViewById(R.id.icon_relative)
                .setBackgroundColor(FamilyUtil.getTypeColor(FamilyUtil.TYPE_6));
        card.findViewById(R.id.family_scenario_select).setVisibility(View.GONE);

        TextView tv = card.findViewById(R.id.summary);
        tv.setText(R.string.aihome_family_scenario_teen_subtitle);
        card.setOnClickListener(this::onTeenClicked);
        return measureTextHeight(tv);
    }

    private int bindAdultCard() {
        // Adult card, using TYPE_8 colors; its tap leads to FamilyAddFragment rather than the
        // naming page.
        View card = rootView.findViewById(R.id.adult_relative);
        ((TextView) card.findViewById(R.id.title))
                .setText(R.string.aihome_family_additionadultsetting_title);
        ((TextView) card.findViewById(R.id.title))
                .setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_8));
        ((ImageView) card.findViewById(R.id.image)).setImageResource(R.drawable.icon_adult);
        card.findViewById(R.id.icon_relative)
                .setBackgroundColor(FamilyUtil.getTypeColor(FamilyUtil.TYPE_8));
        card.findViewById(R.id.family_scenario_select).setVisibility(View.GONE);

        TextView tv = card.findViewById(R.id.summary);
        tv.setText(R.string.aihome_family_additionadultsetting_msg);
        card.setOnClickListener(this::onAdultClicked);
        return measureTextHeight(tv);
    }

    /**
     * Each click handler only maps its card to a FamilyUtil type and goes through selectMode.
     */
    private void onNoRestrictionClicked(View view) {
        selectMode(FamilyUtil.TYPE_7);
    }

    private void onChildClicked(View view) {
        selectMode(FamilyUtil.TYPE_5);
    }

    private void onTeenClicked(View view) {
        selectMode(FamilyUtil.TYPE_6);
    }

    private void onAdultClicked(View view) {
        selectMode(FamilyUtil.TYPE_8);
    }

    private void openPage(int type) {
        // Written before navigating, so the next page can read the chosen scenario from
        // FamilyUtil.
        FamilyUtil.currentMode = type;
        String tag;
        Fragment next;
        // TYPE_8 opens FamilyAddFragment without arguments; every other type opens
        // FamilyNameFragment with the type under FamilyAddFragment.groupTypeKey.
        if (type == FamilyUtil.TYPE_8) {
            next = FamilyAddFragment.newInstance();
            tag = "FromScenarioExplorerFragment";
        } else {
            next = FamilyNameFragment.newInstance();
            tag = "FamilyNameFragment";
            Bundle bundle = new Bundle();
            bundle.putInt(FamilyAddFragment.groupTypeKey, type);
            next.setArguments(bundle);
        }
        // The tag is both fragment tag and back stack name, so back returns here;
        // commitAllowingStateLoss does not throw after state was saved, but the change can be lost
        // on restore.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, next, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public static ScenarioExplorerFragment newInstance() {
        return new ScenarioExplorerFragment();
    }

    /**
     * Sets the params on the card's icon_relative child, not on the card; that child must be a
     * RelativeLayout or the cast throws.
     */
    private void applyCardLayoutParams(View view, FrameLayout.LayoutParams params) {
        ((RelativeLayout) view.findViewById(R.id.icon_relative)).setLayoutParams(params);
    }

    private void selectMode(int type) {
        // Reset happens before both paths, so the EULA route and the direct route start from the
        // same FamilyUtil state.
        FamilyUtil.resetState();
        if (needsEulaCheck(device)) {
            showEulaDialog(type);
        } else {
            openPage(type);
        }
    }

    /**
     * Consent is asked only when a feature applies and EulaUtil reports consent needed; e.g. a
     * blocked device in load-balance mode with neither parental control nor web protection never
     * asks.
     */
    public static boolean needsEulaCheck(ASDevice device) {
        boolean notLoadBalance = new DualWanModeCheck().isNotLoadBalance();
        boolean result1 = FamilyUtil.isDeviceBlocked(device) && notLoadBalance;
        boolean result2 =
                result1 || device.parentalControlSupported || device.webProtectionSupported;
        return result2 && EulaUtil.isPpConsentNeeded(device);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The title cannot be set while detached from an activity.
        if (activity == null) return;
        activity.getSupportActionBar()
                .setTitle(FamilyUtil.getDeviceStatusText(getContext(), device));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        device = AiHomeEngine.getInstance().currentDevice;
        // The tab bar stays hidden while this page is shown.
        setTabVisible(false);
        rootView = inflater.inflate(R.layout.family_scenario_explorer, container, false);
        TextView textView = rootView.findViewById(2131362977);
        textView.setText(R.string.aihome_family_setup_scenario_title);

        // contentWidth must exist before the binds measure summaries, and all four heights before
        // equalizing.
        computeContentWidth();
        int childAppropriateW = bindChildCard();
        int teenW = bindTeenCard();
        int adultW = bindAdultCard();
        int noRestrictionW = bindNoRestrictionCard();
        equalizeCardHeights(childAppropriateW, teenW, adultW, noRestrictionW);

        // Makes onCreateOptionsMenu run, which puts the device status text in the action bar.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        // When popBackStackImmediate() pops, only a top entry named "FamilyPageControlFragment" is popped too; n > 0
        // guards the lookup of entry n - 1. Otherwise the host must be MainActivity.
        if (fm.popBackStackImmediate()) {
            int n = fm.getBackStackEntryCount();
            if (n > 0
                    && "FamilyPageControlFragment".equals(fm.getBackStackEntryAt(n - 1).getName())) {
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, so that entry is removed together with
                // everything above it.
                fm.popBackStackImmediate("FamilyPageControlFragment", 1);
            }
        } else {
            MainActivity activity = (MainActivity) getActivity();
            activity.showDefaultHomePage();
        }
    }

    public void showEulaDialog(final int type) {
        // A dialog already shown under the same tag is removed in this transaction, so at most one
        // EULA dialog exists.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev =
                getActivity().getSupportFragmentManager().findFragmentByTag("aiprotection_eula_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the dialog on the back stack lets Back dismiss it and pop that entry; show
        // commits the transaction.
        ft.addToBackStack(null);
        AiProtectionEULADialog newFragment = AiProtectionEULADialog.newInstance(1);
        newFragment.show(ft, "aiprotection_eula_fragment_tag");

        newFragment
                .setCallback(
                        new AiProtectionEULADialog.Callback() {
                            @Override
                            public void onFinish(int result) {
                                // Any result other than 1 leaves the user on this page; type is
                                // captured so the chosen scenario opens after consent.
                                if (result == 1) {
                                    openPage(type);
                                }
                            }
                        });
    }
}
