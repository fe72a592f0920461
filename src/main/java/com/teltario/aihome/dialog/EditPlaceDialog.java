package com.teltario.aihome.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

/**
 * Dialog for editing a device's location name. In read-only mode confirm only hands the trimmed
 * text back to the callback and sends no commit.
 */
public class EditPlaceDialog extends ThemeBaseDialog {

	public EditPlaceDialog()
	{
		readOnly = false;
		callback = null;
		engine = null;
		device = null;
		commit = null;
		locationInput = null;
		errorText = null;
		cancelButton = null;
		confirmButton = null;
		progressDialog = null;
		saveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					location = locationInput.getText().toString().trim();
					JSONObject jsonParam = new JSONObject();
					jsonParam.put("location", location);
					jsonParam.put("mac", mac);
					// A MAC matching the current device, in any letter case, edits that device
					// itself; any other MAC is sent as a remote location change through the same
					// device object.
					if(device.macAddress.equalsIgnoreCase(mac)){
                                                commit = device.setRouterLocation(jsonParam);	//configure the current connected device
					}else{
                                                commit = device.setNodeLocation(jsonParam);//configure a remote device
					}
				}catch(Exception e){}
				// The progress dialog is indeterminate and cannot be cancelled, so it stays up
				// until the engine callback sees the commit finish.
				progressDialog = ProgressDialog.show(EditPlaceDialog.this.getContext(), getString(R.string.wait_a_moment), getString(R.string.configuring_wifi_and_network), true, false);
			}
		};
		engineCallback = new AiHomeEngine.Callback() {
			@Override
			public boolean updateUI(long currentTime) {
                                // The engine keeps calling updateUI, so the commit is moved from
                                // state 2 to 3 at once; this makes the completion steps run only
                                // once per commit.
                                if(commit != null && commit.state == 2){
					commit.state = 3;
					// Any result other than 1 shows a failure toast, but the dialog still closes
					// and the callback still gets the typed location.
					if(commit.result != 1)
						Toast.makeText(EditPlaceDialog.this.getContext(), "Operation Failed", Toast.LENGTH_SHORT).show();
					hideKeyboard();
					if(progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					EditPlaceDialog.this.dismiss();
					if(EditPlaceDialog.this.callback != null){
                                                EditPlaceDialog.this.callback.onFinish(location);
						// Clearing the callback makes onFinish fire at most once.
						EditPlaceDialog.this.callback = null;
					}
				}
				return true;
			}
		};
	}

	private AiHomeEngine engine;
	private Callback callback;
	private boolean readOnly;
	private ASDevice device;
	private ASCommit commit;
	private String mac;
	private EditText locationInput;
	private TextView errorText;
	private Button cancelButton;
	private Button confirmButton;
	private View.OnClickListener saveClickListener;
	private ProgressDialog progressDialog;
	/**
	 * The values are kept in the arguments bundle so they survive fragment recreation; onCreate
	 * reads them back.
	 */
	public static EditPlaceDialog newInstance(int sectionNumber, String mac, String location) {
		EditPlaceDialog fragment = new EditPlaceDialog();
		Bundle args = new Bundle();
                args.putInt("section_number", sectionNumber);
                args.putString("section_mac", mac);
                args.putString("section_location", location);
		fragment.setArguments(args);
		return fragment;
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	private int sectionNumber;
	private String location;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                sectionNumber = getArguments().getInt("section_number");
                mac = getArguments().getString("section_mac");
                location = getArguments().getString("section_location");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_edit_place, container, false);
        engine = AiHomeEngine.getInstance();
		device = engine.currentDevice;

        //get view component
        locationInput = view.findViewById(R.id.editText_location);
        // The text is set before the watcher is attached, so the initial value is not validated
        // here; only a null location is caught below.
        locationInput.setText(location);

		locationInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString().trim();
				// The limit counts UTF-8 bytes, not characters: 11 three-byte characters make 33
				// bytes and are rejected, while 32 ASCII characters pass.
				int length = ASStringTool.utf8ByteLength(content);
				boolean allowAllKindOfWord = device.isSkylarkFW;
				// A ready account allows every character, whatever the device flag says.
				if(engine.accountReady){
					allowAllKindOfWord = true;
				}

				// Checks run in order (empty, too long, invalid name), and each failure disables
				// confirm.
				if(content.equals("")){
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(R.string.setting_error_location_content_no_data);
					confirmButton.setEnabled(false);
				}else if(length > 32){
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(R.string.setting_error_location_content_invalid);
					confirmButton.setEnabled(false);
				}else if(!ASStringTool.isSafeDisplayName(content, allowAllKindOfWord)){
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(R.string.setting_error_location_content_invalid);
					confirmButton.setEnabled(false);
				}else{
					errorText.setVisibility(View.INVISIBLE);
					confirmButton.setEnabled(true);
				}
			}});
		errorText = view.findViewById(R.id.textView_error);
        cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditPlaceDialog.this.dismiss();
            }
        });
        confirmButton = view.findViewById(R.id.button_confirm);
        if(!readOnly)
			confirmButton.setOnClickListener(saveClickListener);
		else
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EditPlaceDialog.this.dismiss();
					if(EditPlaceDialog.this.callback != null){
					        EditPlaceDialog.this.callback.onFinish(locationInput.getText().toString().trim());
						EditPlaceDialog.this.callback = null;
					}
				}
			});

		// With no starting location, confirm stays disabled until valid text is typed.
		if(location == null){
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(R.string.setting_error_location_content_no_data);
			confirmButton.setEnabled(false);
		}

		return view;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// A read-only dialog never registers the engine callback, so the removal is skipped as
		// well.
		if(!readOnly)
			engine.removeCallback(engineCallback);
	}
	@Override
	public void onResume(){
		super.onResume();
		// The callback is registered only while resumed. A commit that finishes while paused keeps
		// state 2 and is handled after resume.
		if(!readOnly)
			engine.addCallback(engineCallback);
	}

	private void hideKeyboard(){
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null)
			manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	public interface Callback{
		void onFinish(String newLocation);
	}

	private AiHomeEngine.Callback engineCallback;
}
