package com.valvibex.aiwizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;
import com.teltario.engine.AiWizardWireless;
import com.teltario.engine.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ASWifiSettingFragment extends Fragment {

	AiWizardEngine aiwizard = null;
	private Switch mSmartConnectSwitch;
	private CustomEditText mScSSIDInput;
	private CustomEditText mScPWDInput;
	private View mSeparateZone;
	private View mSmartZone;

	private static final String ARG_SECTION_NUMBER = "section_number";

	CustomEditText editTextSSID0 = null;
	CustomEditText editTextPassword0 = null;
	CustomEditText editTextSSID1 = null;
	CustomEditText editTextPassword1 = null;
	CustomEditText editTextSSID2 = null;
	CustomEditText editTextPassword2 = null;
	private boolean mHideWireless5G2ForAmasBundle = false;

	/**
	 * Measures only the first band's SSID field (editTextSSID0), whatever path calls it. With
	 * utf8SsidSupport the limit applies to UTF-8 bytes, otherwise to chars: "café" is 4 chars but
	 * 5 bytes, so a 30-char name with three such letters counts as 33 and fails. A toast is shown
	 * each time it returns false.
	 */
	private boolean checkSsidLength() {
		// get ssid 0
		String ssid = editTextSSID0.getText();
		int 	ssid_length = 0;
		boolean return_value = true;

		try{
			// get the ssid length after encode
			ssid_length = aiwizard.utf8SsidSupport ?
					ssid.getBytes("UTF-8").length : ssid.length();
		}catch (Exception e){
			// If encoding throws, fall back to the char count so the check still runs.
			ssid_length = ssid.length();
			e.printStackTrace();
		}

		// check if the encoded ssid is larger than 32
		if(ssid_length>32)
		{
			// toast ssid too long
			Toast.makeText(getActivity(), 
					getString(R.string.WiFi_NAME_LENGTH_TOO_LONG), Toast.LENGTH_LONG).show();

			// page will stay
			return_value = false;
		}
		else
		{
			// page will change when return true
			return_value = true;
		}

		return return_value;
	}
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static ASWifiSettingFragment newInstance(int sectionNumber) {
		// The section number goes into the arguments bundle so it is restored with the fragment.
		ASWifiSettingFragment fragment = new ASWifiSettingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * An empty public constructor is required for the framework to re-create the fragment.
	 */
	public ASWifiSettingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment to take part in the options menu.
		setHasOptionsMenu(true);

		aiwizard = AiWizardEngine.getInstance();

		Log.d("k99", "WiFi page aiwizard.mIsVLANTagSupport : "+aiwizard.vlanTagSupported);
		Log.d("k99", "WiFi page list size : "+aiwizard.getVlanProfiles().size());
		Log.d("k99", "WiFi page aiwizard.mFinishIPTVSetup : "+aiwizard.vlanTagUnused);

		// When VLAN tagging is supported, at least one profile exists and vlanTagUnused is false,
		// the activity's back action is triggered while this fragment is still being created. The
		// host must be an AiWizardMainActivity or the cast throws.
		if(aiwizard.vlanTagSupported &&
				aiwizard.getVlanProfiles().size() != 0 &&
				!aiwizard.vlanTagUnused)
		{
			((AiWizardMainActivity)this.getActivity()).clickBackButton(null);
		}

		// Read here because onCreate runs before onCreateView. Both the third-band layout and the
		// third-band sync on next depend on this value.
		mHideWireless5G2ForAmasBundle = aiwizard.hideWireless5G2;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wifi_setting, container, false);
		ViewGroup wifi_sectionGroup = rootView.findViewById(R.id.wifi_section);
		ViewGroup wifi_item_ssid0Group = rootView.findViewById(R.id.wifi_item_ssid0);
		ViewGroup wifi_item_password0Group = rootView.findViewById(R.id.wifi_item_password0);
		ViewGroup wifi_item_ssid1Group = rootView.findViewById(R.id.wifi_item_ssid1);
		ViewGroup wifi_item_password1Group = rootView.findViewById(R.id.wifi_item_password1);
		ViewGroup wifi_item_ssid2Group = rootView.findViewById(R.id.wifi_item_ssid2);
		ViewGroup wifi_item_password2Group = rootView.findViewById(R.id.wifi_item_password2);

		TextView wifi_sectionName = wifi_sectionGroup.findViewById(R.id.item_name);
		TextView wifi_sectionHint = wifi_sectionGroup.findViewById(R.id.item_hint);

		wifi_sectionName.setText(this.getString(R.string.WiFi_WIFI_SETTINGS));
		wifi_sectionHint.setText(this.getString(R.string.WiFi_WIFI_SETTINGS_HINT));

		if (aiwizard.wirelessSettings.size() >= 1) {
		AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(0);

			TextView wifi_item_ssid_itemName = wifi_item_ssid0Group.findViewById(R.id.item_name);
			TextView wifi_item_ssid_itemHint = wifi_item_ssid0Group.findViewById(R.id.item_hint);
			CustomEditText wifi_item_ssid_itemInput = wifi_item_ssid0Group.findViewById(R.id.item_input);

			wifi_item_ssid_itemName.setText(w.bandName);
			wifi_item_ssid_itemHint.setText(this.getString(R.string.WiFi_SSID));
			wifi_item_ssid_itemInput.setText(w.ssid);
			wifi_item_ssid_itemInput.setHint("");
			// The input limit is 32 chars. The byte limit is enforced separately by
			// checkSsidLength.
			wifi_item_ssid_itemInput.setMaxLength(32);
			wifi_item_ssid_itemInput.setPasswordEnabled(false);
			wifi_item_ssid_itemInput.setUTF8Enabled(aiwizard.utf8SsidSupport);

			TextView wifi_item_password_itemName = wifi_item_password0Group.findViewById(R.id.item_name);
			TextView wifi_item_password_itemHint = wifi_item_password0Group.findViewById(R.id.item_hint);
			CustomEditText wifi_item_password_itemInput = wifi_item_password0Group.findViewById(R.id.item_input);

			wifi_item_password_itemName.setText(w.bandName);
			wifi_item_password_itemHint.setText(this.getString(R.string.WiFi_WLAN_WPA_PSK));
			wifi_item_password_itemInput.setText(w.wpaPsk);
			wifi_item_password_itemInput.setHint("");
			// Passwords are capped at 64 chars. Their content rules come from
			// ASStringTool.isWifiKeyValid.
			wifi_item_password_itemInput.setMaxLength(64);
			wifi_item_password_itemInput.setPasswordEnabled(true);

			editTextSSID0 = wifi_item_ssid_itemInput;
			editTextPassword0 = wifi_item_password_itemInput;
		}

		if (aiwizard.wirelessSettings.size() >= 2) {
			AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(1);

			TextView wifi_item_ssid_itemName = wifi_item_ssid1Group.findViewById(R.id.item_name);
			TextView wifi_item_ssid_itemHint = wifi_item_ssid1Group.findViewById(R.id.item_hint);
			CustomEditText wifi_item_ssid_itemInput = wifi_item_ssid1Group.findViewById(R.id.item_input);

			wifi_item_ssid_itemName.setText(w.bandName);
			wifi_item_ssid_itemHint.setText(this.getString(R.string.WiFi_SSID));
			wifi_item_ssid_itemInput.setText(w.ssid);
			wifi_item_ssid_itemInput.setHint("");
			wifi_item_ssid_itemInput.setMaxLength(32);
			wifi_item_ssid_itemInput.setPasswordEnabled(false);
			wifi_item_ssid_itemInput.setUTF8Enabled(aiwizard.utf8SsidSupport);

			TextView wifi_item_password_itemName = wifi_item_password1Group.findViewById(R.id.item_name);
			TextView wifi_item_password_itemHint = wifi_item_password1Group.findViewById(R.id.item_hint);
			CustomEditText wifi_item_password_itemInput = wifi_item_password1Group.findViewById(R.id.item_input);

			wifi_item_password_itemName.setText(w.bandName);
			wifi_item_password_itemHint.setText(this.getString(R.string.WiFi_WLAN_WPA_PSK));
			wifi_item_password_itemInput.setText(w.wpaPsk);
			wifi_item_password_itemInput.setHint("");
			wifi_item_password_itemInput.setMaxLength(64);
			wifi_item_password_itemInput.setPasswordEnabled(true);

			editTextSSID1 = wifi_item_ssid_itemInput;
			editTextPassword1 = wifi_item_password_itemInput;
		} else {
			wifi_item_ssid1Group.setVisibility(View.GONE);
			wifi_item_password1Group.setVisibility(View.GONE);
		}

		// The third band is hidden when hideWireless5G2 is set, even if a third entry exists. Its
		// SSID and password fields then stay null.
		if (aiwizard.wirelessSettings.size() >= 3 && !mHideWireless5G2ForAmasBundle) {
			AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(2);

			TextView wifi_item_ssid_itemName = wifi_item_ssid2Group.findViewById(R.id.item_name);
			TextView wifi_item_ssid_itemHint = wifi_item_ssid2Group.findViewById(R.id.item_hint);
			CustomEditText wifi_item_ssid_itemInput = wifi_item_ssid2Group.findViewById(R.id.item_input);

			wifi_item_ssid_itemName.setText(w.bandName);
			wifi_item_ssid_itemHint.setText(this.getString(R.string.WiFi_SSID));
			wifi_item_ssid_itemInput.setText(w.ssid);
			wifi_item_ssid_itemInput.setHint("");
			wifi_item_ssid_itemInput.setMaxLength(32);
			wifi_item_ssid_itemInput.setPasswordEnabled(false);
			wifi_item_ssid_itemInput.setUTF8Enabled(aiwizard.utf8SsidSupport);

			TextView wifi_item_password_itemName = wifi_item_password2Group.findViewById(R.id.item_name);
			TextView wifi_item_password_itemHint = wifi_item_password2Group.findViewById(R.id.item_hint);
			CustomEditText wifi_item_password_itemInput = wifi_item_password2Group.findViewById(R.id.item_input);

			wifi_item_password_itemName.setText(w.bandName);
			wifi_item_password_itemHint.setText(this.getString(R.string.WiFi_WLAN_WPA_PSK));
			wifi_item_password_itemInput.setText(w.wpaPsk);
			wifi_item_password_itemInput.setHint("");
			wifi_item_password_itemInput.setMaxLength(64);
			wifi_item_password_itemInput.setPasswordEnabled(true);

			editTextSSID2 = wifi_item_ssid_itemInput;
			editTextPassword2 = wifi_item_password_itemInput;
		} else {
			wifi_item_ssid2Group.setVisibility(View.GONE);
			wifi_item_password2Group.setVisibility(View.GONE);
		}

		mSeparateZone = rootView.findViewById(R.id.separate_zone);

		ViewGroup wifi_smart_connectGroup = rootView.findViewById(R.id.wifi_smart_connect);
		mSmartZone = rootView.findViewById(R.id.smart_zone);

		if(aiwizard.smartConnectSupport)
		{
			// smart connect padding side
			int paddingSide = this.getResources().getDimensionPixelSize(R.dimen.padding_side);

			wifi_smart_connectGroup.setPadding(paddingSide,
					0,
					paddingSide,
					0);

			// smart connect name
			TextView wifi_smart_connect_itemName = wifi_smart_connectGroup.findViewById(R.id.sc_title);

			wifi_smart_connect_itemName.setText(R.string.WiFi_SMART_CONNECT);

			// separate switch when action
			mSmartConnectSwitch = wifi_smart_connectGroup.findViewById(R.id.sc_switch);

			// Checked means separate per-band fields are shown. Unchecked means the single
			// smart-connect pair is shown. The next button maps unchecked to smart_connect_x "1"
			// and checked to "0".
			if(aiwizard.separateSsidSupport)
			{
				// set switch and view status to on
				mSmartConnectSwitch.setChecked(true);
				mSeparateZone.setVisibility(View.VISIBLE);
				mSmartZone.setVisibility(View.GONE);
			}
			else
			{
				// set switch and view status to off
				mSmartConnectSwitch.setChecked(false);
				mSeparateZone.setVisibility(View.GONE);
				mSmartZone.setVisibility(View.VISIBLE);
			}

			// check switch when action
			mSmartConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
						CompoundButton buttonView,
						boolean isChecked) {
					// show or hide the separate relative layout when switch action
					if (isChecked)
					{
						mSeparateZone.setVisibility(View.VISIBLE);
						mSmartZone.setVisibility(View.GONE);
					}
					else
					{
						mSeparateZone.setVisibility(View.GONE);
						mSmartZone.setVisibility(View.VISIBLE);
					}
				}
			});

			// With an empty wirelessSettings list, the smart-connect fields start blank instead of
			// failing on get(0).
			AiWizardWireless w = aiwizard.wirelessSettings.size() == 0 ? null : (AiWizardWireless) aiwizard.wirelessSettings.get(0);

			ViewGroup wifi_smart_connect_ssidGroup = mSmartZone.findViewById(R.id.wifi_smart_connect_ssid);
			ViewGroup wifi_smart_connect_passwordGroup = mSmartZone.findViewById(R.id.wifi_smart_connect_password);

			TextView wifi_smart_connect_ssid_itemName = wifi_smart_connect_ssidGroup.findViewById(R.id.item_name);
			TextView wifi_smart_connect_ssid_itemHint = wifi_smart_connect_ssidGroup.findViewById(R.id.item_hint);

			wifi_smart_connect_ssid_itemName.setText(this.getString(R.string.WiFi_SSID));
			wifi_smart_connect_ssid_itemHint.setText("");

			mScSSIDInput = wifi_smart_connect_ssidGroup.findViewById(R.id.item_input);

			mScSSIDInput.setText(w != null ? w.ssid : "");
			mScSSIDInput.setHint("");
			mScSSIDInput.setMaxLength(32);
			mScSSIDInput.setPasswordEnabled(false);
			mScSSIDInput.setUTF8Enabled(aiwizard.utf8SsidSupport);

			TextView wifi_smart_connect_password_itemName = wifi_smart_connect_passwordGroup.findViewById(R.id.item_name);
			TextView wifi_smart_connect_password_itemHint = wifi_smart_connect_passwordGroup.findViewById(R.id.item_hint);

			wifi_smart_connect_password_itemName.setText(this.getString(R.string.WiFi_WLAN_WPA_PSK));
			wifi_smart_connect_password_itemHint.setText("");

			mScPWDInput = wifi_smart_connect_passwordGroup.findViewById(R.id.item_input);

			mScPWDInput.setText(w != null ? w.wpaPsk : "");
			mScPWDInput.setHint("");
			mScPWDInput.setMaxLength(64);
			mScPWDInput.setPasswordEnabled(true);
		}
		else
		{
			// Without smart connect, only the per-band fields are shown.
			wifi_smart_connectGroup.setVisibility(View.GONE);
			mSmartZone.setVisibility(View.GONE);
			mSeparateZone.setVisibility(View.VISIBLE);
		}

		Button nextButton = (Button) rootView.findViewById(R.id.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AiWizardLog.debug("AiWizard", "nextButton onClick");

				// The scale animation is only feedback. Validation and navigation run immediately
				// without waiting for it.
				v.setScaleX(1.2f);
				v.setScaleY(1.2f);
				v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();

				// if the switch exists and it is unchecked, the single smart connect ssid and key are used
				// "!mSmartConnectSwitch.isChecked()" will be true only when the switch exist and it is unchecked
				if (mSmartConnectSwitch != null &&
						!mSmartConnectSwitch.isChecked())
				{
					// check if the ssid are valid
					if (!checkSsidLength())
					{
						return;
					}

					// get the ssid string
					String ssid = mScSSIDInput.getText();

					// check if it is allow to store in the json
					if(!ASStringTool.isSsidValid(ssid, aiwizard.utf8SsidSupport))
					{
						// show toast of ssid invalid
						Toast.makeText(getActivity(), getString(R.string.WiFi_SSID_INVALID).replace("[Name]", ""), Toast.LENGTH_LONG).show();
						// page will stay
						return;
					}

					// get the key/password string
					String key = mScPWDInput.getText();

					// check if it is allowed to store
					if(!ASStringTool.isWifiKeyValid(key, aiwizard.territoryCode))
					{
						// check if territory is KR
						if(aiwizard.territoryCode.contains("KR"))
						{
							// get the toast description
							String disallowedKeyDesp = getString(R.string.WiFi_WLAN_KEY_DISALLOW_ONLY_NUMBERS);
							// toast the description
							Toast.makeText(getActivity(), disallowedKeyDesp, Toast.LENGTH_LONG).show();
						}
						else // territory is not KR
						{
							// get the toast description
							// replace [Name] to empty string
							String rangeLimitDesp = getString(R.string.WiFi_WPA_KEY_LIMIT).replace("[Name] ", "");
							// The placeholder and its trailing space are removed first, then any
							// bare placeholder that is left. The message then carries no band name
							// and no leading space.
							rangeLimitDesp = rangeLimitDesp.replace("[Name]","");
							// toast the description
							Toast.makeText(getActivity(), rangeLimitDesp, Toast.LENGTH_LONG).show();
						}
						// page will stay
						return;
					}

					// if the wireless settings list is not empty, synchronize
					if(aiwizard.wirelessSettings.size()!=0)
					{
						// get the AiWizardWireless class at index 0 of the wireless settings
						AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(0);
						// sync the ssid change by the user
						w.ssid = ssid ;
						// sync the password change by the user
						w.wpaPsk = key;
					}

					// smart_connect_x is only overwritten when the config already has that key,
					// never added. On a parse error the config is left as it was and the page
					// still advances.
					try {
						// parse the wireless config json to a json needed
						JSONObject json_temp = JSONUtils.parseJson(aiwizard.wirelessConfigJson);
						// check if it has the key "smart_connect_x"
						if (json_temp.has("smart_connect_x"))
							// set smart_connect_x value to 1
							json_temp.put("smart_connect_x","1");

						// write back to wirelss config json form parsed json
						aiwizard.wirelessConfigJson = json_temp.toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				else
				{
					// get the AiWizardWireless class at index 0 of the wireless settings
					if(aiwizard.wirelessSettings.size() >= 1)
					{
						// if the wireless settings list is not empty, synchronize
						AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(0);

						// sync the ssid change by the user
						w.ssid =  editTextSSID0.getText();
						// sync the password change by the user
						w.wpaPsk = editTextPassword0.getText();

					}

					// if there is a second band
					if(aiwizard.wirelessSettings.size()>=2)
					{
						// sync the new ssid
						AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(1);

						w.ssid =  editTextSSID1.getText();
						// sync the new password
						w.wpaPsk = editTextPassword1.getText();
					}

					// A hidden third band is not synced from the UI and keeps the engine's values.
					// The loop below still validates it.
					if(aiwizard.wirelessSettings.size()>=3 && !mHideWireless5G2ForAmasBundle)
					{
						// sync the third band
						AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(2);
						w.ssid =  editTextSSID2.getText();
						w.wpaPsk = editTextPassword2.getText();
					}

					// for each wireless setting
					for(int i=0;i<aiwizard.wirelessSettings.size();++i)
					{
						// get the AiWizardWireless class
						AiWizardWireless w = (AiWizardWireless) aiwizard.wirelessSettings.get(i);
						// check if the ssid are valid
						if(!checkSsidLength())
						{
							return;
						}
						// check if the ssid is allowed to store in the json
						if(!ASStringTool.isSsidValid(w.ssid, aiwizard.utf8SsidSupport))
						{
							// show toast of ssid invalid
							Toast.makeText(getActivity(), getString(R.string.WiFi_SSID_INVALID).replace("[Name]", w.bandName), Toast.LENGTH_LONG).show();
							// page will stay
							return;
						}

						// check if the key are allowed to store in the json
						if(!ASStringTool.isWifiKeyValid(w.wpaPsk, aiwizard.territoryCode))
						{
							// check if territory is KR
							if(aiwizard.territoryCode.contains("KR"))
							{
								// get the toast description
								String disallowedKeyDesp = getString(R.string.WiFi_WLAN_KEY_DISALLOW_ONLY_NUMBERS);
								// toast the description
								Toast.makeText(getActivity(), disallowedKeyDesp, Toast.LENGTH_LONG).show();
							}
							else // territory is not KR
							{
								// get the toast description
								String rangeLimitDesp = getString(R.string.WiFi_WPA_KEY_LIMIT).replace("[Name]", w.bandName);
								// toast the description
								Toast.makeText(getActivity(), rangeLimitDesp, Toast.LENGTH_LONG).show();
							}

							// page will stay
							return;
						}
					}
					// Same rule as the smart-connect path. The key is only updated if present, and
					// a JSON error does not stop navigation.
					try {
						// parse the wireless config json from string to a json
						JSONObject json_temp = JSONUtils.parseJson(aiwizard.wirelessConfigJson);
						// check if the json has the value "smart_connect_x"
						if (json_temp.has("smart_connect_x"))
							// set smart_connect_x to 0 for separate ssid
							json_temp.put("smart_connect_x","0");

						// write back to wireless config json from parsed json
						aiwizard.wirelessConfigJson = json_temp.toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				((AiWizardMainActivity)ASWifiSettingFragment.this.getActivity()).clickNextButton(null);
			}
		});

		// Focus is taken by the root view before the listener is set, so this first request does
		// not trigger the keyboard hiding. Later refocusing of the root hides the soft keyboard.
		rootView.requestFocus();
		rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Skips layout passes before either view has a height, avoiding a division by
				// zero.
				if (rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0) {
					return;
				}
				// hide the next button while the keyboard takes up the screen
				float ratio = (float) rootView.getHeight() / (float) rootView.getRootView().getHeight();
				// Treated as the keyboard covering the screen: with a 2000 px window and a 1300 px
				// root, the ratio 0.65 hides the button.
				if (ratio < 0.7f) {
					nextButton.setVisibility(View.GONE);
				} else {
					nextButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// The watchers are attached after the initial setText calls, so loaded SSIDs and passwords
		// stay as read until the user edits. The first band's fields are dereferenced here without
		// a check, so wirelessSettings is expected to hold at least one entry.
		editTextSSID0.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The second and third band fields stay null when their band is absent or hidden,
				// hence the null checks.
				if (editTextSSID1 != null) {
					if (aiwizard.wirelessBandCount > 1) {
						// Typing in the first SSID overwrites the other bands' SSIDs on every
						// keystroke, discarding manual edits there. With "Home", band 1 becomes
						// "Home_5G-1" when wirelessBandCount > 1, else "Home_5G", and band 2
						// becomes "Home_5G-2".
						editTextSSID1.setText(editTextSSID0.getText() + "_5G-1");
					} else {
						editTextSSID1.setText(editTextSSID0.getText() + "_5G");
					}
				}

				if (editTextSSID2 != null) {
					editTextSSID2.setText(editTextSSID0.getText() + "_5G-2");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs per change, so the "too long" toast repeats while the first SSID stays over
				// the limit.
				checkSsidLength();
			}
		});

		editTextPassword0.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (editTextPassword1 != null) {
					// Every band's password follows the first band's password as it is typed.
					editTextPassword1.setText(editTextPassword0.getText());
				}

				if (editTextPassword2 != null) {
					editTextPassword2.setText(editTextPassword0.getText());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
