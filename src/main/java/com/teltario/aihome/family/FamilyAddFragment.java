/*
 * Shows four group-type options for creating a family group and sends a tap either to an
 * AiProtection EULA dialog or straight to a naming fragment. onCreateView reads the engine's
 * current device and the dualWanSupported flag, computes itemWidth, then binds the four option
 * rows, which all read those three fields. A tap stores the chosen type in selectedType, which the
 * EULA callback reads later. showNameFragment passes the type both as a bundle argument and
 * through FamilyUtil.currentMode. Back presses either pop the back stack or return to the default
 * home page.
 */
package com.teltario.aihome.family;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class FamilyAddFragment extends TabHomeFragment implements View.OnClickListener, CustomBackPressed.OnBackPressListener {

	/**
	 * Set in onCreateView to FamilyUtil.isDeviceBlocked(device) combined with a non-load-balance
	 * WAN mode. When false, every option hides its not_support_msg line.
	 */
	private boolean dualWanSupported;
	private View rootView;
	/**
	 * Pixel cap used by measureHeight. It stays 0 until computeItemWidth runs, so that call has to
	 * come before any binder.
	 */
	private int itemWidth;
	private ASDevice device;
	/**
	 * Type from the last click, kept in a field because the EULA callback fires later and must
	 * pass the same type on.
	 */
	private int selectedType;
	/**
	 * Bundle key under which showNameFragment stores the chosen type. It is static and non-final.
	 */
	public static String groupTypeKey = "family_group_type";

	/**
	 * Only called for supported devices. It overwrites the per-type title colour set by the binder
	 * with the theme's secondary text colour, so rows on unsupported devices keep the type
	 * colours.
	 */
	private void applyThemeTint(View view) {
		((ImageView) view.findViewById(R.id.imageView)).setColorFilter(ThemeUtil.getThemeColor(getContext(), R.attr.primary_text_color));
		((TextView) view.findViewById(R.id.title)).setTextColor(ThemeUtil.getThemeColor(getContext(), R.attr.secondary_text_color));
		((TextView) view.findViewById(R.id.content)).setTextColor(ThemeUtil.getThemeColor(getContext(), R.attr.secondary_text_color));
		((TextView) view.findViewById(R.id.not_support_msg)).setTextColor(ThemeUtil.getThemeColor(getContext(), R.attr.secondary_text_color));
	}

	private int measureHeight(TextView textView) {
		// The width is capped at itemWidth (AT_MOST) and the height is left unbounded, so the
		// result is the height the wrapped text needs. Every binder returns this value, but
		// onCreateView discards it.
		textView.measure(
				View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		);
		return textView.getMeasuredHeight();
	}

	// Screen width minus the margins and paddings around one option item
	private void computeItemWidth() {
		final DisplayMetrics display = getResources().getDisplayMetrics();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen density comes from the resources, while the width comes from the window's default
		// display. For example, 1080 px width, 8 px group margin, density 3.0, 16 px item margin
		// and 12 px left padding give 1080 − 48 − 3 − 16 − 12 = 1001.
		itemWidth = displayMetrics.widthPixels
				- getResources().getDimensionPixelSize(R.dimen.family_group_item_margin) * 6
				- (int) (display.density)
				- getResources().getDimensionPixelSize(R.dimen.family_add_item_margin_size)
				- getResources().getDimensionPixelSize(R.dimen.family_add_item_padding_left);
	}

	private void openHelpPage() {
		final String url = getString(R.string.family_help_url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Binds top_row to TYPE_4. The other three binders repeat this pattern on their own row with
	 * their own type, icon and message, so changes usually have to be made in all four.
	 */
	private int bindFirstOption() {
		final View rowView = rootView.findViewById(R.id.top_row);

		((TextView) rowView.findViewById(R.id.title))
				.setText(R.string.family_cyber_security_title);
		((TextView) rowView.findViewById(R.id.title))
				.setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_4));
		((TextView) rowView.findViewById(R.id.content))
				.setText(FamilyUtil.getTypeLabel(getContext(), FamilyUtil.TYPE_4));
		((TextView) rowView.findViewById(R.id.not_support_msg))
				.setText(R.string.not_available);
		((ImageView) rowView.findViewById(R.id.imageView))
				.setImageResource(R.drawable.ic_family_security_add_item);

		// The device support result is passed in, so the colour of the bar depends on whether
		// FamilyUtil considers the device supported.
		rowView.findViewById(R.id.item_left_color_bar)
				.setBackgroundColor(
						FamilyUtil.getTypeColorIfEnabled(FamilyUtil.TYPE_4,
								FamilyUtil.isSupportedDevice(device)));
		final TextView notSupportedMsgView = rowView.findViewById(R.id.not_support_msg);
		notSupportedMsgView.setText(R.string.not_available);

		// Applied per row, independently of the page-level message handled in onCreateView.
		if (!dualWanSupported) {
			notSupportedMsgView.setVisibility(View.GONE);
		}

		// Without this call the title keeps the TYPE_4 text colour set above.
		if (FamilyUtil.isSupportedDevice(device)) {
			applyThemeTint(rowView);
		}

		rowView.setOnClickListener(this);
		return measureHeight(notSupportedMsgView);
	}

	private int bindSecondOption() {
		final View gameView = rootView.findViewById(R.id.middle_row);

		((TextView) gameView.findViewById(R.id.title))
				.setText(R.string.family_game_title);
		((TextView) gameView.findViewById(R.id.title))
				.setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_2));
		((TextView) gameView.findViewById(R.id.content))
				.setText(FamilyUtil.getTypeLabel(getContext(), FamilyUtil.TYPE_2));
		((ImageView) gameView.findViewById(R.id.imageView))
				.setImageResource(R.drawable.ic_family_games_add_item);

		gameView.findViewById(R.id.item_left_color_bar)
				.setBackgroundColor(
						FamilyUtil.getTypeColorIfEnabled(FamilyUtil.TYPE_2,
								FamilyUtil.isSupportedDevice(device)));
		final TextView notSupportedMsgView = gameView.findViewById(R.id.not_support_msg);
		// Unlike the first row, this row's message names a single-mode restriction specific to the
		// type.
		notSupportedMsgView.setText(R.string.family_profile_game_only_single_mode);

		if (!dualWanSupported) {
			notSupportedMsgView.setVisibility(View.GONE);
		}

		if (FamilyUtil.isSupportedDevice(device)) {
			applyThemeTint(gameView);
		}

		gameView.setOnClickListener(this);
		return measureHeight(notSupportedMsgView);
	}

	private int bindThirdOption() {
		final View internetView = rootView.findViewById(R.id.bottom_left);

		((TextView) internetView.findViewById(R.id.title))
				.setText(R.string.family_internet_title);
		((TextView) internetView.findViewById(R.id.title))
				.setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_1));
		((TextView) internetView.findViewById(R.id.content))
				.setText(FamilyUtil.getTypeLabel(getContext(), FamilyUtil.TYPE_1));
		((ImageView) internetView.findViewById(R.id.imageView))
				.setImageResource(R.drawable.ic_family_internet_add_item);

		internetView.findViewById(R.id.item_left_color_bar)
				.setBackgroundColor(
						FamilyUtil.getTypeColorIfEnabled(FamilyUtil.TYPE_1,
								FamilyUtil.isSupportedDevice(device)));
		final TextView notSupportedMsgView = internetView.findViewById(R.id.not_support_msg);
		notSupportedMsgView.setText(R.string.family_profile_internet_only_single_mode);

		if (!dualWanSupported) {
			notSupportedMsgView.setVisibility(View.GONE);
		}

		if (FamilyUtil.isSupportedDevice(device)) {
			applyThemeTint(internetView);
		}

		internetView.setOnClickListener(this);
		return measureHeight(notSupportedMsgView);
	}

	private int bindFourthOption() {
		final View othersView = rootView.findViewById(R.id.bottom_right);

		((TextView) othersView.findViewById(R.id.title))
				.setText(R.string.family_other_title);
		((TextView) othersView.findViewById(R.id.title))
				.setTextColor(FamilyUtil.getTypeTextColor(FamilyUtil.TYPE_3));
		((TextView) othersView.findViewById(R.id.content))
				.setText(FamilyUtil.getTypeLabel(getContext(), FamilyUtil.TYPE_3));
		((ImageView) othersView.findViewById(R.id.imageView))
				.setImageResource(R.drawable.ic_family_others_add_item);

		othersView.findViewById(R.id.item_left_color_bar)
				.setBackgroundColor(
						FamilyUtil.getTypeColorIfEnabled(FamilyUtil.TYPE_3,
								FamilyUtil.isSupportedDevice(device)));
		final TextView notSupportedMsgView = othersView.findViewById(R.id.not_support_msg);
		notSupportedMsgView.setText(R.string.family_profile_other_only_single_mode);

		if (!dualWanSupported) {
			notSupportedMsgView.setVisibility(View.GONE);
		}

		if (FamilyUtil.isSupportedDevice(device)) {
			applyThemeTint(othersView);
		}

		othersView.setOnClickListener(this);
		return measureHeight(notSupportedMsgView);
	}

	/**
	 * Replaces whatever is in R.id.container and pushes an entry named "FamilyNameFragment", so
	 * Back returns here. commitAllowingStateLoss lets the commit happen after the activity has
	 * saved its state, at the cost of that transaction being lost if state is restored.
	 */
	private void showNameFragment(int mode) {
		final Fragment familyNameFragment = FamilyNameFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putInt(groupTypeKey, mode);
		familyNameFragment.setArguments(bundle);

		// Shared static state, set alongside the bundle argument so code reading either one sees
		// the same type.
		FamilyUtil.currentMode = mode;

		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, familyNameFragment, "FamilyNameFragment")
				.addToBackStack("FamilyNameFragment")
				.commitAllowingStateLoss();
	}

	public static FamilyAddFragment newInstance() {
		return new FamilyAddFragment();
	}

	// Whether the AiProtection EULA has to be accepted before a group can be created
	public static boolean needsEula(final ASDevice device) {
		// The EULA is required only when EulaUtil reports privacy consent is needed and at least
		// one condition holds: the device is restricted while not in load-balance mode, it
		// supports parental control, or it supports web protection. For example, with
		// parentalControlSupported set and consent needed, the result is true regardless of WAN
		// mode.
		boolean bIsNotLBMode = new DualWanModeCheck().isNotLoadBalance();
		return ((FamilyUtil.isDeviceRestricted(device) && bIsNotLBMode) || device.parentalControlSupported || device.webProtectionSupported)
			&& EulaUtil.isPpConsentNeeded(device);
	}

	public void showEulaDialog() {
		// Any earlier dialog with the same tag is removed in the same transaction, so only one
		// EULA dialog is shown. The transaction is added to the back stack before the dialog is
		// shown.
		final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		final Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("aiprotection_eula_fragment_tag");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		AiProtectionEULADialog eulaDialog = AiProtectionEULADialog.newInstance(1);
		eulaDialog.show(ft, "aiprotection_eula_fragment_tag");
		eulaDialog.setCallback(new AiProtectionEULADialog.Callback() {
			@Override
			public void onFinish(int eulaResult) {
				// Any result other than 1 leaves the user on this page without creating a group.
				if (eulaResult == 1) {
					FamilyAddFragment.this.showNameFragment(FamilyAddFragment.this.selectedType);
				}
			}
		});
	}

	@Override
	public void onClick(final View view) {
		// Clears FamilyUtil state before each new selection, ahead of the type being recorded.
		FamilyUtil.resetState();

		// TYPE_3 is the default, so an unmatched view id behaves like bottom_right.
		int newGroupType = FamilyUtil.TYPE_3;
		switch (view.getId()) {
		case R.id.top_row:
			newGroupType = FamilyUtil.TYPE_4;
			break;
		case R.id.middle_row:
			newGroupType = FamilyUtil.TYPE_2;
			break;
		case R.id.bottom_left:
			newGroupType = FamilyUtil.TYPE_1;
			break;
		case R.id.bottom_right:
			newGroupType = FamilyUtil.TYPE_3;
			break;
		}
		this.selectedType = newGroupType;

		// For example, tapping middle_row sets TYPE_2. If needsEula is true the dialog opens, and
		// accepting it calls showNameFragment(TYPE_2).
		if (needsEula(this.device)) {
			showEulaDialog();
		} else {
			showNameFragment(newGroupType);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			final ActionBar toolBar = activity.getSupportActionBar();
			// Supported devices get only the add-group title. Other devices get the tab title plus
			// a help item with id Menu.FIRST, which onOptionsItemSelected matches to open the help
			// URL.
			if (FamilyUtil.isSupportedDevice(device)) {
				toolBar.setTitle(R.string.family_add_toolbar_title);
			} else {
				toolBar.setTitle(R.string.family_tab_title);
				final MenuItem menuItem = menu.add(
						Menu.NONE,
						Menu.FIRST,
						Menu.NONE,
						R.string.settings_ass_help
				)
					.setIcon(R.drawable.ic_tab_help_normal);
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				final Drawable drawable = menuItem.getIcon();
				if (drawable != null) {
					// Tints the help icon with the theme colour so it matches the action bar text.
					drawable.setColorFilter(
							ThemeUtil.getThemeColor(getContext(), R.attr.action_bar_item_text_color),
							PorterDuff.Mode.SRC_IN
					);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both fields must be set before the binders run, since they read device and
		// dualWanSupported.
		device = AiHomeEngine.getInstance().currentDevice;
		dualWanSupported = FamilyUtil.isDeviceBlocked(device)
			&& new DualWanModeCheck().isNotLoadBalance();

		if (FamilyUtil.isSupportedDevice(device)) {
			// setTabVisible is called only for supported devices.
			setTabVisible(false);
		}

		rootView = inflater.inflate(R.layout.family_add_layout, container, false);
		final TextView notSupportedMsgView = rootView.findViewById(R.id.family_add_message);
		if (FamilyUtil.isSupportedDevice(device)) {
			final TextView titleView = rootView.findViewById(R.id.title);
			titleView.setText(R.string.family_popup_center_title_fourth);
			titleView.setTextColor(ThemeUtil.getThemeColor(getContext(), R.attr.secondary_text_color));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getContext().getResources().getDimension(R.dimen.ai_prot_profile_info_text_title_text_size));
			notSupportedMsgView.setVisibility(View.GONE);
		} else {
			// Shown only for unsupported devices. When dualWanSupported is true, the layout's
			// default text stays.
			if (!dualWanSupported) {
				notSupportedMsgView.setText(R.string.family_add_item_message_single_wan_mode);
			}
		}

		// computeItemWidth must come first because measureHeight uses itemWidth. Each binder
		// touches only its own row, so their order does not matter.
		computeItemWidth();
		bindThirdOption();
		bindSecondOption();
		bindFourthOption();
		bindFirstOption();

		// Without this, onCreateOptionsMenu is never called and no toolbar title or help item is
		// set.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			openHelpPage();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// If the top back-stack entry is named "FamilyAddFragment", the app goes to the home page
		// instead of popping it. Any other top entry is popped, and an empty stack also goes home.
		// For example, a stack whose last entry is "FamilyNameFragment" is popped once.
		final int fragNumber = getActivity().getSupportFragmentManager().getBackStackEntryCount();
		if (fragNumber > 0) {
			final FragmentManager.BackStackEntry backEntry =
					getActivity().getSupportFragmentManager().getBackStackEntryAt(fragNumber - 1);
			String tag = backEntry.getName();
			if (tag != null && tag.equals("FamilyAddFragment")) {
				((MainActivity)getActivity()).showDefaultHomePage();
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		} else {
			((MainActivity)getActivity()).showDefaultHomePage();
		}
	}
}
