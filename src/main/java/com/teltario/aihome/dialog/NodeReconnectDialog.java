/*
 * Shows a node-reconnect warning with a "never ask again" checkbox, a reconnect button and a
 * cancel button. newInstance stores a section number, and onCreate reads it back. When the box is
 * ticked and reconnect is tapped, that number picks which preference flag is set in the
 * "MainActivity" shared preferences and which AiHomeEngine field is raised. Reconnect dismisses
 * the dialog and then calls the Callback; cancel only dismisses.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

public class NodeReconnectDialog extends ThemeBaseDialog
{
	private int sectionNumber;
	private AiHomeEngine engine;
	private Callback callback;
	private CheckBox checkBox;
	
	/**
	 * Puts the section number in the arguments bundle so it survives fragment re-creation;
	 * onCreate reads it back under the same key.
	 */
	public static NodeReconnectDialog newInstance(int sectionNumber)
	{
        NodeReconnectDialog dialog = new NodeReconnectDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        dialog.setArguments(args);
        return dialog;
    }
	
	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	// Callback
	public interface Callback
	{
		void onDone();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assumes the dialog was built through newInstance, since that is where the
		// "section_number" argument is written.
		sectionNumber = getArguments().getInt("section_number");
		engine = AiHomeEngine.getInstance();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.dialog_node_reconnect, container, false);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		final View rootView = view;
		
		//warningContentTextView
		TextView warningContentTextView = rootView.findViewById(R.id.warningContentTextView);
		// Joins the three warning strings with single spaces into one paragraph.
		warningContentTextView.setText(getString(R.string.node_reconnect_warning_1) + " " + getString(R.string.node_reconnect_warning_2) + " " + getString(R.string.node_reconnect_warning_3));
		
		//neverAgainCheckBox
		checkBox = rootView.findViewById(R.id.neverAgainCheckBox);
		
		//reconnectButton
		Button button = rootView.findViewById(R.id.reconnectButton);
		button.setOnClickListener(new View.OnClickListener()
			{
				@Override
		    	public void onClick(View v)
				{
					// Preferences change only when the box is ticked; an unticked reconnect still
					// dismisses and calls the callback.
					if (checkBox.isChecked())
					{
						// Section 1 sets the "All" flag and engine.isCompleted; any other value,
						// for example 0 or 2, sets the "Single" flag and engine.accountDirty
						// instead.
						if (sectionNumber == 1)
						{
							SharedPreferences.Editor editor = mActivity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit();
							editor.putBoolean("isNeverAskAgainNodeReconnectAll", true);
							// apply() updates the in-memory preferences at once and writes them to
							// disk in the background.
							editor.apply();
							
							engine.isCompleted = true;
						}
						else
						{
							SharedPreferences.Editor editor = mActivity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit();
							editor.putBoolean("isNeverAskAgainNodeReconnectSingle", true);
							editor.apply();
							
							engine.accountDirty = true;
						}
						
					}
					
					// dismiss() runs before the callback, so onDone sees the dialog already being
					// closed.
					dismiss();
					
					if (callback != null)
					{
						callback.onDone();
					}
				}
			});
		
		//cancelButton
		TextView cancelTextView = rootView.findViewById(R.id.cancelButton);
		cancelTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
		    	public void onClick(View v)
				{
					// Cancel writes no preference and does not call the callback.
					dismiss();
				}
			});
		
	}

}
