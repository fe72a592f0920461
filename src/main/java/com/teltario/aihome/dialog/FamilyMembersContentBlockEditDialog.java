/*
 * Shows content-block categories as checkboxes for a group of clients and, on save, sends the
 * chosen categories for every client in the group to the engine's current device. onCreateView
 * fills the labels and the ordered key list, works out each box's first state from the group's
 * first client, and gives the adapter a list of check records. Checkbox clicks write into those
 * records, and onClick reads the same records to build a JSON payload per client uuid before
 * starting a commit. The engine callback is registered only between onResume and onPause; it
 * watches that commit and either closes the dialog or shows a failure toast. setClientGroup must
 * be called before the view is created, or every box starts unchecked.
 */
package com.teltario.aihome.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FamilyMembersContentBlockEditDialog extends ThemeBaseDialog implements View.OnClickListener {

	private Context context;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView.Adapter adapter;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private Button saveButton, cancelButton;

	/**
	 * Both collections are static, so every instance shares them; onCreateView clears and refills
	 * them each time. categoryKeys sets the row order and leaves out the blog key, so blog has a
	 * label but no row of its own.
	 */
	private static final ArrayList categoryKeys = new ArrayList();
	private static final Map categoryLabels = new HashMap();
	private final String keyPornography = "PORNOGRAPHY";
	private final String keyIllegalAndViolence = "ILLEGAL_AND_VIOLENCE";
	private final String keyGambling = "GAMBLING";
	private final String keyInternetTelephony = "INTERNET_TELEPHONY";
	private final String keyInternetMessaging = "INTERNET_MSSAGING";
	private final String keyVirtualCommunity = "VIRTUAL_COMMUNITY";
	private final String keyBlog = "BLOG";
	private final String keyFileTransfer = "FILE_TRANSFER";
	private final String keyPeerToPeer = "PEER_TO_PEER";
	private final String keyGames = "GAMES";
	private final String keyMediaStreaming = "MEDIA_STREAMING";
	private final String keyInternetRadioAndTv = "INTERNET_RADIO_AND_TV";
	/**
	 * Stays null unless setClientGroup is called; while it is null, save does nothing and the
	 * dialog stays open.
	 */
	private ASClientGroup clientGroup = null;
	private AiHomeEngine engine = AiHomeEngine.getInstance();
	/**
	 * This is the same list object the adapter holds, so checkbox edits made in the rows are seen
	 * when save reads the adapter's items.
	 */
	ArrayList checkInfos = new ArrayList();
	/**
	 * Set by commitContentBlock on save; the engine callback checks its state to learn when the
	 * device has answered.
	 */
	private ASCommit commit = null;

	public void setClientGroup(ASClientGroup cgi) {
		clientGroup = cgi;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(saveButton)) {
			if (clientGroup != null) {
				ArrayList checkInfos = ((ContentBlockListAdapter) adapter).getItems();
				try {
					JSONObject payloads = new JSONObject();
					for (ASClient c : clientGroup.items) {
						// Options are rebuilt for each client from the same check records, so
						// every client in the group gets identical options; with Games and Virtual
						// community checked, options holds GAMES, VIRTUAL_COMMUNITY and BLOG, each
						// set to "1".
						JSONObject options = new JSONObject();
						for (Object o :checkInfos) {
							ContentBlockCheckInfo checkInfo = (ContentBlockCheckInfo) o;
							if (checkInfo.checked == true) {
								options.put(checkInfo.key, "1");
								// Blog is not listed on its own; it follows the virtual community choice
								if (checkInfo.key.equals(keyVirtualCommunity)) {
									options.put(keyBlog, "1");
								}
							}
						}
						// appName acts as an enable flag of "1" or "0" and appCategory keeps the
						// options as JSON text; these are the fields onCreateView reads to
						// pre-check the boxes next time.
						c.appName = options.length() > 0 ? "1" : "0";
						c.appCategory = (c.appName.equals("1")) ? options.toString() : "";
						JSONObject payload = new JSONObject();
						// A client with at least one category gets enable plus options; a client
						// with none checked gets {"command":"delete"} instead.
						if (c.appName.equals("1")) {
							payload.put("enable", c.appName);
							payload.put("options", options);
						} else {
							payload.put("command", "delete");
						}
						// Payloads are keyed by client uuid, so two clients sharing a uuid leave
						// only the last payload.
						payloads.put(c.uuid, payload);
					}
					engine.currentDevice.setContentBlockOptions(payloads);
					commit = engine.currentDevice.commitContentBlock(null);
					// The save button is hidden only after the commit has started, and it stays
					// hidden until the callback sees the commit finish.
					setBusy(true);
				} catch (Exception e) {
					setBusy(false);
					Toast.makeText(context, "Fail to set family member content block!", Toast.LENGTH_SHORT).show();
				}

			}
		} else if (v.equals(cancelButton)) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view;

		view = inflater.inflate(R.layout.family_members_content_block_edit, container);
		getDialog().setTitle(R.string.content_block_mgr_btn_label);
		// Not cancelable, so only the save result or the cancel button closes the dialog.
		getDialog().setCancelable(false);

		context = this.getActivity();

		progressBar = view.findViewById(R.id.premission_change_progress);
		saveButton = view.findViewById(R.id.family_members_save_button);
		saveButton.setOnClickListener(this);
		cancelButton = view.findViewById(R.id.family_members_cancel_button);
		cancelButton.setOnClickListener(this);

		categoryLabels.clear();
		categoryLabels.put(keyPornography, context.getString(R.string.content_block_mgr_pornography));
		categoryLabels.put(keyIllegalAndViolence, context.getString(R.string.tool_parental_control_illegal_and_violence));
		categoryLabels.put(keyGambling,context.getString(R.string.tool_parental_control_gambling));
		categoryLabels.put(keyInternetTelephony, context.getString(R.string.tool_parental_control_internet_telephony));
		categoryLabels.put(keyInternetMessaging, context.getString(R.string.tool_parental_control_internet_messaging));
		categoryLabels.put(keyVirtualCommunity, context.getString(R.string.tool_parental_control_virtual_community));
		categoryLabels.put(keyBlog, context.getString(R.string.content_block_mgr_blog));
		categoryLabels.put(keyFileTransfer, context.getString(R.string.tool_parental_control_file_transfer));
		categoryLabels.put(keyPeerToPeer, context.getString(R.string.content_block_mgr_peer_to_peer));
		categoryLabels.put(keyGames, context.getString(R.string.tool_parental_control_games));
		categoryLabels.put(keyMediaStreaming, context.getString(R.string.content_block_mgr_media_streaming));
		categoryLabels.put(keyInternetRadioAndTv, context.getString(R.string.content_block_mgr_internet_radio_tv));

		categoryKeys.clear();
		categoryKeys.add(keyPornography);
		categoryKeys.add(keyIllegalAndViolence);
		categoryKeys.add(keyGambling);
		categoryKeys.add(keyInternetTelephony);
		categoryKeys.add(keyInternetMessaging);
		categoryKeys.add(keyVirtualCommunity);
		categoryKeys.add(keyFileTransfer);
		categoryKeys.add(keyPeerToPeer);
		categoryKeys.add(keyGames);
		categoryKeys.add(keyMediaStreaming);
		categoryKeys.add(keyInternetRadioAndTv);

		checkInfos.clear();
		for (int i = 0 ; i < categoryKeys.size(); ++i) {

			String key = (String) categoryKeys.get(i);
			String label = (String) categoryLabels.get(key);

			boolean enabled = false;
			// Each key reads only the first client in the group: if its appName is "1" and its
			// appCategory JSON maps the key to the string "1", the box starts checked. For
			// example, {"GAMES":"1"} checks Games and leaves Pornography unchecked.
			if (clientGroup != null) {
				for (ASClient c : clientGroup.items) {
					enabled = false;
					String appName = c.appName;
					String via = c.appCategory;
					if (appName.equals("1")) {
						try {
							JSONObject appCategory = new JSONObject(via);
							if (appCategory.has(key) && ((String) appCategory.get(key)).equals("1")) {
								enabled = true;
							} else {
								enabled = false;
							}
						} catch (Exception e) {
							// Text that will not parse, or a value that is not a string, fails the
							// cast or parse and leaves the box unchecked.
							enabled = false;
						}
					}
					// Settings on the other clients are not shown here, yet save overwrites them
					// with the first client's edited choices.
					break; // only the first client is read
				}
			}

			ContentBlockCheckInfo contentBlockCheckInfo = new ContentBlockCheckInfo(key, label, enabled);
			checkInfos.add(contentBlockCheckInfo);
		}


		layoutManager = new LinearLayoutManager(getActivity());
		// The adapter keeps a reference to checkInfos rather than a separate list, which is what
		// lets save see the user's edits.
		adapter = new ContentBlockListAdapter(checkInfos);

		recyclerView = view.findViewById(R.id.family_members_list);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onDestroyView()  {
		super.onDestroyView();
	}


	/**
	 * Only the save button and the progress bar switch places; cancel stays usable while a commit
	 * is pending.
	 */
	private void setBusy(boolean busy) {
		saveButton.setVisibility(busy ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The callback is removed on pause and added on resume, so a commit that finishes while
		// the dialog is paused is not reported here until it resumes.
		engine.removeCallback(callback);
	}

	@Override
	public void onResume() {
		super.onResume();
		engine.addCallback(callback);
	}

	/* Notify progress */
	AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long flags) {
			// The callback reacts only when the commit reaches state 2, then sets it to 3 so later
			// updateUI calls do not dismiss or toast a second time; a result of 1 closes the
			// dialog.
			if ((commit != null) && (commit.state == 2)) {
				commit.state = 3;
				setBusy(false);
				if (commit.result == 1){
					dismiss();
				}else {
					Toast.makeText(context, "Fail to set family member content block!", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
	};

	/**
	 * Holds one category row: the key sent to the device, the shown label, and the checked flag
	 * that the row's checkbox updates.
	 */
	class ContentBlockCheckInfo {
		String key;
		String label;
		boolean checked;

		public ContentBlockCheckInfo(String key, String label, boolean enabled) {
			super();
			this.key = key;
			this.label = label;
			checked = enabled;
		}
	}

	public class ContentBlockListAdapter extends  RecyclerView.Adapter<ContentBlockListAdapter.ViewHolder> {

		public ContentBlockListAdapter(ArrayList data) {
			items = data;

		}

		private ArrayList items;

		@Override
		public void onBindViewHolder(ContentBlockListAdapter.ViewHolder gvh, int position) {
			int i = position;
			ContentBlockListAdapter.ViewHolder holder = (ContentBlockListAdapter.ViewHolder)gvh;
			// A position outside the list gives null, and the row then keeps whatever it showed
			// before.
			ContentBlockCheckInfo info = (i >= 0 && i <= items.size() - 1)? (ContentBlockCheckInfo)items.get(i): null;

			if (info != null) {
				holder.iconView.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.GONE);
				holder.titleView.setText(info.label);
				holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.checkBox.setChecked(info.checked);
				// The tag ties the checkbox to its record, so after a view is recycled the click
				// listener still updates the record now bound to that row.
				holder.checkBox.setTag(info);
			}
		}

		@Override
		public ContentBlockListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_instance, parent, false);
			// The row click listener is empty, so tapping a row outside its checkbox does nothing.
			ContentBlockListAdapter.ViewHolder vh = new ContentBlockListAdapter.ViewHolder(v, new ListItemHelper.OnClickListener() {
				@Override
				public void onClick(View v, int position) {

				}
			});
			return vh;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {
			public ImageView iconView;
			public TextView titleView;
			public TextView descriptionView;
			public CheckBox checkBox;
			public ListItemHelper.OnClickListener clickListener;

			public ViewHolder(View v, ListItemHelper.OnClickListener listener) {
				super(v);
				iconView = v.findViewById(R.id.list_item_icon);
				titleView = v.findViewById(R.id.list_item_title);
				descriptionView = v.findViewById(R.id.list_item_description);
				checkBox = v.findViewById(R.id.list_item_check_box);
				// Copies the box's new state into the tagged record, which keeps the list in step
				// with what the user sees.
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox check = (CheckBox)v;
						ContentBlockCheckInfo checkInfo = (ContentBlockCheckInfo) check.getTag();
						checkInfo.checked = check.isChecked();
					}
				});
				clickListener = listener;
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Passes the row's layout position to the listener given when the holder was
				// created.
				clickListener.onClick(v, getLayoutPosition());
			}
		}

		/**
		 * Returns the live list rather than a copy; save reads the checked flags straight from it.
		 */
		public ArrayList getItems() {
			return items;
		}

	}
}
