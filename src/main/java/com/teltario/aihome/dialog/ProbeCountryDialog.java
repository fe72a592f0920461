package com.teltario.aihome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import java.util.Locale;

/**
 * Asks the user for their region and starts a feedback email carrying device details.
 */
public class ProbeCountryDialog extends ThemeBaseDialog
{
	private int sectionNumber;
	private AiHomeEngine engine;
	private OnDoneCallback doneCallback;
	
	private ASDevice device;
	private String countryName;
	
	private EditText feedbackEditText;
	private Button sendButton;
	
	/**
	 * The body is a prompt line, then model, firmware, masked MAC, region, CC/TC and Wi-Fi status
	 * code, one per line. The last line has no trailing newline.
	 */
	private void sendFeedbackEmail()
	{
		StringBuilder sb = new StringBuilder();
		
		String countryInput = "";
		
		sb.append("Write your feedback:\n\n\n\n");
		
		//model
		sb.append("Model: ");
		sb.append(device.modelName);
		sb.append("\n");
		
		//firmware version
		sb.append("Firmware Version: ");
		sb.append(device.firmwareVersion);
		sb.append("\n");
		
		//MAC address
		sb.append("MAC Address: ");
		// The MAC is masked before it is placed in the email text.
		sb.append(ASStringTool.maskMacAddress(device.macAddress));
		sb.append("\n");
		
		//country
		sb.append("Region: ");
		// A typed region takes precedence. If the field is blank after trimming, the locale's
		// display country from onCreate is used.
		countryInput = feedbackEditText.getText().toString().trim();
		if (!countryInput.equals(""))
		{
			sb.append(countryInput);
			sb.append("\n");
		}
		else
		{
			sb.append(countryName);
			sb.append("\n");
		}
		
		//CC/TC
		String cctc = "CC(2.4G)/CC(5G)/TC: " + device.countryCode + device.territoryCode;
		sb.append(cctc);
		sb.append("\n");
		
		//Wi-Fi status code
    	sb.append("Wi-Fi status code: ");
    	sb.append(device.wifiStatusCode);
		
		
		// The user picks the mail app that receives the prepared text.
		Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_EMAIL, new String[] { "router_feedback@support.example" });
		it.putExtra(Intent.EXTRA_SUBJECT, "Android Example Router feedback");
		it.putExtra(Intent.EXTRA_TEXT, sb.toString());
		
		getActivity().startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reads "section_number", so the dialog must be created with an arguments Bundle.
		sectionNumber = getArguments().getInt("section_number");
		engine = AiHomeEngine.getInstance();
		
		device = engine.currentDevice;
		
		Locale locale = Locale.getDefault();
		// The country name is in the default locale's own language.
		countryName = locale.getDisplayCountry();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.dialog_probe_country, container, false);
		
		Dialog dialog = getDialog();
		// Requesting no title has to happen before the dialog content is set, which is why it is
		// done here.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView titleView = rootView.findViewById(R.id.titleView);
		titleView.setText(getString(R.string.probe_country_dialog_title));
		
		//countryNameEditText
		feedbackEditText = rootView.findViewById(R.id.countryNameEditText);
		// Region input is capped at 32 characters.
		feedbackEditText.setFilters(new InputFilter[]{
		          new InputFilter.LengthFilter(32)
		});
		
		//sendButton
		sendButton = rootView.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
		    	public void onClick(View v)
				{
					// The sent flag is saved before the email is launched, so it stays set even if
					// the user backs out of the mail app.
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("probe_feedback_pref", Context.MODE_PRIVATE);
			  	  	SharedPreferences.Editor editor = sharedPreferences.edit();
			  	  	editor.putBoolean("probe_feedback_send", true);
			  	  	editor.apply();
			  	  	
					if(doneCallback != null)
					{
						// The callback fires once, before the email intent starts.
						doneCallback.onDone();
						doneCallback = null;
					}
					
					sendFeedbackEmail();
					dismiss();
				}
			});
		
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
        super.onDestroyView();
		// The engine reference is released with the view; the device reference is kept.
		engine = null;
	}
	
	public interface OnDoneCallback
	{
		void onDone();
	}
}
