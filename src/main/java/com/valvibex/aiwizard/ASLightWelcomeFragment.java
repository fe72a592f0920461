/*
 * Shows the wizard's welcome screen: it reads the detected model name, model image and connection
 * status from the shared AiWizardEngine singleton and puts them into the inflated layout blocks.
 * onCreateView does all of the work. The two buttons write their choice back into the engine's
 * selectedStatus and manualSetup fields and then hand control to the hosting
 * AiWizardLightMainActivity through clickNextButton. The other lifecycle and menu overrides only
 * call their super methods.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.AiWizardEngine;

public class ASLightWelcomeFragment extends Fragment {
	/**
	 * Set to the engine singleton in onCreateView; the click listeners created there read and
	 * write it later, so it must not be cleared while the view exists.
	 */
	AiWizardEngine aiwizard = null;
	
	private static final String ARG_SECTION_NUMBER = "section_number";

	
	 /**
	  * Stores the section number in the fragment arguments under ARG_SECTION_NUMBER; nothing in
	  * this class reads it back.
	  */
	 public static ASLightWelcomeFragment newInstance(int sectionNumber) {
		 ASLightWelcomeFragment fragment = new ASLightWelcomeFragment();
	        Bundle args = new Bundle();
	        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
	        fragment.setArguments(args);
	        return fragment;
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
			
			// Turns on the options menu callbacks; onCreateOptionsMenu adds no items of its own.
			setHasOptionsMenu(true);
		}
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		    super.onCreateOptionsMenu(menu, inflater);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.aiwizard_fragment_welcome_light, container, false);
			
			ViewGroup viewBlock1 = (ViewGroup)rootView.findViewById(R.id.block1);
			ViewGroup viewBlock2 = (ViewGroup)rootView.findViewById(R.id.block2);
			ViewGroup viewBlock3 = (ViewGroup)rootView.findViewById(R.id.block3);
			ViewGroup viewBlock4 = (ViewGroup)rootView.findViewById(R.id.block4);

			aiwizard = AiWizardEngine.getInstance();
			
			TextView textView1 = null;
			TextView textView2 = null;			
			
			textView1 = (TextView) viewBlock1.findViewById(R.id.textView1);
			textView2 = (TextView) viewBlock1.findViewById(R.id.textView2);

			TextView modelNameTextView = (TextView)viewBlock2.findViewById(R.id.textView1);
			TextView deviceNameTextView = (TextView)viewBlock2.findViewById(R.id.textView2);
			ImageView modelImageView = (ImageView)viewBlock2.findViewById(R.id.imageView1);
			
			modelNameTextView.setText(aiwizard.modelName);
			
			if(aiwizard.modelImage != null)
			{
				modelImageView.setImageBitmap(aiwizard.modelImage);
			}
			else
			{
				// Falls back to a bundled drawable when the engine holds no model bitmap.
				modelImageView.setImageResource(R.drawable.icon_asus_router);
			}

			// The status is shown once when both values match ignoring case, otherwise as
			// "primary, secondary"; in both cases the raw tokens "IP Conflict" and "Ethernet No
			// Plug" are swapped for localized strings. For example, primary "Ethernet No Plug" and
			// secondary "ethernet no plug" give just the localized disconnected text.
			if(aiwizard.primaryStatus.equalsIgnoreCase(aiwizard.secondaryStatus) == true)
				deviceNameTextView.setText(aiwizard.primaryStatus.replace("IP Conflict", getString(R.string.aiwizard_qis_ip_conflict)).replace("Ethernet No Plug", getString(R.string.aiwizard_qis_wan_disconnected)));
			else
				deviceNameTextView.setText((aiwizard.primaryStatus + ", " + aiwizard.secondaryStatus).replace("IP Conflict", getString(R.string.aiwizard_qis_ip_conflict)).replace("Ethernet No Plug", getString(R.string.aiwizard_qis_wan_disconnected)));

			
			Button buttonBlock3 = (Button)viewBlock3.findViewById(R.id.button1);
			
			View.OnClickListener oclBtnBlock3 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The primary status becomes the selected one and manual setup is cleared
					// before advancing, so the next step sees the automatic path.
					aiwizard.selectedStatus = aiwizard.primaryStatus;
					aiwizard.manualSetup = false;
					
					// Assumes the host is AiWizardLightMainActivity; any other host makes this
					// cast throw.
					AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
					
					activity.clickNextButton(v);
				}
			};
			
			buttonBlock3.setOnClickListener(oclBtnBlock3);
			
			Button buttonBlock4 = (Button)viewBlock4.findViewById(R.id.button1);
			
			// The label is a fixed English string, not a resource.
			buttonBlock4.setText("Manual Setup");
			
			View.OnClickListener oclBtnBlock4 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aiwizard.manualSetup = true;
					
					AiWizardLightMainActivity activity = (AiWizardLightMainActivity) getActivity();
					
					activity.clickNextButton(v);
				}
			};
			
			buttonBlock4.setOnClickListener(oclBtnBlock4);
			// INVISIBLE keeps the button's space in the layout but hides it, so this manual-setup
			// listener is reached only if something later makes the button visible.
			buttonBlock4.setVisibility(View.INVISIBLE);
			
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
