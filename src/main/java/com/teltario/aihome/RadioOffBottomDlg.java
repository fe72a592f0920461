/*
 * Shows a bottom sheet offering two choices for the current device's radio settings. The OK button
 * rewrites each existing "<prefix>_radio" key in the device's wireless config to "1" and submits
 * it, then shows a blocking progress dialog. The engine callback, registered only while the sheet
 * is resumed, watches the resulting commit. When the commit reaches state 2, it closes the
 * progress dialog and the sheet. The "got it" button instead stores a never-show flag and closes
 * the sheet straight away.
 */
package com.teltario.aihome;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

public class RadioOffBottomDlg extends BottomSheetDialogFragment implements View.OnClickListener {
	/**
	 * Preference key under which saveNeverShow stores the flag, in the "settings" preferences
	 * file.
	 */
	public static String neverShowRadioOffKey = "never_show_radio_off";

	private ProgressDialog progressDialog;
	private ASDevice device;
	/**
	 * Stays null until OK is pressed, so the callback ignores engine updates that arrive before a
	 * commit exists.
	 */
	private ASCommit commit;
	
	AiHomeEngine.Callback callback =  new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long position) {
			// Moving the commit on to state 3 makes later updateUI calls skip this block, so the
			// dialogs are closed and the device notified only once per commit.
			if(commit != null && commit.state == 2){
       			commit.state = 3;
				dismissProgressDialog();
				// Notifies the engine's current device, not the copy captured in onCreate; the two
				// differ if the engine switched devices in between.
				AiHomeEngine.getInstance().currentDevice.notifyChanged();
				closeDialog();
       		}
			return true;
		}
	};

	/**
	 * Pops the top back-stack entry of the hosting activity; does nothing once the fragment is
	 * detached and getActivity() returns null.
	 */
	private void closeDialog() {
		FragmentActivity activity = getActivity();
		if(activity != null){
			activity.getSupportFragmentManager().popBackStack();
		}
	}

	public static RadioOffBottomDlg newInstance() {
		return new RadioOffBottomDlg();
	}
	
	private void saveNeverShow(boolean neverShow) {
		SharedPreferences preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean(neverShowRadioOffKey, neverShow);
		
		// commit() writes synchronously, so the flag is on disk before closeDialog runs.
		editor.commit();
	}
	
	private void applyRadioOffSettings() {
		try {
			// Parse the device's current settings JSON
			JSONObject postData = JSONUtils.parseJson(device.wirelessConfig);
			
			// Iterate through each radio prefix and set the existing corresponding key to "1"
			for (Object prefix : device.radioPrefixes) {
				// Only keys the config already contains are changed, so no new keys are sent. For
				// example, prefix "wl0" updates "wl0_radio" only if that key is present.
				String keyToUpdate = (String) prefix + "_radio";
				if(postData.has(keyToUpdate)){
					postData.put(keyToUpdate, "1");
				}
			}
			
            commit = device.setWirelessConfig(postData);
            // The returned commit must be stored before the progress dialog appears, because the
            // callback matches on it.
            device.resetPending(null);
            
            showProgressDialog();
		} catch (Exception e) {
			// If parsing or submitting fails, the failure is only printed: no progress dialog is
			// shown and the sheet stays open.
			e.printStackTrace();
		}
	}

	protected void dismissProgressDialog() {
        // The field is cleared only when a dialog was actually showing; a dialog that is not
        // showing keeps its reference.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.radiooff_gotit) {
			// Only a MainActivity host gets afcAllowed set; with any other host, this button just
			// saves the flag and closes.
			if(getActivity() instanceof MainActivity) {
				((MainActivity)getActivity()).afcAllowed = true;
			}

			saveNeverShow(true);			
			closeDialog();
		} else if (view.getId() == R.id.RF_ok){
			// The sheet is not closed here; it closes once the callback sees the commit reach
			// state 2.
			applyRadioOffSettings();						
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device is captured once at creation and later used by applyRadioOffSettings.
		device = AiHomeEngine.getInstance().currentDevice;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface di) {
				BottomSheetDialog dialog = (BottomSheetDialog) di;
				FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
	
				BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
				// Forces the sheet fully open each time it is shown, instead of the default
				// collapsed peek height.
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		
				// Apply system bar insets to the dialog
				SystemBarsUtils.setupBottomSheetInsets(dialog);
			}
		});

		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup view
		View view = inflater.inflate(R.layout.radio_off_bottom, container, false);
		final Button okButton = view.findViewById(R.id.RF_ok);
        okButton.setOnClickListener(this);
		
		TextView btn2 = view.findViewById(R.id.radiooff_gotit);
		btn2.setOnClickListener(this);

		TextView title = view.findViewById(R.id.radio_off_title);
		// The placeholders "%1$@" and "%2$@" are replaced as literal text with the app name and
		// the "off" string, not through Android's format arguments.
		title.setText(getString(R.string.radio_off_guide_msg).replace("%1$@", getString(R.string.app_name)).replace("%2$@", getString(R.string.off)));

		return view;
	}
	
	@Override
    public void onPause() {
    	super.onPause();
		// Removing the callback here stops commit tracking while the sheet is not in the
		// foreground; onResume adds it again.
		AiHomeEngine.getInstance().removeCallback(callback);
    }

    @Override
    public void onResume() {
    	super.onResume();
		AiHomeEngine.getInstance().addCallback(callback);
    }	
	
	protected void showProgressDialog() {
        // Any dialog still showing is dismissed first, so at most one progress dialog is on
        // screen.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.apply_option_settings));
        // Not cancelable, so the user cannot dismiss it before the commit finishes.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
