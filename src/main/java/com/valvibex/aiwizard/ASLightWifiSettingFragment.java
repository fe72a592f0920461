/*
 * Edits the Wi-Fi name and key for up to three bands held in the shared AiWizardEngine's
 * wifiNetworks list. onCreateView fills one name/key pair of CustomLightEditText fields per
 * network and hides the blocks for networks that don't exist. Editing the first pair copies its
 * values into the other bands. clickNextButton, reached from the Next button or the action_next
 * menu item, writes the fields back into the engine's AiWizardWireless objects and checks them. It
 * advances through the hosting AiWizardLightMainActivity only when every network passes. A
 * weak-key warning dialog can re-enter clickNextButton after the user accepts the weak key.
 */
package com.valvibex.aiwizard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.AiWizardLog;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiWizardWireless;

public class ASLightWifiSettingFragment extends Fragment {
	AiWizardEngine aiwizard = null;
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * Each name/key pair maps to wifiNetworks entry 0, 1 or 2; a pair stays null when the list has
	 * no entry at that index, and the watchers and dialog code test for that.
	 */
	CustomLightEditText editTextSSID0 = null;
	CustomLightEditText editTextPassword0 = null;
	
	CustomLightEditText editTextSSID1 = null;
	CustomLightEditText editTextPassword1 = null;
	
	CustomLightEditText editTextSSID2 = null;
	CustomLightEditText editTextPassword2 = null;
	
	/**
	 * Lets a weak key through once the user accepts the warning. Both entry points reset it to
	 * false before validating, so the warning is shown again on each fresh Next press.
	 */
	private boolean wifiPasswordWeakConfirmed = false;
	 
     public static ASLightWifiSettingFragment newInstance(int sectionNumber) {
    	 ASLightWifiSettingFragment fragment = new ASLightWifiSettingFragment();
         Bundle args = new Bundle();
         args.putInt(ARG_SECTION_NUMBER, sectionNumber);
         fragment.setArguments(args);
         return fragment;
     }

	/**
	 * Clicking OK sets the flag and re-runs the whole check, which now skips the weak-key prompt
	 * for every network. Cancel just closes the dialog and leaves the user on this screen.
	 */
	private void showWifiPasswordWeakConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Your Wi-Fi password is weak.");
		builder.setMessage("We suggest you to try a mix of letters, numbers, and symbols. Do you want to continue?");
		builder.setPositiveButton(R.string.aiwizard_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				wifiPasswordWeakConfirmed = true;
				clickNextButton();
			}
		});
		builder.setNegativeButton(R.string.aiwizard_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The field text is written into the engine's config objects before any check runs, so the
	 * engine keeps the edited values even when validation stops here.
	 */
	public void clickNextButton()
	{
		if(aiwizard.wifiNetworks.size() >= 1)
		{
			AiWizardWireless config = aiwizard.wifiNetworks.get(0);
					
			config.ssid = this.editTextSSID0.getText();
			config.wpaPsk = this.editTextPassword0.getText();
		}
		
		if(aiwizard.wifiNetworks.size() >= 2)
		{
			AiWizardWireless config = aiwizard.wifiNetworks.get(1);
					
			config.ssid = this.editTextSSID1.getText();
			config.wpaPsk = this.editTextPassword1.getText();
		}
		
		if(aiwizard.wifiNetworks.size() >= 3)
		{
			AiWizardWireless config = aiwizard.wifiNetworks.get(2);
					
			config.ssid = this.editTextSSID2.getText();
			config.wpaPsk = this.editTextPassword2.getText();
		}
		
		// Networks are checked in list order: name first, then key, then weakness. The first
		// failure shows its message and returns, so the user sees only one problem at a time.
		for (int i = 0; i < aiwizard.wifiNetworks.size(); i ++)
		{
			AiWizardWireless config = aiwizard.wifiNetworks.get(i);
			
			if (!ASStringTool.isSsidValid(config.ssid, aiwizard.ssidRule))
			{
				Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_wireless_settings_network_name_is_required).replace("[Name]", config.bandName), Toast.LENGTH_LONG).show();
				
				return;
			}
			
			if (!ASStringTool.isWifiKeyValid(config.wpaPsk, aiwizard.territoryCode))
			{
				String error_message = "";
				
				// When the territory code contains "KR", a separate key message is shown, and it
				// does not get the band name put in.
				if (aiwizard.territoryCode.contains("KR"))
				{
					error_message = getString(R.string.aiwizard_qis_wireless_settings_network_key_is_required_for_kr);
				}
				else
				{
					error_message = getString(R.string.aiwizard_qis_wireless_settings_network_key_is_required).replace("[Name]", config.bandName);
				}
				
				Toast.makeText(getActivity(), error_message, Toast.LENGTH_LONG).show();
				
				return;
			}
			
			// Check Very weak password
			if(ASStringTool.isWeakPassword(config.wpaPsk)) {
				// Returns right after opening the dialog; if the user accepts, clickNextButton
				// runs again from the top and the later networks are checked in that pass.
				if(wifiPasswordWeakConfirmed == false) {
					showWifiPasswordWeakConfirmDialog();
					return;
				}
			}
		}
		
		// Reached only when every network passed; the host must be AiWizardLightMainActivity or
		// this cast throws.
		AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
		
		activity.clickNextButton(null);
	}
	 
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setHasOptionsMenu(true);
		}
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		    super.onCreateOptionsMenu(menu, inflater);
		    
		    MenuItem item = null;

		    // Makes the Next action visible when the host menu has one; onOptionsItemSelected
		    // handles its clicks.
		    item = menu.findItem(R.id.action_next);
		    
    	    if (item != null)	    	
    	    	item.setVisible(true);
    	    
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.aiwizard_fragment_wifisetting_light, container, false);

			aiwizard = AiWizardEngine.getInstance();
			
			ViewGroup viewBlock1 = (ViewGroup) rootView.findViewById(R.id.block1);
			ViewGroup viewBlock2 = (ViewGroup) rootView.findViewById(R.id.block2);
			ViewGroup viewBlock3 = (ViewGroup) rootView.findViewById(R.id.block3);
			
			ViewGroup viewBlock4 = (ViewGroup) rootView.findViewById(R.id.block4);
			ViewGroup viewBlock5 = (ViewGroup) rootView.findViewById(R.id.block5);
			
			ViewGroup viewBlock6 = (ViewGroup) rootView.findViewById(R.id.block6);
			ViewGroup viewBlock7 = (ViewGroup) rootView.findViewById(R.id.block7);
			
			TextView textView1 = null;
			TextView textView2 = null;

			TextView editTextLabelView = null;
			TextView editTextView = null;
			
			textView1 = (TextView) viewBlock1.findViewById(R.id.textView1);
			textView2 = (TextView) viewBlock1.findViewById(R.id.textView2);
			
			textView1.setText(getString(R.string.aiwizard_qis_wireless_settings));
			// The generic settings message is reused, with "wireless network" replaced by
			// "extender network"; this has no effect if the localized string lacks that phrase.
			textView2.setText(getString(R.string.aiwizard_qis_wireless_settings_message).replace("wireless network", "extender network"));
			
			if(aiwizard.wifiNetworks.size() >= 1)
			{
				AiWizardWireless config = aiwizard.wifiNetworks.get(0);
				
				editTextLabelView = (TextView) viewBlock2.findViewById(R.id.textView1);
				editTextView = (TextView) viewBlock2.findViewById(R.id.textView2);
				
				editTextSSID0 = (CustomLightEditText) viewBlock2.findViewById(R.id.customEditText);
				
				editTextLabelView.setText(config.bandName);
				editTextView.setText(getString(R.string.aiwizard_qis_wireless_settings_network_name));
				
				editTextSSID0.setText(config.ssid);
				editTextSSID0.setHint("Enter network name");
				// Caps the name field at 32 characters; the key fields get no cap here.
				editTextSSID0.setMaxLength(32);
				// The visible-password variation shows the network name as typed rather than
				// masked.
				editTextSSID0.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				
				editTextLabelView = (TextView) viewBlock3.findViewById(R.id.textView1);
				editTextView = (TextView) viewBlock3.findViewById(R.id.textView2);
				
				editTextPassword0 = (CustomLightEditText) viewBlock3.findViewById(R.id.customEditText);
				
				editTextLabelView.setText(config.bandName);
				editTextView.setText(getString(R.string.aiwizard_qis_wireless_settings_network_key));
				
				editTextPassword0.setPasswordEnabled(true);
				editTextPassword0.setText(config.wpaPsk);
				editTextPassword0.setHint("Enter network key");
			}
			
			if(aiwizard.wifiNetworks.size() >= 2)
			{
				AiWizardWireless config = aiwizard.wifiNetworks.get(1);
				
				editTextLabelView = (TextView) viewBlock4.findViewById(R.id.textView1);
				editTextView = (TextView) viewBlock4.findViewById(R.id.textView2);
				
				editTextSSID1 = (CustomLightEditText) viewBlock4.findViewById(R.id.customEditText);
				
				editTextLabelView.setText(config.bandName);
				editTextView.setText(getString(R.string.aiwizard_qis_wireless_settings_network_name));
				
				editTextSSID1.setText(config.ssid);
				editTextSSID1.setHint("Enter network name");
				editTextSSID1.setMaxLength(32);
				editTextSSID1.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				
				editTextLabelView = (TextView) viewBlock5.findViewById(R.id.textView1);
				editTextView = (TextView) viewBlock5.findViewById(R.id.textView2);
				
				editTextPassword1 = (CustomLightEditText) viewBlock5.findViewById(R.id.customEditText);
				
				editTextLabelView.setText(config.bandName);
				editTextView.setText(getString(R.string.aiwizard_qis_wireless_settings_network_key));
				
				editTextPassword1.setPasswordEnabled(true);
				editTextPassword1.setText(config.wpaPsk);
				editTextPassword1.setHint("Enter network key");
			}
			else
			{
				// With fewer than two networks, the second band's name and key blocks are removed
				// from the layout and editTextSSID1/editTextPassword1 stay null.
				viewBlock4.setVisibility(View.GONE);
				viewBlock5.setVisibility(View.GONE);
			}
			
			if(aiwizard.wifiNetworks.size() >= 3)
			{
				AiWizardWireless config = aiwizard.wifiNetworks.get(2);
				
				editTextLabelView = (TextView) viewBlock6.findViewById(R.id.textView1);
				editTextView = (TextView) viewBlock6.findViewById(R.id.textView2);
				
				editTextSSID2 = (CustomLightEditText) viewBlock6.findViewById(R.id.customEditText);
				
				editTextLabelView.setText(config.bandName);
				editTextView.setText(getString(R.string.aiwizard_qis_wireless_settings_network_name));
				
				editTextSSID2.setText(config.ssid);
				editTextSSID2.setHint("Enter network name");
				editTextSSID2.setMaxLength(32);
				editTextSSID2.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				
				editTextLabelView = (TextView) viewBlock7.findViewById(R.id.textView1);
				editTextView = (TextView) viewBlock7.findViewById(R.id.textView2);
				
				editTextPassword2 = (CustomLightEditText) viewBlock7.findViewById(R.id.customEditText);
				
				editTextLabelView.setText(config.bandName);
				editTextView.setText(getString(R.string.aiwizard_qis_wireless_settings_network_key));
				
				editTextPassword2.setPasswordEnabled(true);
				editTextPassword2.setText(config.wpaPsk);
				editTextPassword2.setHint("Enter network key");
			}
			else
			{
				viewBlock6.setVisibility(View.GONE);
				viewBlock7.setVisibility(View.GONE);
			}
			
			TextView textView = (TextView) rootView.findViewById(R.id.useSameNetworkTextView);
			
			ImageView imageView = (ImageView) rootView.findViewById(R.id.useSameNetworkImageView);
			
			// Turns the image 1080 degrees, which is three full turns, over 60000 ms, or 18
			// degrees per second; the animation runs once and is not repeated.
			ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 1080);
			rotation.setDuration(60000);
			rotation.start();
			
			Button nextButton = (Button)rootView.findViewById(R.id.nextButton);
			
			
			
			textView.setOnClickListener(new View.OnClickListener() {
				
	    		@Override
	    		public void onClick(View view) {
	    			AiWizardLog.debug("AiWizard", "useSameNetworkTextView onClick");
	    				// Starts an animation
	    			    view.setScaleX(0.95f);
	    			    view.setScaleY(0.95f);
	    			    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
	    			    
	    			    showUseSameNetworkDialog();
					
	    		}
	    	});
			
			nextButton.setOnClickListener(new View.OnClickListener() {
				
	    		@Override
	    		public void onClick(View view) {
	    			AiWizardLog.debug("AiWizard", "nextButton onClick");
	    			    // Starts an animation
	    			    view.setScaleX(1.2f);
	    			    view.setScaleY(1.2f);
	    			    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
	    			    // The flag is cleared so that a weak key accepted on an earlier press must
	    			    // be confirmed again.
	    			    wifiPasswordWeakConfirmed = false;
	    			clickNextButton();
					
	    		}
	    	});
	    			
			rootView.requestFocus();
			// When the root view gets focus back, for example after a field loses it, the soft
			// keyboard is hidden.
			rootView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            	
		            	mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
			
			// Each change to the first name rewrites the other bands' names. With fiveGBandCount
			// above 1, "Home" gives "Home_5G-1" and "Home_5G-2"; otherwise the second band gets
			// "Home_5G". Any manual edit to those fields is lost on the next change here.
			editTextSSID0.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(editTextSSID1 != null)
					{
						if(aiwizard.fiveGBandCount > 1)
							editTextSSID1.setText(editTextSSID0.getText() + "_5G-1");
						else
							editTextSSID1.setText(editTextSSID0.getText() + "_5G");
					}
					
					if(editTextSSID2 != null)
					{
						editTextSSID2.setText(editTextSSID0.getText() + "_5G-2");
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// Keeps the other bands' keys equal to the first key as it is typed; edits made
			// directly in those fields are overwritten by the next change here.
			editTextPassword0.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(editTextPassword1 != null)
					{
						editTextPassword1.setText(editTextPassword0.getText());
					}

					if(editTextPassword2 != null)
					{
						editTextPassword2.setText(editTextPassword0.getText());
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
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

			// Menu Next behaves like the on-screen Next button: it clears the weak-key flag, then
			// validates.
			if (item.getItemId() == R.id.action_next) {
	        	wifiPasswordWeakConfirmed = false;
				clickNextButton();
				
				return true;
			}
			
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
		
		/**
		 * Offers the engine's home SSID and password for every band; only the SSID is shown in the
		 * message.
		 */
		public void showUseSameNetworkDialog() {

			String message = aiwizard.homeSsid;
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		    builder.setTitle("Use the same settings as my home network?");
		    builder.setMessage(message);
		    builder.setCancelable(true);
		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener () { 
		    	@Override
				public void onClick (DialogInterface dialog, int which) {	          
		    		dialog.dismiss();	          
			          
		    		// Field 0 is set before fields 1 and 2, so any value the first-field watchers
		    		// derive for the other bands is then replaced by the plain home values.
		    		if(editTextSSID0 != null)
					{
		    			editTextSSID0.setText(aiwizard.homeSsid);
					}
		    		
		    		if(editTextSSID1 != null)
					{
						editTextSSID1.setText(aiwizard.homeSsid);
					}

		    		if(editTextSSID2 != null)
					{
						editTextSSID2.setText(aiwizard.homeSsid);
					}
		    		
		    		if(editTextPassword0 != null)
					{
						editTextPassword0.setText(aiwizard.homePassword);
					}
		    		
		    		if(editTextPassword1 != null)
					{
						editTextPassword1.setText(aiwizard.homePassword);
					}
		    		
		    		if(editTextPassword2 != null)
					{
						editTextPassword2.setText(aiwizard.homePassword);
					}
				
		    	}
		    });

		    builder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener () { 	        	
		    	@Override
				public void onClick (DialogInterface dialog, int which) {
		    		dialog.dismiss();
		    	}
		    });
		    
		    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});

		    AlertDialog alert = builder.create();
		    alert.show();
			
            
		    // AlertDialog buttons can be fetched only after show(), so the gray text colour has to
		    // be applied after the dialog is displayed.
		    Button btn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
              btn.setTextColor(Color.GRAY);
              
              Button btn2 = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
              btn2.setTextColor(Color.GRAY);
 		}
}
