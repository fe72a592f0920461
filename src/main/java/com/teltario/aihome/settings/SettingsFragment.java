package com.teltario.aihome.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.aihome.dialogBottomSheet.AccountBindingDialog;
import com.teltario.aihome.settings.search.SearchFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.IGFeature;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.HashMap;
import java.util.List;

public class SettingsFragment extends TabHomeFragment
		implements ItemListAdapter.OnItemClickListener {
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	private AiHomeEngine engine;
	private ASDevice device;
	private ItemListAdapter adapter;
	private List items;
	private FragmentActivity activity;
	private ASCommit commit = null;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	@Override
	public void onAttach(@NonNull Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * RC support is queried only when no GetRCSupport commit exists or support is not ready yet.
	 * The other queries always run. The settings commit is kept so engineCallback can refresh the
	 * list when that commit completes.
	 */
	private void initDevice() {
		if (device.actionCommits.get(ASDevice.Action.GetRCSupport) == null ||
				!device.rcSupportReady) {
			device.queryRCSupport();
		}
		device.queryDeviceStatus();
		device.queryFeatureStatus();
		commit = device.querySettings();
	}

	private List loadSettingItems() {
		return SettingUtil.getSettingItems(getContext());
	}

	private void handleItemClick(int position) {
		String fragment_name =
				((SettingItem)items.get(position)).getFragmentName();

		// This entry bypasses SettingUtil.createFragment and starts account binding directly.
		if (fragment_name.equals("AccountBindingV2Fragment")) {
			AccountBindingUtil.openAccountBindingPage(engine, getActivity());
			return;
		}

		// Account binding
		if (fragment_name.equals("GoogleAssistantEnableFragment") ||
				fragment_name.equals("AmazonCertifiedForHumansFragment")) {
			if (engine.hasAccount()) {
				boolean bShowAccountBindingDialogFragment = true;

				int type = engine.currentDevice.deviceType;
				// The binding-dialog check applies only to device types 0 and 2. Other types, and
				// sessions without an account, fall through to open the fragment.
				if (type == 0 || type == 2) {
					// The dialog is shown when the device is not tied to this account. It is also
					// shown when it is tied, the device list is complete, and the current deviceId
					// is absent from it. It is suppressed while the list is still updating. Every
					// list entry must carry a "deviceid" key.
					if (AccountBindingUtil.isSameAccountDevice(engine.currentDevice,
							engine.account.accountId, engine.account.accountName)) {
						bShowAccountBindingDialogFragment = true;

						if (AccountBindingUtil.isSameAccountDevice(engine.currentDevice,
								engine.account.accountId, engine.account.accountName)) {
							ASLog.d("AiHome", "SettingsFragment onItemClick account.mOnUpdateDevices = " + engine.account.onUpdateDevices);
							ASLog.d("AiHome", "SettingsFragment onItemClick account.mUpdateDevicesComplete = " + engine.account.updateDevicesComplete);

							if (engine.account.updateDevicesComplete) {
								bShowAccountBindingDialogFragment = true; // set default value to be true
								for (HashMap<String, String> one : engine.account.cloudDevices) {
									if (one.get("deviceid").equals(engine.currentDevice.deviceId)) {// check whether currentDevice is in device list table
										bShowAccountBindingDialogFragment = false;
										break;
									}
								}
							} else {
								bShowAccountBindingDialogFragment = false;
							}
						} else {
							bShowAccountBindingDialogFragment = false;
						}
					}

					ASLog.d("AiHome", "SettingsFragment onItemClick bShowAccountBindingDialogFragment = " + bShowAccountBindingDialogFragment);
					if (bShowAccountBindingDialogFragment == true) {
						showAccountBindingDialog(fragment_name);
						return;
					}
				}
			}
		}

		// A null result is expected for "InstantGuardFunction", which opens through IGFeature
		// instead. Any other unknown name does nothing.
		Fragment fragment = SettingUtil.createFragment(activity, fragment_name);
		if (fragment != null) {
			// activity is cleared in onDetach and this runs after a delay, so both null and
			// finishing states must be skipped.
			if (activity != null && !activity.isFinishing()) {
				FragmentManager fm = activity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.drawer_layout, fragment, fragment_name);
				ft.addToBackStack(fragment_name);
				ft.commit();
			}
		} else {
			if (fragment_name.equals(
					"InstantGuardFunction")) {
				if (IGFeature.checkInstantGuardPrerequisites(requireActivity(), device)) {
					IGFeature.openInstantGuard(requireActivity(), device);
				}
			}
		}
	}

	/**
	 * Lookup and show use the same tag, so an earlier binding dialog can be found and handled
	 * before the new one appears. On completion the target fragment opens, and cancel does
	 * nothing.
	 */
	private void showAccountBindingDialog(final String fragment_name) {
		FragmentManager fragment_manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragment_manager.beginTransaction();

		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");


		if (prev != null)
			ft.remove(prev);
		ft.addToBackStack(null);

		// Create and show the dialog.
		final AccountBindingDialog newFragment = AccountBindingDialog.newInstance(1, 2);
		newFragment.setCallback(new AccountBindingDialog.Callback() {
			@Override
			public void onComplete() {

				// Built by name only, unlike handleItemClick, which passes the activity to
				// SettingUtil.createFragment.
				Fragment fragment = SettingUtil.createFragmentByName(fragment_name);

				if (activity != null && !activity.isFinishing()
						&& fragment != null) {
					FragmentManager fm = activity.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.drawer_layout, fragment, fragment_name);
					ft.addToBackStack(fragment_name);
					ft.commit();
				}
			}

			@Override
			public void onCancel() {

			}
		});
		newFragment.show(ft, "account_binding_fragment_tag");
	}
	@Override
	public void onItemClick(View view, int position) {
		// Delayed by AppUtil.defaultLimit, and the position is resolved against items only when
		// handleItemClick runs.
		view.postDelayed(() -> handleItemClick(position),
						 AppUtil.defaultLimit);
	}

	/**
	 * The engine is refreshed before the items are rebuilt, and the whole list is replaced, so
	 * adapter positions stay aligned with items.
	 */
	void refreshItems() {
		SettingUtil.refreshEngine();
		items = loadSettingItems();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long lTime) {
			// State 2 is handled once and moved to 3, so each settings commit triggers a single
			// refresh.
			if (SettingsFragment.this.commit != null &&
					SettingsFragment.this.commit.state == 2) {
				SettingsFragment.this.commit.state = 3;

				refreshItems();
			}
			return true;
		}
	};

	protected void onAttachToContext(Context context) {
		// The host must be a FragmentActivity, otherwise this cast throws.
		activity = (FragmentActivity) context;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		AppCompatActivity activity =
				(AppCompatActivity)getActivity();
		if (activity == null) {
			return;
		}

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setTitle(R.string.device_settings_settings_title);

		// Cleared first so only the search menu shows while this tab is active.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		ThemeUtil.tintMenuIcons(activity, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_setting_main, container, false);

		engine = AiHomeEngine.getInstance();
		// initDevice dereferences device, so currentDevice must be set before this fragment is
		// created.
		device = engine.currentDevice;

		initDevice();

		RecyclerView recyclerView =
				rootView.findViewById(R.id.container_item_list);
		LinearLayoutManager layoutManager =
				new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ItemListAdapter();
		adapter.setIconSize(25);
		adapter.setClickListener(this);
		recyclerView.setAdapter(adapter);

		//enable options menu
		setHasOptionsMenu(true);

		// Fills the list at once, and engineCallback refreshes it again when the settings query
		// finishes.
		refreshItems();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.action_search) {
			SearchFragment fragment = SearchFragment.newInstance();
			if (fragment != null) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.drawer_layout, fragment, "SearchFragment");
				ft.addToBackStack("SearchFragment");
				ft.commitAllowingStateLoss();
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed. A commit that reaches state 2 during a pause stays at 2
		// and is handled on the next resume.
		engine.addCallback(engineCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		engine.removeCallback(engineCallback);
	}
}
