/*
 * Collects a static WAN setup (IP address, subnet mask, gateway and two DNS servers) and sends it
 * to the engine's current device when the toolbar's complete item is tapped. Each field's clear
 * button is visible only while that field has focus, and tapping it empties the field. Sending
 * returns a commit. The engine callback, registered from onResume to onPause, checks that commit
 * on every updateUI. When the send succeeds, the callback optionally turns off auto WAN detection,
 * applies the settings and starts a status poll. When that poll finishes, it closes the progress
 * dialog and goes back.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

public class StaticIpFragment extends ToolbarFragment {
	/**
	 * Stores the flag in the arguments Bundle, so it is restored with the fragment and read back
	 * in onCreate.
	 */
	public static StaticIpFragment newInstance(boolean disableAutoWAN) {
		StaticIpFragment fragment = new StaticIpFragment();

		Bundle args = new Bundle();
		args.putBoolean("disableAutoWAN", disableAutoWAN);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * When true, a successful send also calls setAutoWanDetection(0) before the settings are
	 * applied.
	 */
	private boolean disableAutoWan = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle args = getArguments();
			// Falls back to false if the key is missing.
			disableAutoWan = args.getBoolean("disableAutoWAN",
			                                 false);
		}
	}

	private ASDevice device;
	/**
	 * Commits from the engine. applyCommit tracks the WAN settings send and pollCommit tracks the
	 * status poll that follows a successful send. engineCallback handles each one.
	 */
	private ASCommit applyCommit;
	private ASCommit pollCommit;

	private EditText ipAddressInput;
	private ImageView ipClearButton;
	private EditText subnetMaskInput;
	private ImageView subnetClearButton;
	private EditText gatewayInput;
	private ImageView gatewayClearButton;
	private EditText dns1Input;
	private ImageView dns1ClearButton;
	private EditText dns2Input;
	private ImageView dns2ClearButton;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wan_static_ip_fragment,
		                                 container,
		                                 false);
		// Read again on every view creation. applyStaticIp and engineCallback both use this
		// device.
		device = AiHomeEngine.getInstance().currentDevice;

		View ipAddressDivision = rootView.findViewById(R.id.ip_address_division);
		// Every division contains the same pair of view ids, so the lookups are scoped to the
		// division to get that field's own input and clear button.
		ipAddressInput = ipAddressDivision.findViewById(R.id.et_text_field);
		ipAddressInput.setOnFocusChangeListener(focusListener);
		ipClearButton = ipAddressDivision.findViewById(R.id.iv_clear_text);
		ipClearButton.setOnClickListener(clickListener);

		View subnetMaskDivision =
				rootView.findViewById(R.id.subnet_mask_division);
		subnetMaskInput =
				subnetMaskDivision.findViewById(R.id.et_text_field);
		subnetMaskInput.setOnFocusChangeListener(focusListener);
		subnetClearButton =
				subnetMaskDivision.findViewById(R.id.iv_clear_text);
		subnetClearButton.setOnClickListener(clickListener);

		View gatewayDivision = rootView.findViewById(R.id.gateway_division);
		gatewayInput = gatewayDivision.findViewById(R.id.et_text_field);
		// Gateway and DNS 2 end their groups of inputs, so the keyboard shows Done for them
		// instead of moving to the next field.
		gatewayInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		gatewayInput.setOnFocusChangeListener(focusListener);
		gatewayClearButton = gatewayDivision.findViewById(R.id.iv_clear_text);
		gatewayClearButton.setOnClickListener(clickListener);

		View dns1Division = rootView.findViewById(R.id.dns_1_division);
		dns1Input = dns1Division.findViewById(R.id.et_text_field);
		dns1Input.setHint(2132021061);
		dns1Input.setOnFocusChangeListener(focusListener);
		dns1ClearButton = dns1Division.findViewById(R.id.iv_clear_text);
		dns1ClearButton.setOnClickListener(clickListener);

		View dns2Division = rootView.findViewById(R.id.dns_2_division);
		dns2Input = dns2Division.findViewById(R.id.et_text_field);
		dns2Input.setHint(2132021062);
		dns2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		dns2Input.setOnFocusChangeListener(focusListener);
		dns2ClearButton = dns2Division.findViewById(R.id.iv_clear_text);
		dns2ClearButton.setOnClickListener(clickListener);

		return rootView;
	}

	/**
	 * One listener serves all five inputs and finds the matching clear button by comparing view
	 * references.
	 */
	private View.OnFocusChangeListener focusListener =
			new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == ipAddressInput) {
				ipClearButton.setVisibility(hasFocus ? View.VISIBLE
				                                     : View.GONE);
			} else if (v == subnetMaskInput) {
				subnetClearButton.setVisibility(hasFocus ? View.VISIBLE
				                                         : View.GONE);
			} else if (v == gatewayInput) {
				gatewayClearButton.setVisibility(hasFocus ? View.VISIBLE
				                                          : View.GONE);
			} else if (v == dns1Input) {
				dns1ClearButton.setVisibility(hasFocus ? View.VISIBLE
				                                       : View.GONE);
			} else if (v == dns2Input) {
				dns2ClearButton.setVisibility(hasFocus ? View.VISIBLE
				                                       : View.GONE);
			}
		}
	};

	/**
	 * Also shared by all five fields. Clearing leaves focus alone, so the button stays visible.
	 */
	private View.OnClickListener clickListener =
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ipClearButton) {
				ipAddressInput.setText("");
			} else if (v == subnetClearButton) {
				subnetMaskInput.setText("");
			} else if (v == gatewayClearButton) {
				gatewayInput.setText("");
			} else if (v == dns1ClearButton) {
				dns1Input.setText("");
			} else if (v == dns2ClearButton) {
				dns2Input.setText("");
			}
		}
	};

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final StaticIpFragment fragment = this;
		toolbar.setTitle(R.string.settings_static_ip);

		toolbar.inflateMenu(R.menu.menu_complete);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_item:
						fragment.applyStaticIp();
						break;
				}
				// Returns false even when the item was handled.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeCallback in onPause, so commit results are processed only while this
		// fragment is resumed.
		AiHomeEngine.getInstance().addCallback(engineCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		AiHomeEngine.getInstance().removeCallback(engineCallback);
	}

	private void applyStaticIp() {
		try {
			JSONObject params = new JSONObject();

			// Fields for the other WAN types are sent as empty strings.
			params.put("wanType", "Static IP");

			params.put("wanServer", "");
			params.put("wanEnableDHCP", "");
			params.put("wanPppoeAccount", "");
			params.put("wanPppoePassword", "");

			//static
			params.put("wanIpAddress",
					ipAddressInput.getText().toString().trim());
			params.put("wanSubnetMask",
					subnetMaskInput.getText().toString().trim());
			params.put("wanGateway", gatewayInput.getText().toString().trim());
			params.put("wanEnableDNS", "0");
			params.put("wanDNS1", dns1Input.getText().toString().trim());
			params.put("wanDNS2", dns2Input.getText().toString().trim());

			// The returned commit is picked up by engineCallback.
			applyCommit = device.setWanSettings(params);
		} catch (Exception ex) {
			Log.d("AiHome", "StaticIpFragment: onApply() failed.", ex);
		}

		// The dialog stays up until engineCallback dismisses it, either on a failed send or when
		// the poll finishes.
		showProgressDialog();
	}

	AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long lTime) {
			// Because this is if/else-if, a finished send is handled on one tick and a finished
			// poll on a later tick.
			if (applyCommit != null &&
					applyCommit.state == 2) {
				// Moving the state past 2 makes later ticks skip this commit, so the result is
				// handled only once.
				applyCommit.state = 3;

				// A result of 1 takes the success path. Any other value shows the failure toast
				// and keeps the screen open.
				if (applyCommit.result == 1) {
					if (disableAutoWan) {
						Log.i("AiHome", "StaticIpFragment: disable auto WAN detection.");
						device.setAutoWanDetection(0);
					}

					device.applySettings();
					// Its completion is handled by the pollCommit branch below.
					pollCommit = device.pollStatus(3000L);
				} else {
					Toast.makeText(getContext(), R.string.small_msg_data_set_fail,
									Toast.LENGTH_SHORT).show();

					dismissProgressDialog();
				}
			} else if (pollCommit != null &&
					pollCommit.state == 2) {
				pollCommit.state = 3;

				// Even on failure, the dialog is closed and the screen navigates back.
				if (pollCommit.result != 1) {
					Toast.makeText(getContext(), R.string.small_msg_data_set_fail,
							Toast.LENGTH_SHORT).show();
				}

				dismissProgressDialog();
				navigateBack();
			}

			// Returns true on every tick, whether or not a commit was handled.
			return true;
		}
	};
}
