/*
 * Asks the user to remove, clear all or cancel, and sends each choice to one method of a
 * caller-supplied Callback. The buttons are wired in onCreateView. Remove and Clear All dismiss
 * the dialog before notifying. Every handler sets the callback to null after calling it, so at
 * most one callback method fires unless setCallback is called again.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.aihome.R;

public class OfflineCleanDialog extends ThemeBaseDialog
{
	/**
	 * Null until setCallback is called; each handler checks for null, so the dialog works without
	 * a caller.
	 */
	private Callback callback = null;
	
	public static OfflineCleanDialog newInstance()
	{
        OfflineCleanDialog dialog = new OfflineCleanDialog();
        
        return dialog;
    }
	
	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	// Callback
	public interface Callback
	{
		void onClearAll();
		void onCancel();
		void onRemove();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.dialog_offline_clean, container, false);
		
		// Remove Button
		Button removeButton = rootView.findViewById(R.id.remove_button);
		removeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
		    	public void onClick(View v)
				{
					dismiss();
					
					if(callback != null)
					{
						callback.onRemove();
						// Clearing the field makes any later tap, such as a quick second tap
						// before dismissal finishes, call nothing.
						callback = null;
					}
				}
		});
		
		// Clear All Button
		Button clearAllButton = rootView.findViewById(R.id.clear_all_button);
		clearAllButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
		    	public void onClick(View v)
				{
					dismiss();
					
					if(callback != null)
					{
						callback.onClearAll();
						// Same one-shot rule as remove: the callback is used once and then
						// dropped.
						callback = null;
					}
				}
		});
		
        // Cancel Button
        Button cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
                    {
						@Override
                        public void onClick(View v)
						{
                            // This handler does not call dismiss(); it only notifies the callback
                            // and drops it.
                            if(callback != null)
							{
                                callback.onCancel();
                                callback = null;
                            }
                        }
                    });
        
		return rootView;
	}
}
