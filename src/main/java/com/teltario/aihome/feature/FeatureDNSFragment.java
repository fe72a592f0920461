package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeatureDNSFragment extends FeatureBasedFragment {
	public static int primaryDnsType = 0;
	public static int secondaryDnsType = 1;
	private AiHomeEngine engine = null;
	private ASDevice device = null;
	private ASCommit cbCommit = null;
	private ASCommit vmCommit = null;
	private ASCommit sbCommit = null;
	private ASCommit skCommit = null;
	private android.app.AlertDialog progressDialog7 = null;
	private boolean pendingLoad = false;
	private List dnsList = new ArrayList();


	AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback(){
		@Override
		public boolean updateUI(long l) {
			// Each commit is handled once. Moving state 2 to 3 keeps later updateUI calls from
			// reloading or dismissing again.
			if (sbCommit!=null && sbCommit.state==2) {
				sbCommit.state = 3;
				if (progressDialog7 !=null) {
					progressDialog7.dismiss();
					progressDialog7 = null;
				}
				rebuildDnsList();
				buildDnsViews();
				updateSaveState();
			}
			if (cbCommit!=null && cbCommit.state==2) {
				cbCommit.state = 3;
				if (progressDialog7 != null) {
					progressDialog7.dismiss();
					progressDialog7 = null;
				}
				rebuildDnsList();
				buildDnsViews();
				updateSaveState();
			}
			if (vmCommit!=null && vmCommit.state==2) {
				vmCommit.state = 3;
				// A settings write whose result is not 1 only shows a toast. The progress dialog
				// stays until skCommit finishes.
				if (vmCommit.result != 1) {
					Toast.makeText(getActivity(), R.string.failed_to_load_settings, Toast.LENGTH_SHORT).show();
				}
			}

			// The apply step ends the save flow. It refreshes the working copy from the device,
			// but rows are not rebuilt here.
			if (skCommit!=null && skCommit.state==2) {
				skCommit.state = 3;
				if (progressDialog7 != null) {
					progressDialog7.dismiss();
					progressDialog7 = null;
				}
				rebuildDnsList();
				updateSaveState();
			}

			return true;
		}
	};


	private void onEnableToggled(View primaryDNSRow, View secondaryDNSRow, ASDevice.DNS entry, View view) {
		boolean enabled = ((Switch)view).isChecked();
		primaryDNSRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
		secondaryDNSRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
		// The stored flag is inverted against the switch: "0" means enabled and "1" disabled,
		// matching the check in buildDnsViews and saveDnsSettings.
		entry.enable = enabled ? "0" : "1";
		updateSaveState();
	}


	public static FeatureDNSFragment newInstance() {
		FeatureDNSFragment fragment = new FeatureDNSFragment();
		return fragment;
	}

	private void showDnsSelect(int idx, int dnsType, String current) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = DnsSelectFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putInt("wan_index", idx);
		bundle.putString("dns", current);
		bundle.putInt("dns_type", dnsType);

		fragment.setArguments(bundle);
		// over this page in its own frame: coming back recreates its view, which reads the result
		ft.replace(getId(), fragment, DnsSelectFragment.class.getName());
		ft.addToBackStack(DnsSelectFragment.class.getName());
		ft.commitAllowingStateLoss();
	}


	private void rebuildDnsList() {
		dnsList.clear();
		if (device.wanDnsList != null)
		for (int i = 0; i < device.wanDnsList.size(); i++) {
			ASDevice.DNS entry = (ASDevice.DNS)device.wanDnsList.get(i);
			// With the DNS service, type-0 entries are dropped, and entries past the first are
			// dropped when dualWanState is 0.
			if (device.supportsDnsService && (entry.type == 0 || (i >= 1 && device.dualWanState == 0))) continue;
			// Entries are copied into new DNS objects, so edits to dnsList leave device.wanDnsList
			// as the baseline for hasDnsChanges.
			ASDevice.DNS dns = new ASDevice.DNS();
			dns.enable = entry.enable.substring(0, entry.enable.length());
			dns.dns1 = entry.dns1.substring(0, entry.dns1.length());
			dns.dns2 = entry.dns2.substring(0, entry.dns2.length());
			dns.type = entry.type;
			dnsList.add(dns);
		}
	}

	private String getDnsTitle(int i) {
		String title;
		if (i >= dnsList.size()) {
			return "";
		}
		switch(((ASDevice.DNS) dnsList.get(i)).type){
			case 0:
				return "";
			case 3:
				if (device.adBlockEnabled) {
					title = getString(R.string.feature_menu_dns_adlock);
				} else {
					title = getString(R.string.feature_menu_dns_family);
				}
				break;
			default:
				title = getString(R.string.feature_title_isp);
				break;
		}
		// When the first two entries share a type, the titles are numbered, e.g. title + " 1" and
		// title + " 2".
		if (dnsList.size() >= 2 && ((ASDevice.DNS) dnsList.get(0)).type == ((ASDevice.DNS) dnsList.get(1)).type) {
			title = title + " " + (i + 1);
		}
		return title;
	}

	private boolean hasDnsChanges() {
		// Empty or null lists count as unchanged, which keeps Save disabled before loading
		// finishes.
		if (device.wanDnsList == null || dnsList == null || device.wanDnsList.size() == 0 || dnsList.size() == 0) {
			return false;
		}

		for (int i = 0; i < dnsList.size(); i++) {
			ASDevice.DNS entry = (ASDevice.DNS) device.wanDnsList.get(i);
			ASDevice.DNS ui = (ASDevice.DNS) dnsList.get(i);
			// A null field on either side is never reported as a change.
			if (entry.enable != null && ui.enable != null && !entry.enable.equals(ui.enable)) {
				return true;
			}
			if (entry.dns1 != null && ui.dns1 != null && !entry.dns1.equals(ui.dns1)) {
				return true;
			}
			if (entry.dns2 != null && ui.dns2 != null && !entry.dns2.equals(ui.dns2)) {
				return true;
			}
		}
		return false;
	}

	public void buildDnsViews() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout panel = rootView.findViewById(R.id.content_frame_layout);
		panel.removeAllViews();
		for (int i = 0; i < dnsList.size(); i++) {
			ASDevice.DNS entry = (ASDevice.DNS) dnsList.get(i);
			View row3 = inflater.inflate(R.layout.layout_view_row_switch, panel, false);
			((TextView)row3.findViewById(R.id.title)).setText(R.string.enable);
			Switch sw = row3.findViewById(R.id.sw);
			sw.setChecked(entry.enable.equals("0"));

			View row6 = inflater.inflate(R.layout.layout_view_row_right_value, panel, false);
			((TextView)row6.findViewById(R.id.title)).setText(R.string.advance_dns_pdns_title);
			((TextView) row6.findViewById(R.id.value)).setText(entry.dns1);

			View row7 = inflater.inflate(R.layout.layout_view_row_right_value, panel, false);
			((TextView)row7.findViewById(R.id.title)).setText(R.string.advance_dns_sdns_title);
			((TextView) row7.findViewById(R.id.value)).setText(entry.dns2);

			// A per-iteration copy of i is made so the click listeners keep this entry's index.
			int index = i;
			sw.setOnClickListener(view -> {
				onEnableToggled(row6, row7, entry, view);
			});
			row6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDnsSelect(index, primaryDnsType, entry.dns1);
				}
			});

			row7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDnsSelect(index, secondaryDnsType, entry.dns2);
				}
			});

			View header = inflater.inflate(R.layout.layout_view_section_header, panel, false);
			((TextView)header.findViewById(R.id.title)).setText(getDnsTitle(i));
			panel.addView(header);

			// Type-3 entries get only a note row. The switch and address rows are built but never
			// added.
			if (entry.type == 3) {
				View row5 = inflater.inflate(R.layout.layout_view_row_description, panel, false);
				((TextView)row5.findViewById(R.id.title)).setText(R.string.advance_dns_family_note);
				panel.addView(row5);
			} else {
				panel.addView(row3);
				panel.addView(row6);
				panel.addView(row7);
			}
			// The address rows start hidden while the entry is disabled. onEnableToggled shows
			// them again.
			if (!sw.isChecked()) {
				row6.setVisibility(View.GONE);
				row7.setVisibility(View.GONE);
			}
		}

	}


	public void updateSaveState(){
		boolean toggled = hasDnsChanges();
		// The toolbar may not exist yet when a load finishes early, so the menu update is skipped.
		if (toolbar == null) return;
		Menu menu = toolbar.getMenu();
		MenuItem menuItem = menu.findItem(R.id.action_save);
		menuItem.setEnabled(toggled);

	}

	@Override
	public boolean navigateBack() {
		// Unsaved edits turn back into a save-or-discard prompt. Returning true consumes the back
		// action until the user chooses.
		if (hasDnsChanges()) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
			builder.setTitle(R.string.popup_title_warning);
			builder.setMessage(getString(R.string.popup_message_back_without_save));
			builder.setPositiveButton(R.string.popup_button_save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveDnsSettings();
				}
			});
			builder.setNegativeButton(R.string.popup_button_discard, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FeatureDNSFragment.super.navigateBack();
				}
			});
			builder.show();
			return true;
		}
		return super.navigateBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The first onResume starts the load. Cancelling the spinner leaves the screen.
		pendingLoad = true;
		progressDialog7 = ProgressDialog.show(getActivity(), "", getString(R.string.laoding_data), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				navigateBack();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity == null) return;
		activity.getSupportActionBar().setTitle(R.string.feature_store_DNS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		engine = AiHomeEngine.getInstance();
		device = engine.currentDevice;

		// These keys are the ones showDnsSelect sends. The address is written into dnsList only
		// once the list holds loaded entries, so idx indexes the working copy.
		if (getArguments() != null) {
			int idx = getArguments().getInt("wan_index");
			int type = getArguments().getInt("dns_type");
			String dns = getArguments().getString("dns");
			if (dnsList.size() != 0) {
				if (type == primaryDnsType)
					((ASDevice.DNS)dnsList.get(idx)).dns1 = dns;
				else if (type == secondaryDnsType)
					((ASDevice.DNS)dnsList.get(idx)).dns2 = dns;
			}
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.engine = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with addCallback in onResume, so the callback runs only while the fragment is
		// resumed.
		engine.removeCallback(engineCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.engine.addCallback(engineCallback);
		// On later resumes, such as coming back from DnsSelectFragment, the rows are rebuilt from
		// the working copy without reloading.
		if (pendingLoad) {
			ASDevice current = engine.currentDevice;
			if (current.supportsDnsService) {
				sbCommit = current.getDnsServiceSettings();
			} else {
				cbCommit = current.getDnsSettings();
			}
			pendingLoad = false;
		} else {
			buildDnsViews();
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setHeaderIcon(R.drawable.ic_dns);
		setHeaderText(R.string.feature_DNS_longinfo);
		toolbar.setTitle(R.string.feature_store_DNS);
		toolbar.inflateMenu(R.menu.menu_fragment_feature_save);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.action_save) {
					saveDnsSettings();
				}
				return false;
			}
		});
		updateSaveState();
	}


	public void saveDnsSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		for(Object obj: dnsList) {
			ASDevice.DNS dns = (ASDevice.DNS) obj;
			if (dns.enable.equals("0")) {	// enable dns
				// An enabled entry needs at least one address. Otherwise the save is refused, with
				// "%@" in the message replaced by the primary DNS title.
				if (dns.dns1.length() == 0 && dns.dns2.length() == 0) {
					String message = getString(R.string.alert_failed_to_save_check_the_values);
					message = message.replace("%@", getString(R.string.advance_dns_pdns_title));

					builder.setTitle(R.string.warning);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.ok, null);

					android.app.AlertDialog dialog = builder.create();
					dialog.show();
					return;
				}
			}
		}
		builder.setMessage(getString(R.string.wifi_edit_warning_not_late_save_layer1) + getString(R.string.wifi_edit_warning_not_late_save_layer2));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					JSONObject obj = new JSONObject();
					for (int idx = 0; idx < dnsList.size(); idx++) {
						ASDevice.DNS entry = (ASDevice.DNS)dnsList.get(idx);
						// Type-3 entries and, with dualWanState 0, every WAN past the first are
						// not written. The index names the key, e.g. idx 1 gives "wan1_dns1_x".
						if (entry.type == 3 || (idx >= 1 && device.dualWanState == 0)) continue;	// skip family dns
						String dnsEnable = "wan" + idx + "_dnsenable_x";
						String dns1 = "wan" + idx + "_dns1_x";
						String dns2 = "wan" + idx + "_dns2_x";
						obj.put(dnsEnable, entry.enable);
						obj.put(dns1, entry.dns1);
						obj.put(dns2, entry.dns2);
					}
					// The values are written first and then applied. The callback reacts to both
					// commits.
					vmCommit = device.commitSettings(obj);
					skCommit = device.applySettings((JSONObject) null);
				}
				catch (Exception e) {
				}
				// This spinner cannot be cancelled. It is dismissed when skCommit reaches state 2.
				progressDialog7 = ProgressDialog.show(getActivity(), getString(R.string.popup_dialog_title_save),
						getString(R.string.laoding_data), true, false);
			}

		});

		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}
}
