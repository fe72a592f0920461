package com.teltario.aihome.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * Asks the user to accept or decline enabling remote management. The answer is reported once
 * through Callback.
 */
public class RemoteManagementConfirmC4Dialog extends ThemeBaseDialog
{
	private ASDevice device = null;
	private Callback callback = null;
	
	// Callback
	public interface Callback
	{
		void onAccept();
		void onDecline();
	}
	
	/**
	 * Cancelable: back or an outside tap closes the dialog without calling onAccept or onDecline.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AiHomeEngine engine = AiHomeEngine.getInstance();
		device = engine.currentDevice;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.dialog_remote_management_confirm_c4, container, false);
		
		// Set dialog cancelable
		setCancelable(true);
		
		// Dialog Message
		TextView dialogMessage = rootView.findViewById(R.id.dialog_message);
		// The two strings are joined with a line break. The null check allows a layout without a
		// message view.
		if (dialogMessage != null) dialogMessage.setText(getString(R.string.remote_management_enable_info_1) + "\n" + getString(R.string.remote_management_enable_info_2));
		
		// Pass button
		Button passButton = rootView.findViewById(R.id.pass_button);
		passButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
	    	public void onClick(View v)
			{
				// Dismissed first, then the callback is cleared so a repeated tap cannot report
				// twice.
				dismiss();
				if (callback != null)
				{
					callback.onAccept();
					callback = null;
				}
			}
		});
		
		// Deny button
		Button denyButton = rootView.findViewById(R.id.deny_button);
		denyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
	    	public void onClick(View v)
			{
				dismiss();
				if (callback != null)
				{
					callback.onDecline();
					callback = null;
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
}
