/*
 * Lets the user edit a password prefilled from the newInstance argument, with a strength meter, a
 * warning line and a show/hide eye toggle. On every edit the text watcher asks PwdUtil for a
 * warning for the current device's territory code. A non-empty warning disables OK, shows the
 * message and hides the meter; an empty one reverses all three. OK hides the keyboard, notifies
 * the OnOkListener and dismisses, and callers read the result through getPassword.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.PwdStrengthView;
import com.teltario.aihome.util.PwdUtil;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class PasswordEditDialog extends ThemeBaseDialog
{
	/**
	 * These views are kept as fields because the text watcher and getPassword reach them after
	 * onCreateView returns.
	 */
	private TextView warningView;
	private PwdStrengthView strengthView;
	private EditText passwordEditText;
	private Button okButton;
	
	private OnTextChangeListener textChangeListener;
	private OnOkListener okListener;
	
	public static PasswordEditDialog newInstance(String value)
	{
		PasswordEditDialog dialog = new PasswordEditDialog();
		Bundle args = new Bundle();
		args.putString("value", value);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Works only after onCreateView has assigned passwordEditText.
	 */
	public String getPassword()
	{
		return passwordEditText.getText().toString();
	}
	
	public void setOkListener(OnOkListener okListener)
	{
		this.okListener = okListener;
	}
	
	/**
	 * Decides by whether a transformation method is set. Null means the text is shown plainly, so
	 * it installs the password mask with the open-eye icon; otherwise it removes the mask and
	 * shows the closed-eye icon.
	 */
	private void togglePasswordVisibility(ImageView eyeIcon, View v)
	{
		if (passwordEditText.getTransformationMethod() == null)
		{
			// Currently no concealer -> add concealer
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eyeIcon.setImageResource(R.drawable.icon_eye_open);
		}
		else
		{
			// Currently have concealer -> remove concealer
			passwordEditText.setTransformationMethod(null);
			// When unmasking, the input type becomes plain multi-line text; the masking branch
			// leaves the input type as it is.
			passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			eyeIcon.setImageResource(R.drawable.icon_eye_close);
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
		final String password = getArguments().getString("value");
		final View rootView = inflater.inflate(R.layout.dialog_edit_password, container, false);
		
		// Init widgets
		passwordEditText = rootView.findViewById(R.id.password_edit_text);
		// The text is set before the watcher is added below, so the initial value skips the
		// warning check and OK keeps its layout state until the first edit.
		passwordEditText.setText(password);
		passwordEditText.requestFocus();
		
		warningView = rootView.findViewById(R.id.warning_view);
		
		strengthView = rootView.findViewById(R.id.strength_view);
		// Primes the meter directly, since the watcher has not run for the prefilled value.
		strengthView.setPwd(password);
		
		okButton = rootView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
	    	public void onClick(View v)
			{
				// Hides the soft keyboard using the root view's window token before the dialog
				// closes.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				
				if (okListener != null)
				{
					// The listener runs before dismiss(), so it can still call getPassword while
					// the view exists.
					okListener.onOk();
				}
				
				dismiss();
			}
		});
		
		Button cancelButton = rootView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
	    	public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				
				dismiss();
			}
		});
		
		passwordEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (textChangeListener != null)
				{
					textChangeListener.onTextChange(s);
				}
				
				AiHomeEngine engine = AiHomeEngine.getInstance();
				ASDevice device = engine.currentDevice;
				
				// An empty result means no warning. The strip below removes both "[Name] " and a
				// bare "[Name]", so "[Name] is too short" becomes "is too short".
				String warningMessage = PwdUtil.getPasswordStrengthMessage(getContext(), s.toString(), device.territoryCode, false);
				
				strengthView.setPwd(s.toString());
				
				// If warning message is not empty
				if (!warningMessage.isEmpty())
				{
					// Strip the [Name] placeholder
					warningMessage = warningMessage.replace("[Name] ", "").replace("[Name]", "");
					
					// Update warning message text view
					warningView.setText(warningMessage);
					
					// Disable Ok button
					okButton.setEnabled(false);
					// Red from the theme marks the disabled OK button.
					okButton.setTextColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.AsusColorRedWarning));
					
					// Hide password strength view
					strengthView.setVisibility(View.GONE);
				}
				else
				{
					// Clear warning message text view
					warningView.setText("");
					
					// Enable Ok button
					okButton.setEnabled(true);
					// Primary blue from the theme marks the enabled OK button.
					okButton.setTextColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.AsusColorPrimaryBlue));
					
					// Show password strength view
					strengthView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Add click listener: eye icon
		ImageView eyeIcon = rootView.findViewById(R.id.eye_icon);
		// The lambda captures eyeIcon so the toggle can swap its image on each tap.
		eyeIcon.setOnClickListener(v -> togglePasswordVisibility(eyeIcon, v));
		
		return rootView;
	}
	
	// Interface: Text Change Listener
	public interface OnTextChangeListener
	{
		void onTextChange(Editable s);
	}
	
	// Interface: Ok Button Listener
	public interface OnOkListener
	{
		void onOk();
	}
}
