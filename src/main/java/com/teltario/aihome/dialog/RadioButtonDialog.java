package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltario.aihome.R;
import com.teltario.aihome.custom.MaxHeightScrollView;

import java.util.List;

/**
 * Single-choice list dialog. Items must be set with setItems before the view is created, because
 * buttons are built only in onCreateView.
 */
public class RadioButtonDialog extends ThemeBaseDialog
{
	private RadioGroup radioGroup;
	private OnOkListener okListener;
	private List items;
	
	private View rootView;
	
	/**
	 * Each button is tagged "radio_tag_<index>" so selectItem can find it; the third item gets
	 * "radio_tag_2". The RadioGroup gives each untagged-id child a generated id, so
	 * getCheckedRadioButtonId works.
	 */
	private void populateRadioButtons(RadioGroup radioGroup)
	{
		if (items != null)
        {
			for (int i = 0; i < items.size(); i++)
	        {
	            RadioButton radioButton = new RadioButton(getContext());
	            radioButton.setText(((RadioItem) items.get(i)).label);
	            radioButton.setTag("radio_tag_" + i);
	            
	            radioGroup.addView(radioButton);
	        }
        }
	}
	
	public static RadioButtonDialog newInstance(int selectedItemIndex)
	{
		RadioButtonDialog dialog = new RadioButtonDialog();
		Bundle args = new Bundle();
		args.putInt("radio_selected_index", selectedItemIndex);
		dialog.setArguments(args);
		return dialog;
	}
	
	public void setOkListener(OnOkListener okListener)
	{
		this.okListener = okListener;
	}
	
	public void setItems(List items)
	{
		this.items = items;
	}
	
	/**
	 * An index that is negative, out of range, or given with no items is ignored. Needs rootView,
	 * so call it only after onCreateView.
	 */
	public void selectItem(int index)
	{
		if (items != null && index < items.size() && index >= 0)
        {
			RadioButton radioButton = (RadioButton) rootView.findViewWithTag("radio_tag_" + index);
			radioButton.setChecked(true);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.dialog_radio_button, container, false);
		
        radioGroup = rootView.findViewById(R.id.radioGroup);
        
        MaxHeightScrollView scrollView = rootView.findViewById(R.id.radioButtonScrollView);
		
		if (scrollView != null && getActivity() != null)
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			// The list is capped at half the screen height; a 1920 px screen gives 960 px.
			scrollView.setMaxHeight((int) (displaymetrics.heightPixels * 0.5));
		}
        
        populateRadioButtons(radioGroup);
        
        int selectedItemIndex = getArguments().getInt("radio_selected_index");
        
        // A negative index, such as -1, leaves every button unchecked.
        if (selectedItemIndex >= 0)
        {
        	selectItem(selectedItemIndex);
        }
        
        Button cancelButton = rootView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
	    	public void onClick(View v)
			{
				dismiss();
			}
		});
		
		Button okButton = rootView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
	    	public void onClick(View v)
			{
				if (okListener != null)
				{
					int selectedId = radioGroup.getCheckedRadioButtonId();
					View radioButton = radioGroup.findViewById(selectedId);
					// The child position matches the items index only while the group holds just
					// these buttons, added in list order.
					int idx = radioGroup.indexOfChild(radioButton);
					okListener.onSelected(idx, ((RadioItem) items.get(idx)).label, ((RadioItem) items.get(idx)).value);
				}
				dismiss();
			}
		});
		
		return rootView;
	}
	
	// Interface: Ok Button Listener
	public interface OnOkListener
	{
		void onSelected(int index, String label, String value);
	}
	
	public static class RadioItem
	{
		public String label;
		public String value;
		
		public RadioItem(String label, String value)
		{
			this.label = label;
			this.value = value;
		}
	}
}
