/*
 * Shows six theme options, ticks the one saved in shared preferences, and on a tap saves the new
 * choice and applies it. onCreateView sets each option's image and title, makes this fragment
 * their click listener, and maps the stored "APP_theme" value to a ticked option. onClick maps the
 * tapped view id back to a number from 0 to 5 and stores it. It then resolves 0 and 5 through
 * ThemeUtil, puts the result in the engine's pendingCount, and asks MainActivity to refresh the
 * theme and show its home page. Both paths call isThemeLocked to hide the first two options, and
 * the toolbar title is set only after the base class has found the toolbar.
 */
package com.teltario.aihome;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.AiHomeEngine;

public class ThemeFragment extends ToolbarFragment implements View.OnClickListener {
    /**
     * Root views of the six option rows; each row has themeCheckBox, backgroundView, titleView and
     * themeImage children that this class looks up by id.
     */
    private View themeOption1,
            themeOption2,
            themeOption3,
            themeOption4,
            themeOption5,
            themeOptionDefault;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    /**
     * Never locked while chinaMode is set. Otherwise locked in the expert app or on a
     * compatible device, and locking hides options 1 and 2.
     */
    private boolean isThemeLocked() {
        if (AiHomeEngine.getInstance().chinaMode) {
            return false;
        }

        return AppUtil.isExpertRouterApp(getContext()) ||
                DeviceListUtils.isDeviceCompatible(AiHomeEngine.getInstance().currentDevice);
    }

    /**
     * Returns one row to its unselected look: unticked box, background from the products_bg theme
     * attribute and title in the theme's text color; onClick runs it on the rows before ticking
     * the tapped one, so the previous tick is cleared.
     */
    private void resetThemeItem(View item) {
        SelectedItemCheckBox themeCheckBox = item.findViewById(R.id.themeCheckBox);
        themeCheckBox.setCheck(false);

        item.findViewById(R.id.backgroundView).setBackgroundColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.products_bg));

        ((TextView) item.findViewById(R.id.titleView)).setTextColor(ThemeUtil.getThemeColor(getContext(), android.R.attr.textColor));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_theme, viewGroup, false);

        themeOption1 = fragment.findViewById(R.id.aiHomeTheme);
        ((ImageView) themeOption1.findViewById(R.id.themeImage)).setImageResource(R.drawable.option_classic);
        ((TextView) themeOption1.findViewById(R.id.titleView)).setText(R.string.original_theme);

        themeOption2 = fragment.findViewById(R.id.classCTheme);
        ((ImageView) themeOption2.findViewById(R.id.themeImage)).setImageResource(R.drawable.option_sale);
        ((TextView) themeOption2.findViewById(R.id.titleView)).setText(R.string.theme_sale_mode);

        themeOption3 = fragment.findViewById(R.id.aimeshTheme);
        ((ImageView) themeOption3.findViewById(R.id.themeImage)).setImageResource(R.drawable.option_aimesh);
        ((TextView) themeOption3.findViewById(R.id.titleView)).setText(R.string.aimesh_theme);

        themeOption4 = fragment.findViewById(R.id.darkTheme);
        ((ImageView) themeOption4.findViewById(R.id.themeImage)).setImageResource(R.drawable.svg_dark_mode);
        ((TextView) themeOption4.findViewById(R.id.titleView)).setText(R.string.dark_theme);

        // The follow-system row hides its image and shows a subtitle line instead.
        themeOption5 = fragment.findViewById(R.id.followSystemTheme);
        (themeOption5.findViewById(R.id.themeImage)).setVisibility(View.GONE);
        (themeOption5.findViewById(R.id.titleSubView)).setVisibility(View.VISIBLE);
        ((TextView) themeOption5.findViewById(R.id.titleView)).setText(R.string.theme_follow_system);
        ((TextView) themeOption5.findViewById(R.id.titleSubView)).setText(R.string.theme_follow_system_subtitle);

        themeOptionDefault = fragment.findViewById(R.id.followingTheme);
        (themeOptionDefault.findViewById(R.id.themeImage)).setVisibility(View.GONE);
        ((TextView) themeOptionDefault.findViewById(R.id.titleView)).setText(R.string.theme_follow_router);

        // All six rows share this fragment as their listener, and onClick tells them apart by view
        // id.
        themeOption1.setOnClickListener(this);
        themeOption2.setOnClickListener(this);
        themeOption3.setOnClickListener(this);
        themeOption4.setOnClickListener(this);
        themeOption5.setOnClickListener(this);
        themeOptionDefault.setOnClickListener(this);

        // Mode 0 is Context.MODE_PRIVATE; onClick writes the same "MainActivity" file and
        // "APP_theme" key, and a missing key reads as 0, which ticks the follow-router row.
        final SharedPreferences shareddata = getContext().getSharedPreferences("MainActivity", 0);
        int appTheme = shareddata.getInt("APP_theme", 0);

        // Computed once here and used for stored values 1 and 2 only.
        boolean isOverThirtyGUI = DeviceListUtils.isDeviceCompatible(AiHomeEngine.getInstance().currentDevice);
        // On a compatible device stored values 1 and 2 both show as option 3: for example appTheme
        // 2 with isOverThirtyGUI true ticks the aimeshTheme row rather than classCTheme.
        if (appTheme == 1) {
            if (isOverThirtyGUI) {
                ((SelectedItemCheckBox) themeOption3.findViewById(R.id.themeCheckBox)).setCheck(true);
            } else {
                ((SelectedItemCheckBox) themeOption1.findViewById(R.id.themeCheckBox)).setCheck(true);
            }
        } else if (appTheme == 2) {
            if (isOverThirtyGUI) {
                ((SelectedItemCheckBox) themeOption3.findViewById(R.id.themeCheckBox)).setCheck(true);
            } else {
                ((SelectedItemCheckBox) themeOption2.findViewById(R.id.themeCheckBox)).setCheck(true);
            }
        } else if (appTheme == 3) {
            ((SelectedItemCheckBox) themeOption3.findViewById(R.id.themeCheckBox)).setCheck(true);
        } else if (appTheme == 4){
            ((SelectedItemCheckBox) themeOption4.findViewById(R.id.themeCheckBox)).setCheck(true);
        } else if (appTheme == 5){
            ((SelectedItemCheckBox) themeOption5.findViewById(R.id.themeCheckBox)).setCheck(true);
        } else {
            ((SelectedItemCheckBox) themeOptionDefault.findViewById(R.id.themeCheckBox)).setCheck(true);
        }

        // Locking only hides the rows here; the stored value is not changed.
        if (isThemeLocked()) {
            themeOption1.setVisibility(View.GONE);
            themeOption2.setVisibility(View.GONE);
        }

        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Starts at 0, so the followingTheme row and any id not listed in the switch are saved as
        // 0.
        int selectedTheme = 0;
        switch (v.getId()) {
            case R.id.aiHomeTheme:
                selectedTheme = 1;
                break;
            case R.id.classCTheme:
                selectedTheme = 2;
                break;
            case R.id.aimeshTheme:
                selectedTheme = 3;
                break;
            case R.id.darkTheme:
                selectedTheme = 4;
                break;
            case R.id.followSystemTheme:
                selectedTheme = 5;
                break;
            default:
                break;
        }

        // The raw choice, 0 to 5, is saved before it is resolved, so reopening the screen ticks
        // the row the user picked and not the theme it resolved to.
        SharedPreferences shareddata = getActivity().getSharedPreferences("MainActivity", 0);
        SharedPreferences.Editor editor = shareddata.edit();
        editor.putInt("APP_theme", selectedTheme);
        editor.apply();

        // Values 1 to 4 pass through unchanged, while 0 goes through resolveThemeMode and 5
        // through getNightModeTheme, both given the current device, before the result goes to
        // pendingCount and refreshTheme is called.
        if (selectedTheme == 0) {
            selectedTheme = ThemeUtil.resolveThemeMode(getContext(), AiHomeEngine.getInstance().currentDevice);
        } else if (selectedTheme == 5) {
            selectedTheme = ThemeUtil.getNightModeTheme(getContext(), AiHomeEngine.getInstance().currentDevice);
        }
        AiHomeEngine.getInstance().pendingCount = selectedTheme;
        ((MainActivity) getActivity()).refreshTheme();

        // When unlocked, the first two rows are reset like the others; when locked, they are
        // hidden again instead.
        if (isThemeLocked()) {
            themeOption1.setVisibility(View.GONE);
            themeOption2.setVisibility(View.GONE);
        } else {
            resetThemeItem(themeOption1);
            resetThemeItem(themeOption2);
        }
        resetThemeItem(themeOption3);
        resetThemeItem(themeOption4);
        resetThemeItem(themeOption5);
        resetThemeItem(themeOptionDefault);

        // v is the tapped row itself, so its own themeCheckBox is ticked after all visible rows
        // were cleared.
        SelectedItemCheckBox themeCheckBox = v.findViewById(R.id.themeCheckBox);
        themeCheckBox.setCheck(true);

        ((MainActivity) getActivity()).showDefaultHomePage();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super must run first because ToolbarFragment.onViewCreated assigns toolbar, and setTitle
        // then needs the layout to contain R.id.toolbar.
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.theme_settings));
    }
}
