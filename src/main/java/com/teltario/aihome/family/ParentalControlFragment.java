package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.BlockInternetAccess;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParentalControlFragment extends ToolbarFragment {
	private View rootView;
	private List<ClientCheckInfo> onlineClients;
	private List<ClientCheckInfo> offlineClients;
	private ASDevice device;
	private RecyclerView.Adapter onlineAdapter;
	private RecyclerView.Adapter offlineAdapter;

	private ASCommit deleteCommit;
	private ASCommit refreshCommit;

	private BlockInternetAccess blockAccess;

	private FuncRouterTime routerTime;

	private int modeView = 0;
	private int modeEdit = 1;
	private int mode = modeView;

	// Refreshes the router time row once per second
	private Handler timerHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			try {
				View item = rootView.findViewById(R.id.parental_control_time_diff_section);
				((TextView) item.findViewById(R.id.settingValue)).setText(routerTime.getAdjustedTime());
				// The message reschedules itself every 1000 ms. Any exception ends the loop and
				// hides the row.
				sendMessageDelayed(this.obtainMessage(1), 1000);
			} catch (Exception e) {
				rootView.findViewById(R.id.parental_control_time_diff_section).setVisibility(View.GONE);
			}
		}
	};

	@Override public boolean navigateBack() {
		// In edit mode, back returns to view mode and is consumed. Rebinding swaps the select
		// icons back to block buttons. The checked flags are not cleared.
		if (mode == modeEdit) {
			mode = modeView;
			updateMenu();
			onlineAdapter.notifyDataSetChanged();
			offlineAdapter.notifyDataSetChanged();
			return true;
		} else {
			return super.navigateBack();
		}
	}

	public static ParentalControlFragment newInstance() {
		ParentalControlFragment fragment = new ParentalControlFragment();
		return fragment;
	}

	public ParentalControlFragment() {
	}


	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_parental_control, container, false);
		device = AiHomeEngine.getInstance().currentDevice;
		blockAccess = new BlockInternetAccess(getContext());
		routerTime = new FuncRouterTime(((AppCompatActivity) getActivity()));

		RecyclerView onlinelist = rootView.findViewById(R.id.parental_control_online_list);
		RecyclerView offlinelist = rootView.findViewById(R.id.parental_control_offline_list);

		//Set Adapter
		reloadClients();
		// The uptime commit this starts is picked up in engineCallback, which then shows the
		// router time row and starts the timer.
		device.requestUptime();
		onlineAdapter = new DeviceListAdapter(onlineClients);
		offlineAdapter = new DeviceListAdapter(offlineClients);

		onlinelist.setAdapter(onlineAdapter);
		offlinelist.setAdapter(offlineAdapter);

		//Set LayoutManager
		onlinelist.setLayoutManager(new LinearLayoutManager(getActivity()));
		offlinelist.setLayoutManager(new LinearLayoutManager(getActivity()));

		updateEmptyState();
		return rootView;
	}

	@Override public void onPause() {
		super.onPause();
		// The callbacks are registered only between onResume and onPause, so commits that finish
		// while paused are handled after resuming.
		AiHomeEngine.getInstance().removeCallback(engineCallback);
		AiHomeEngine.getInstance().removeCallback(blockAccess.engineCallback);
	}

	@Override public void onResume() {
		super.onResume();
		AiHomeEngine.getInstance().addCallback(engineCallback);
		AiHomeEngine.getInstance().addCallback(blockAccess.engineCallback);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		toolbar.setTitle(getString(R.string.Content_Filter_Title));
		toolbar.inflateMenu(R.menu.manage_menu_view);
		updateMenu();

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case R.id.manage_btn_add:
						showAddFragment();
						break;
					case R.id.manage_btn_delete:
						// Edit mode is left before confirming, but the checked flags stay in the
						// lists, so getSelectedClients still sees the selection.
						mode = modeView;
						updateMenu();
						confirmDelete();
						break;
					case R.id.manage_btn_edit:
						mode = modeEdit;
						onlineAdapter.notifyDataSetChanged();
						offlineAdapter.notifyDataSetChanged();
						updateMenu();
						break;
				}
				return false;
			}
		});
	}

	private void showAddFragment() {

		FragmentManager fragMgr = getActivity().getSupportFragmentManager();
		ParentalAddFragment frag = ParentalAddFragment.newInstance();
		fragMgr.beginTransaction().replace(R.id.container, frag, "ParentalAddFragment").addToBackStack("parental_control").commitAllowingStateLoss();
	}

	private void showRouterTimeRow(boolean hasDiff) {
		View item = rootView.findViewById(R.id.parental_control_time_diff_section);
		item.setVisibility(View.VISIBLE);

		ImageView indicator = item.findViewById(R.id.indicatorImg);
		indicator.setVisibility(hasDiff ? View.VISIBLE : View.GONE);

		if (hasDiff) {
			item.setOnClickListener(view -> onTimeRowClick(view));
		}
	}

	private void onTimeRowClick(View v) {
		routerTime.showTimeDiffDialog();
	}

	private void startTimer() { timerHandler.sendMessage(timerHandler.obtainMessage(1)); }

	/**
	 * The lists are cleared in place rather than replaced because both adapters keep references to
	 * these same list objects. Reassigning them would leave the adapters showing stale data.
	 */
	private void reloadClients() {
		if (onlineClients == null) {
			onlineClients = new ArrayList<ClientCheckInfo>();
		} else {
			onlineClients.clear();
		}

		if (offlineClients == null) {
			offlineClients = new ArrayList<ClientCheckInfo>();
		} else {
			offlineClients.clear();
		}

		for (ASClient client : device.parentalControlClients) {
			// Clients with an empty serviceName are never listed, so they can't be selected or
			// deleted here.
			if (client.serviceName.equals("")) {
				continue;
			}

			// Paused clients go into onlineClients and all others into offlineClients.
			if (client.online) {
				onlineClients.add(new ClientCheckInfo(client, false));
			} else {
				offlineClients.add(new ClientCheckInfo(client, false));
			}
		}
	}

	private List<ASClient> getSelectedClients() {
		List<ASClient> clients = new ArrayList<ASClient>();

		for (ClientCheckInfo info : onlineClients) {
			if (!info.checked) {
				continue;
			}

			clients.add(info.client);
		}

		for (ClientCheckInfo info : offlineClients) {
			if (!info.checked) {
				continue;
			}

			clients.add(info.client);
		}

		return clients;
	}

	/**
	 * Clients with an empty deviceClass are skipped. For example, "Tom", "" and "Ann" give
	 * "Tom,Ann".
	 */
	private String joinClientNames(List<ASClient> clients) {
		String name = "";

		for (ASClient client : clients) {
			if (client.deviceClass.length() == 0) {
				continue;
			}

			if (name.length() != 0) {
				name += ",";
			}

			name += client.deviceClass;
		}

		return name;
	}

	/**
	 * The payload maps each uuid to {"command":"delete"}. A repeated uuid just overwrites its
	 * entry, and an empty selection sends an empty object.
	 */
	private void deleteClients(List<ASClient> clients) {
		JSONObject clientObjs = new JSONObject();

		for (ASClient client : clients) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("command", "delete");
				clientObjs.put(client.uuid, obj);
			} catch (Exception e) {
				e.toString();
			}
		}

		// The progress dialog is dismissed only in engineCallback, either on a failed delete or
		// when the refresh completes.
		showProgressDialog();
		deleteCommit = device.setClientSchedules(clientObjs);
	}

	private void confirmDelete() {
		List<ASClient> clients = getSelectedClients();
		String name = joinClientNames(clients);

		// If the joined name is rejected, for example when no selected client has a deviceClass or
		// nothing is selected, the delete is sent without asking.
		if (name.isEmpty()) {
			deleteClients(clients);
			return;
		} else {
			showDeleteConfirm(name, clients);
		}
	}

	private boolean showDeleteConfirm(String name, List<ASClient> clients) {
		AlertDialog.Builder buider = new AlertDialog.Builder(this.getContext());
		buider.setTitle(R.string.Alert);
		buider.setMessage(getString(R.string.familyWallContentFilterDeleteHint).replace("%@", name));
		buider.setPositiveButton(R.string.New_AlertOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteClients(clients);
			}
		});
		buider.setNegativeButton(R.string.New_AlertCancel, null);
		buider.show();
		return true;
	}


	private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
		@Override public boolean updateUI(long changes) {
			// Each commit is moved from state 2 to 3 before it is acted on, so later updateUI
			// calls do not handle the same completion twice.
			if (deleteCommit != null && deleteCommit.state == 2) {
				deleteCommit.state = 3;
				if (deleteCommit.result == 1) {
					// After a successful delete, the cached data is cleared and the list is
					// fetched again. The progress dialog stays up until that refresh commit
					// completes below.
					device.setParentalControlData(null);
					device.clearParentalControlClients();
					refreshCommit = device.fetchParentalControlClients();
				} else {
					dismissProgressDialog();
					Toast.makeText(getContext(), R.string.familyWallContentFilterDeleteError, Toast.LENGTH_SHORT).show();
				}
			}

			// This also runs for the refresh started just above, once its commit reaches state 2
			// on a later updateUI call.
			if (refreshCommit != null && refreshCommit.state == 2) {
				refreshCommit.state = 3;
				reloadClients();
				dismissProgressDialog();
				onlineAdapter.notifyDataSetChanged();
				offlineAdapter.notifyDataSetChanged();
				updateMenu();
				updateEmptyState();
			}

			ASCommit uptimeCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetUptime);
			if (uptimeCommit != null && uptimeCommit.state == 2) {
				uptimeCommit.state = 3;
				if (uptimeCommit.result == 1) {
					try {
						// The timer only starts after an uptime commit with result 1. If computing
						// the time difference throws, the row stays hidden.
						showRouterTimeRow(routerTime.hasTimeDiff());
						startTimer();
					} catch (Exception e) {
						rootView.findViewById(R.id.parental_control_time_diff_section).setVisibility(View.GONE);
					}
				}
			}

			return true;
		}
	};

	public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

		List<ClientCheckInfo> items;

		public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			RelativeLayout container;
			ImageView statusIcon;
			ImageView icon;
			TextView nameView;
			TextView descriptionView;
			TextView infoView;
			TextView extraView;
			ImageButton blockButton;
			ImageView selectIcon;
			ImageView deviceTypeIcon;

			public DeviceViewHolder(View itemView) {
				super(itemView);
				container = (RelativeLayout) itemView.findViewById(R.id.container);
				statusIcon = itemView.findViewById(R.id.statusIcon);
				icon = itemView.findViewById(R.id.icon);
				nameView = itemView.findViewById(R.id.name);
				descriptionView = itemView.findViewById(R.id.description);
				infoView = itemView.findViewById(R.id.info);
				extraView = itemView.findViewById(R.id.extra);
				blockButton = itemView.findViewById(R.id.block_button);
				selectIcon = itemView.findViewById(R.id.selectIcon);
				deviceTypeIcon = itemView.findViewById(R.id.deviceTypeIcon);

				blockButton.setOnClickListener(this);

				if(AiHomeEngine.getInstance().pendingCount == 2){
					container.setBackgroundColor(0x4D333333);
					statusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_light_green800));
					descriptionView.setTextColor(getResources().getColor(R.color.color_light_green200));
					infoView.setTextColor(getResources().getColor(R.color.color_light_green800));

					container.setOnClickListener(this);
				}
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.block_button) {
					// The position is read when the click happens, not when the row was bound, so
					// it follows the row after the list changes.
					final ASClient client = items.get(getAdapterPosition()).client;
					blockAccess.setCallBack(new BlockInternetAccess.CallBack() {
						@Override
						public void onResult(int result) {
							// The position is read again when the result arrives, so the row that
							// is redrawn is the one at that moment.
							notifyItemChanged(getAdapterPosition());
						}
					});
					// Priority clients have their schedule updated, while the others get a block
					// request.
					if (client.priority) {
						blockAccess.updateClientSchedule(client);
					} else {
						blockAccess.requestBlock(client);
					}
				}
			}
		}


		public DeviceListAdapter(List<ClientCheckInfo> items) {
			this.items = items;
		}

		@Override
		public DeviceViewHolder onCreateViewHolder(ViewGroup parent,
												   int viewType) {
			View rootView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.parental_control_row, parent, false);
			return new DeviceViewHolder(rootView);
		}

		@Override
		public void onBindViewHolder(DeviceViewHolder holder, final int position) {
			// An out-of-range position or a missing client returns early and leaves the holder as
			// it was.
			ClientCheckInfo info = (position < 0 || position > items.size()-1) ? null : items.get(position);
			if (info == null || info.client == null) {
				return;
			}

			final ASClient client = info.client;

			// Priority clients get a blue tint and an extra phrase in the content description.
			if (client.priority) {
				holder.blockButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_blue500));
				holder.blockButton.setContentDescription(getString(R.string.asus_family_compile_unblock) + " " + getString(R.string.TXT_now_priority));
			} else {
				holder.blockButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_grey400));
				holder.blockButton.setContentDescription(getString(R.string.asus_family_compile_unblock));
			}
			// The block button shows only in view mode and the select icon only in edit mode, so
			// exactly one of them is visible.
			holder.blockButton.setVisibility(mode == modeView ? View.VISIBLE : View.GONE);

			holder.selectIcon.setVisibility(mode == modeView ? View.GONE : View.VISIBLE);

			if (!client.online) {
				holder.statusIcon.setColorFilter(Color.rgb(0x83, 0x83, 0x83));
			}

			String deviceClass = ClientUtil.getClientDisplayName(getContext(), client);
			// For example, a client name "Phone" with deviceClass "Kid" gives "Phone (Kid)". With
			// an empty deviceClass the result is just "Phone".
			String deviceName = client.deviceClass.length() != 0 ? deviceClass + " (" + client.deviceClass + ")" : deviceClass;

			holder.nameView.setText(deviceName);
			ImageUtils.setClientIcon(getContext(), holder.icon, client);

			holder.descriptionView.setText(client.uuid);

			String offlineToString = FamilyUtil.getClientStatusText(client, getContext());

			if(offlineToString.equals(getString(R.string.asus_family_compile_unblock)) ||
					offlineToString.equals(getString(R.string.asus_family_compile_unblock))){
				holder.deviceTypeIcon.setVisibility(View.GONE);
				holder.infoView.setText(getString(R.string.FN_Scheduler_Offline_Until) + ": " + offlineToString);
			}else{
				if(device.familyTimeVersion >= 1){
					holder.deviceTypeIcon.setVisibility(View.VISIBLE);
					holder.deviceTypeIcon.setColorFilter(FamilyUtil.getSideColor(getContext(), client.connectionMode));

					if(client.connectionMode.equals("W")){
						holder.infoView.setText(getString(R.string.wan_host_adv_wifi) + ": " + offlineToString);
					}else if(client.connectionMode.equals("M")){
						holder.infoView.setText(getString(R.string.TXT_Mesh_Node) + ": " + offlineToString);
					}else{
						holder.infoView.setText(getString(R.string.FN_Scheduler_Offline_Until) + ": " + offlineToString);
					}
				}else{
					holder.deviceTypeIcon.setVisibility(View.GONE);
					holder.infoView.setText(getString(R.string.FN_Scheduler_Offline_Until) + ": " + offlineToString);
				}
			}

			if (AiHomeEngine.getInstance().pendingCount == 2) {
				holder.selectIcon.setImageResource(info.checked ? R.drawable.ic_check_green : R.drawable.ic_uncheck_green);
			} else {
				holder.selectIcon.setImageResource(info.checked ? R.drawable.ic_check_blue : R.drawable.ic_uncheck_blue);
			}

			// The listener is replaced on every bind, so the captured position matches the current
			// binding.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode a tap toggles selection and redraws only that row. Otherwise
					// the tap opens the time settings.
					if (mode == modeEdit) {
						ClientCheckInfo now = items.get(position);
						now.checked = !now.checked;
						notifyItemChanged(position);
					}else{
						openTimeSettings(position);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		private void openTimeSettings(final int position){
			FragmentManager fragMgr = getActivity().getSupportFragmentManager();
			Fragment frag = null;
			String tag = null;
			// A familyTimeVersion of 1 or more opens FamilyTimeV3Fragment, while lower values open
			// FamilyTimeFragment.
			if(device.familyTimeVersion >= 1){
				frag = FamilyTimeV3Fragment.newInstance();
				tag = "FamilyTimeV3Fragment";
			}else{
				frag = FamilyTimeFragment.newInstance();
				tag = "FamilyTimeFragment";
			}

			// The list holds exactly one client, and its serviceType is also passed as the block
			// time.
			ArrayList<ASClient> selectedClients = new ArrayList<>();
			selectedClients.add(items.get(position).client);
			Bundle bundle = new Bundle();
			bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_3);
			bundle.putSerializable(ParentalAddFragment.selectedClientListKey, selectedClients);
			bundle.putString(ParentalAddFragment.blockTimeKey, selectedClients.get(0).serviceType);
			frag.setArguments(bundle);
			fragMgr.beginTransaction().replace(R.id.container, frag, tag).addToBackStack("parental_control").commitAllowingStateLoss();
    	}
	}

	private void updateMenu() {
		// The menu is cleared first so that repeated calls don't stack items from both menus.
		toolbar.getMenu().clear();
		if (mode == modeEdit) {
			toolbar.inflateMenu(R.menu.manage_menu_edit);
		} else if (mode == modeView) {
			toolbar.inflateMenu(R.menu.manage_menu_view);
		}

		if (mode == modeView) {
			MenuItem menuItem = toolbar.getMenu().findItem(R.id.manage_btn_edit);
			// Edit is hidden when there are no clients to select.
			if (offlineClients.size() == 0 && onlineClients.size() == 0){
				menuItem.setVisible(false);
			}else{
				menuItem.setVisible(true);
			}
		}
	}

	private void updateEmptyState() {
		TextView noParentalControlDeviceHeader = rootView.findViewById(R.id.noParentalControlDevicesHeader);
		TextView noParentalControlOfflineDeviceHeader = rootView.findViewById(R.id.noParentalControlOfflineDevicesHeader);

		// Each header shows only when its list has clients, and the bare-bone view shows only when
		// both lists are empty.
		if(onlineClients.size() == 0){
			noParentalControlDeviceHeader.setVisibility(View.GONE);
		}else{
			noParentalControlDeviceHeader.setVisibility(View.VISIBLE);
		}

		if(offlineClients.size() == 0){
			noParentalControlOfflineDeviceHeader.setVisibility(View.GONE);
		}else{
			noParentalControlOfflineDeviceHeader.setVisibility(View.VISIBLE);
		}


		View bareBoneCons = rootView.findViewById(R.id.pause_bare_bone);
		if (offlineClients.size() == 0 && onlineClients.size() == 0){
			bareBoneCons.setVisibility(View.VISIBLE);
		} else {
			bareBoneCons.setVisibility(View.GONE);
		}
	}

	/**
	 * This pairs a client with its selection flag. Every reload creates it unchecked, so a refresh
	 * drops the current selection.
	 */
	static class ClientCheckInfo {
		ASClient client;
		boolean checked;

		public ClientCheckInfo(ASClient client, boolean checked) {
			this.client = client;
			this.checked = checked;
		}
	}

}
