/*
 * Lists the current device's clients whose serviceName is "1", lets the user select rows, and
 * deletes the time schedules of the selected clients. onCreate wraps matching entries of
 * device.clientList in ListItem objects, and the adapter renders that same list. Tapping a row
 * toggles its selection and refreshes the toolbar: it shows a count title, the delete action and a
 * color animation. Deleting sends a schedule commit and an apply commit, then shows a progress
 * dialog. engineCallback, registered from onResume until onPause, polls those commits, prunes the
 * list, fetches client groups, and reloads the list when the fetch finishes.
 */
package com.teltario.aihome.feature;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.AddTimeScheduleDialog;
import com.teltario.aihome.dialog.FamilyMembersScheduleEditDialog;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Acts as the AddTimeScheduleDialog callback, so a finished add goes through onDone and the same
 * fetch-and-reload path as a delete.
 */
public class TimeScheduleListFragment extends ToolbarFragment implements AddTimeScheduleDialog.Callback {

	/**
	 * Set in onCreate, and device is the engine's currentDevice at that moment.
	 */
	private AiHomeEngine engine = null;
	private ASDevice device = null;

	private View rootView = null;
	private RecyclerView recyclerView = null;
	/**
	 * Raw list of ListItem shared by reference with the adapter, so in-place changes followed by a
	 * notify call show in the RecyclerView.
	 */
	private LinkedList items = null;
	private RecyclerView.LayoutManager layoutManager = null;
	private RecyclerView.Adapter adapter = null;

	private Context context = null;
	private Handler handler = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Holds the last applied selection state so the toolbar animation runs only when it changes.
	 */
	private boolean hasSelection = false;
	private int transparentColor;
	private int highlightColor;
	private Toolbar toolbar3 = null;

	/**
	 * Each commit is a handle that engineCallback polls; state 2 is handled once by setting it to
	 * 3.
	 */
	private ASCommit deleteCommit = null;
	private ASCommit syncCommit = null;
	private ASCommit fetchCommit = null;
	private ASCommit loadCommit = null;


	public static TimeScheduleListFragment newInstance(int i) {
		TimeScheduleListFragment fragment = new TimeScheduleListFragment();

		Bundle args = new Bundle();
		args.putInt("section_number", i);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Consumes the back key's ACTION_DOWN so navigation happens once, on the release; every other
	 * key returns false.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				} else {
					navigateBack();
				}
			}
			return false;
		}
	};

	@Override
	public boolean navigateBack() {
		// pop old fragment
		rootView.setFocusableInTouchMode(false);
		rootView.setOnKeyListener(null);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		// Pops only when the back stack has entries, yet always reports the back press as handled.
		if (count > 0) {
			fragmentManager.popBackStack();
		}
		return true;
	}

	class TimeScheduleAdapter extends RecyclerView.Adapter<TimeScheduleAdapter.ViewHolder> {
		private LinkedList mValues = null;

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			private ImageView iconView = null;
			private TextView titleView = null;
			private TextView infoView = null;
			private Button actionButton = null;
			public OnListItemClickListener clickListener = null;

			public ViewHolder(View view, OnListItemClickListener listener) {
				super(view);
				iconView = view.findViewById(R.id.icon);
				titleView = view.findViewById(R.id.title);
				infoView = view.findViewById(R.id.info);
				actionButton = view.findViewById(R.id.action_button);
				// Opens the member schedule editor for this row's client alone, wrapped in a
				// one-element ASClientGroup.
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ListItem item = ((ListItem) mValues.get(getLayoutPosition()));
						if (item == null) {
							return;
						}
						ASClientGroup group = new ASClientGroup();
						group.items.add(item.client);
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						// Removing any fragment tagged "dialog" in the same transaction keeps at
						// most one editor open, and addToBackStack lets back close it.
						Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
						if (prev != null) {
							ft.remove(prev);
						}
						ft.addToBackStack(null);

						// Create and show the dialog.
						FamilyMembersScheduleEditDialog dialog = new FamilyMembersScheduleEditDialog();
						dialog.setClientGroup(group);
						dialog.show(ft, "dialog");
					}
				});

				this.clickListener = listener;

				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Passes the layout position so the listener can index mValues directly.
				this.clickListener.onClick(v, this.getLayoutPosition());
			}
		}

		public TimeScheduleAdapter(LinkedList items) {
			this.mValues = items;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public TimeScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = (View)LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_mobile_client, parent, false);
			return new ViewHolder(view, new OnListItemClickListener() {
				@Override
				public void onClick(View view, int position) {
					// Flips the flag, for example false to true, rebinds only that row, and
					// recounts the toolbar selection.
					boolean selected = ((ListItem) mValues.get(position)).selected;
					selected = !selected;
					((ListItem) mValues.get(position)).selected = selected;
					TimeScheduleAdapter.this.notifyItemChanged(position);
					refreshOptionsMenu(TimeScheduleListFragment.this);
				}
			});
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			ListItem item = (ListItem) mValues.get(position);
			if (item == null) {
				return;
			}

			// Title shows the client's mac and the info line its uuid.
			String name = item.client.mac;
			holder.titleView.setText(name);
			holder.infoView.setText(item.client.uuid);

			Drawable drawable = null;
			// Selected rows get a check icon; others get a text drawable of the mac's first
			// character, or an empty label when mac is null or empty.
			if (item.selected) {
				drawable = ImageUtils.getCombinedDrawable(context, R.drawable.ic_font_check, R.drawable.ic_circle_switch);
			} else {
				CharSequence label = "";
				if (name != null && name.length() > 0) {
					label = name.subSequence(0, 1);
				}
				drawable = ImageUtils.getTextDrawable(context, 2131232543, label, 0);
			}

			holder.iconView.setImageDrawable(drawable);
		}

		@Override
		public int getItemCount() {
			return mValues.size();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.engine = AiHomeEngine.getInstance();
		this.device = this.engine.currentDevice;

		this.context = getActivity();
		this.handler = new Handler();
		this.items = new LinkedList();

		// Filling items here, before onCreateView, means the adapter built there starts with data.
		this.loadItems();

		// Endpoints for the toolbar background animation in prepareOptionsMenu.
		transparentColor = getResources().getColor(android.R.color.transparent);
		highlightColor = getResources().getColor(R.color.color_bg_highlight_black);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_list, container, false);

		// Focus is needed for the root's key listener to receive the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(keyListener);

		recyclerView = rootView.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TimeScheduleAdapter(items);
		recyclerView.setAdapter(adapter);

		FloatingActionButton addMacButton = rootView.findViewById(R.id.add_mac_address);
		addMacButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("add_mac_filter_list_dialog_fragment_tag");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				AddTimeScheduleDialog addMacDialog = AddTimeScheduleDialog.newInstance(1);
				// This fragment's onDone starts a client group fetch.
				addMacDialog.setCallback(TimeScheduleListFragment.this);
				addMacDialog.show(ft, "add_mac_filter_list_dialog_fragment_tag");
			}
		});

		toolbar3 = rootView.findViewById(R.id.toolbar3);
		toolbar3.setTitle(getString(R.string.preference_title_time_schedule));
		toolbar3.setNavigationIcon(R.drawable.ic_back_white);
		toolbar3.setNavigationContentDescription(R.string.common_back);
		toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navigateBack();
			}
		});
		toolbar3.inflateMenu(R.menu.menu_delete);

		// Sets the initial toolbar state; with nothing selected hasSelection stays false, so no
		// animation runs and only the title is set.
		prepareOptionsMenu();

		toolbar3.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.action_delete) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentContext(TimeScheduleListFragment.this));
					builder.setTitle(R.string.alert_delete_title);
					builder.setMessage(R.string.alert_delete_message);
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// One contentsObj is shared as the value for every selected uuid;
								// two clients A and B give
								// {"A":{"command":"delete"},"B":{"command":"delete"}}.
								JSONObject contentsObj = new JSONObject();
								contentsObj.put("command", "delete");

								JSONObject dataObj = new JSONObject();
								for (ListItem i : (LinkedList<ListItem>) getItems(TimeScheduleListFragment.this)) {
									if (i.selected) {
										ArrayList<ASClient> items = getDevice(TimeScheduleListFragment.this).clientList;
										for (ASClient c : items) {
											// Matches by uuid and stops at the first hit. Setting
											// serviceName to "0" means a later loadItems no longer
											// lists that client.
											if (c.uuid.equals(i.client.uuid)) {
												c.serviceName = "0";
												c.serviceType = "";
												c.priority = false;
												dataObj.put(c.uuid, contentsObj);
												break;
											}
										}
									}
								}
								// Both commits are issued back to back, and only the sync result
								// decides whether rows are removed.
								setDeleteCommit(TimeScheduleListFragment.this, getDevice(TimeScheduleListFragment.this).setClientSchedules(dataObj));
								setSyncCommit(TimeScheduleListFragment.this, getDevice(TimeScheduleListFragment.this).applySettings());
								setProgressDialog(TimeScheduleListFragment.this, new ProgressDialog(getFragmentContext(TimeScheduleListFragment.this)));
								getProgressDialog(TimeScheduleListFragment.this).setTitle(TimeScheduleListFragment.this.getString(R.string.alert_removing_title));
								getProgressDialog(TimeScheduleListFragment.this).setMessage(TimeScheduleListFragment.this.getString(R.string.alert_removing_message));
								getProgressDialog(TimeScheduleListFragment.this).show();
							} catch (Exception e) {
								Toast.makeText(getFragmentContext(TimeScheduleListFragment.this), R.string.txt_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();

				}
				// Returns false for every menu item, including delete.
				return false;
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with addCallback in onResume, so no updates reach this fragment while it is
		// paused.
		this.engine.removeCallback(this.engineCallback);
	}

	@Override
	public void onResume() {
		super.onResume();

		this.engine.addCallback(this.engineCallback);
		// Requests schedule block data on every resume; on success updateUI only logs the device's
		// filter time and rule.
		this.loadCommit = engine.currentDevice.doGetClientListScheduleBlockData();
	}

	private void loadItems() {
		// Rebuilds from scratch, and new entries start unselected, so any reload clears the
		// selection.
		this.items.clear();
		ArrayList<ASClient> items = this.device.clientList;
		for (ASClient i : items) {
			if (!i.serviceName.equals("1")) {
				continue;
			}
			ListItem item = new TimeScheduleListFragment.ListItem();
			item.client = i;
			item.selected = false;
			// offer appends at the tail, keeping clientList order.
			this.items.offer(item);
		}
	}

	private LinkedList getItems() {
		return this.items;
	}

	/**
	 * Counts selected rows; with three selected the title becomes "3" and the delete item is
	 * visible.
	 */
	private void prepareOptionsMenu() {
		MenuItem deleteMenuItem = toolbar3.getMenu().findItem(R.id.action_delete);
		if (deleteMenuItem != null) {
			boolean visible = false;
			int count = 0;
			for (ListItem i : (LinkedList<ListItem>) this.getItems()) {
				if (i.selected) {
					if (!visible) {
						visible = true;
					}
					count++;
				}
			}
			// Only a change between none and some selected toggles visibility and animates
			// transparent to highlight over 500 ms, or back.
			if (this.hasSelection != visible) {
				this.hasSelection = visible;
				deleteMenuItem.setVisible(this.hasSelection);

				int fromColor = this.hasSelection ? transparentColor : highlightColor;
				int toColor = this.hasSelection ? highlightColor : transparentColor;

				// The property name makes ObjectAnimator call setBackgroundColor, and
				// ArgbEvaluator blends each color channel instead of the raw int.
				ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(toolbar3, "BackgroundColor", fromColor, toColor);
				backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
				backgroundColorAnimator.setDuration(500).start();
			}
			toolbar3.setTitle(visible ? String.valueOf(count) : getString(R.string.preference_title_time_schedule));
		}
	}

	/**
	 * Selection lives in this wrapper, not on the ASClient, so it is lost whenever items are
	 * rebuilt.
	 */
	static class ListItem {
		ASClient client;
		boolean selected;
	}

	interface OnListItemClickListener {
		public void onClick(View view, int position);
	}

	/**
	 * Each block checks one commit; a commit in state 2 is marked 3 first so later updateUI calls
	 * skip it.
	 */
	private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long version) {
			// commit state 2 = finished, 3 = handled; result 1 = success
			if (loadCommit != null && loadCommit.state == 2) {
				loadCommit.state = 3;
				if (loadCommit.result == 1) {
					ASLog.d("AiHome", "TimeScheduleListFragment time = " + device.multiFilterDayTime);
					ASLog.d("AiHome", "TimeScheduleListFragment rule = " + device.multiFilterEnable);
				}
				loadCommit = null;
			}
			// For the delete commit only failure is reported, and the field is never cleared;
			// state 3 keeps it from being handled twice.
			if (getDeleteCommit(TimeScheduleListFragment.this) != null && getDeleteCommit(TimeScheduleListFragment.this).state == 2) {
				getDeleteCommit(TimeScheduleListFragment.this).state = 3;
				if (getDeleteCommit(TimeScheduleListFragment.this).result != 1) {
					Toast.makeText(getActivity(), R.string.txt_error, Toast.LENGTH_SHORT).show();
				}
			}
			if (getSyncCommit(TimeScheduleListFragment.this) != null && getSyncCommit(TimeScheduleListFragment.this).state == 2) {
				getSyncCommit(TimeScheduleListFragment.this).state = 3;
				if (getSyncCommit(TimeScheduleListFragment.this).result == 1) {
					// Selected rows are collected first and removed afterwards, so the list is not
					// changed while being iterated.
					LinkedList removeItems = new LinkedList();
					for (ListItem i : (LinkedList<ListItem>) getItems()) {
						if (i.selected) {
							removeItems.offer(i);
						}
					}
					items.removeAll(removeItems);
					adapter.notifyDataSetChanged();
					// The guard keeps prepareOptionsMenu, which calls getString, from running when
					// the fragment is detached.
					if (isAdded()) {
						refreshOptionsMenu(TimeScheduleListFragment.this);
					}
					// The progress dialog stays up until this fetch finishes.
					fetchCommit = getDevice(TimeScheduleListFragment.this).requestClientGroups();
				} else {
					Toast.makeText(getActivity(), R.string.txt_error, Toast.LENGTH_SHORT).show();
					// On sync failure no fetch follows, so the dialog is closed here.
					if (getProgressDialog(TimeScheduleListFragment.this) != null && getProgressDialog(TimeScheduleListFragment.this).isShowing()) {
						getProgressDialog(TimeScheduleListFragment.this).dismiss();
						setProgressDialog(TimeScheduleListFragment.this, null);
					}
				}
				syncCommit = null;
			}
			if (getFetchCommit(TimeScheduleListFragment.this) != null && getFetchCommit(TimeScheduleListFragment.this).state == 2) {
				getFetchCommit(TimeScheduleListFragment.this).state = 3;
				// A finished fetch closes the dialog whether it succeeded or not.
				if (getProgressDialog(TimeScheduleListFragment.this) != null && getProgressDialog(TimeScheduleListFragment.this).isShowing()) {
					getProgressDialog(TimeScheduleListFragment.this).dismiss();
					setProgressDialog(TimeScheduleListFragment.this, null);
				}
				if (getFetchCommit(TimeScheduleListFragment.this).result == 1) {
					// Rebuilds from device.clientList, so clients reset to serviceName "0" drop
					// out of the list.
					reloadItems(TimeScheduleListFragment.this);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), "Get data error.", Toast.LENGTH_SHORT).show();
				}
				fetchCommit = null;
			}
			return true;
		}
	};

	/**
	 * Static accessors through which the anonymous listener classes reach this fragment's fields.
	 */
	static ASCommit getDeleteCommit(TimeScheduleListFragment f) {
		return f.deleteCommit;
	}

	static ASCommit getSyncCommit(TimeScheduleListFragment f) {
		return f.syncCommit;
	}

	static void setDeleteCommit(TimeScheduleListFragment f, ASCommit c) {
		f.deleteCommit = c;
	}

	static void reloadItems(TimeScheduleListFragment f) {
		f.loadItems();
	}

	static void refreshOptionsMenu(TimeScheduleListFragment f) {
		f.prepareOptionsMenu();
	}

	static void setProgressDialog(TimeScheduleListFragment f, ProgressDialog dialog) {
		f.progressDialog = dialog;
	}

	static ASCommit getFetchCommit(TimeScheduleListFragment f) {
		return f.fetchCommit;
	}

	static ProgressDialog getProgressDialog(TimeScheduleListFragment f) {
		return f.progressDialog;
	}

	static Context getFragmentContext(TimeScheduleListFragment f) {
		return f.context;
	}

	static void setFetchCommit(TimeScheduleListFragment f, ASCommit c) {
		f.fetchCommit = c;
	}

	static LinkedList getItems(TimeScheduleListFragment f) {
		return f.items;
	}

	static RecyclerView.Adapter getAdapter(TimeScheduleListFragment f) {
		return f.adapter;
	}

	static ASDevice getDevice(TimeScheduleListFragment f) {
		return f.device;
	}

	static ASCommit getLoadCommit(TimeScheduleListFragment f) {
		return f.loadCommit;
	}

	static void setLoadCommit(TimeScheduleListFragment f, ASCommit c) {
		f.loadCommit = c;
	}

	static void setSyncCommit(TimeScheduleListFragment f, ASCommit c) {
		f.syncCommit = c;
	}

	@Override
	public void onDone() {
		this.fetchCommit = device.requestClientGroups();
	}
}
