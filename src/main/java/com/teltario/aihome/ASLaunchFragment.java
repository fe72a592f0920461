/*
 * Shows the launch screen while routers are looked for, using a one-second main-thread timer that
 * runs only between onResume and onPause. Each tick calls timerUpdate. It reads discovery and
 * connection flags from the shared AiHomeEngine singleton and moves an integer launchState through
 * searching (1 to 18), a discovered-routers menu (21) and connecting (22), changing which of the
 * slogan image, message text and menu are visible. Views are looked up once in onCreateView, which
 * must run before the first tick. The menu's first block swaps in ASLaunchListFragment, and the
 * second hands off to MainActivity's device setup.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvibex.aiwizardlibrary.AiWizardEngine;

public class ASLaunchFragment extends Fragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * Shared engine singleton, fetched in onCreateView; timerUpdate reads its discovery flags,
	 * device list and chosen router on every tick.
	 */
	AiHomeEngine dataEngine = null;
	 
	ImageView launchSloganImageView = null;
	TextView launchMessageTextView = null;
	View launchMenuLayout = null;
	View block1 = null;
	View block2 = null;
	
	/**
	 * Count labels inside block1 and block2, kept so timerUpdate can refresh them after
	 * onCreateView has set the captions.
	 */
	TextView launchDiscoveredDeviceCountTextView = null;
	TextView launchNewDeviceCountTextView = null;
	
	
	/**
	 * Value 0 means not started, 1 to 17 are searching ticks, 18 is the final unconfigured-device
	 * check repeated on each tick, 21 shows the discovered-routers menu and 22 shows the
	 * connecting message.
	 */
	int launchState = 0;
	
	// TIMER
	private Handler timerHandler = null;
	private long timerInterval = 1000;
	private long timerCount = 0;
	public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
        	// Posting the next tick first keeps the chain alive even when timerUpdate returns
        	// early from the discovery check.
        	timerHandler.postDelayed(timerRunnable, timerInterval);
        	
            timerUpdate();
            

			timerCount ++;
        }
	};
    	    
    
	public ASLaunchFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ASLaunchFragment newInstance(int sectionNumber) {
		// The section number travels in the arguments bundle so onAttach can read it; a fragment
		// built without this factory has no arguments there.
		ASLaunchFragment fragment = new ASLaunchFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_launch, container, false);
		
		dataEngine = AiHomeEngine.getInstance();
		
		launchSloganImageView = (ImageView) rootView.findViewById(R.id.launchSloganImageView);
		launchMessageTextView = (TextView) rootView.findViewById(R.id.launchMessageTextView);
		
		
		
		launchMenuLayout = (View) rootView.findViewById(R.id.launchMenuLayout);
		
		// Only the slogan is visible at first; the first timer tick, one interval after onResume,
		// replaces it with the searching message.
		launchSloganImageView.setVisibility(View.VISIBLE);
		launchMessageTextView.setVisibility(View.GONE);
		launchMenuLayout.setVisibility(View.GONE);
		
		
		block1 = rootView.findViewById(R.id.block1);
		TextView b1TextView1 = (TextView) block1.findViewById(R.id.textView1);
		
		
		
		TextView b1TextView2 = (TextView) block1.findViewById(R.id.textView2);
		b1TextView1.setText(R.string.launch_manage_router);
		b1TextView2.setText("");
		// block1's second label becomes the discovered-router count and block2's becomes the
		// unconfigured-device count; both start empty.
		launchDiscoveredDeviceCountTextView = b1TextView2;
		
		block2 = rootView.findViewById(R.id.block2);
		TextView b2TextView1 = (TextView) block2.findViewById(R.id.textView1);
		TextView b2TextView2 = (TextView) block2.findViewById(R.id.textView2);
		b2TextView1.setText(R.string.launch_set_up_router);
		b2TextView2.setText("");
		launchNewDeviceCountTextView = b2TextView2;
		

		
		
		
		// Replaces whatever occupies launchContainer with the router list; when this fragment is
		// the one replaced, its onPause stops the timer.
		block1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FRAGMENT
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.launchContainer, ASLaunchListFragment.newInstance(0), "ASLaunchListFragment");
	            fragmentTransaction.commit();				
			}
		});
		
		block2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the host activity is MainActivity, as onAttach does too.
				MainActivity activity = (MainActivity) getActivity();
				activity.showDeviceSetupActivity();
			}
		});

		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// RUN TIMER
		timerPowerOn();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// STOP TIMER
		timerPowerOff();	
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		// Reports the section number to the host; the cast below fails for any activity other than
		// MainActivity.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);	    

	}
	
    // TIMER CONTROL
    public void timerPowerOn() {
		// The null check lets repeated onResume calls start only one tick chain; timerPowerOff
		// removes pending ticks and clears the handler so the next onResume can start it again.
		if (timerHandler == null) {
			timerHandler = new Handler(); 
			timerHandler.postDelayed(timerRunnable, timerInterval);  
		}
    }
    public void timerPowerOff() {
    	if (timerHandler != null) {
    		timerHandler.removeCallbacksAndMessages(null);	
    		timerHandler = null;
    	}
    }
    
    // TIMER UPDATE
    public void timerUpdate() {

    	// State 0 moves straight to 1 and falls into the searching branch in the same tick.
    	if (launchState == 0) {
    		
			launchState = 1;
			
    		
    	}
    	
    	if (launchState >= 1 && launchState <= 18) {
    		// CHECK ASUS ROUTERS IN SUBNET
    		if (dataEngine.showDeviceDiscoverState == 1) {

        		// When the engine reports discovery state 1, any discovered device jumps to menu
        		// state 21; with none it jumps to 18, skipping the remaining searching ticks.
        		int discoveredRouterCount = dataEngine.discoveredDevices.size();
        		if (discoveredRouterCount > 0) {
        			launchState = 21;
        			return;
        		}
        		launchState = 18;
    		} 
    		
    		// DO WE HAVE A DEVICE
    		if (dataEngine.routerEnabled) {
        		
    			// A router already chosen in the engine overrides the search and switches to the
    			// connecting state; dataEngine.router must be set whenever routerEnabled is true.
    			launchState = 22;
    			
    			String message = getString(R.string.launch_asus_router_found);
    			message += "\n" + dataEngine.router.name;
    			message += "\n\n" + getString(R.string.launch_connecting) + "...";
    			launchMessageTextView.setText(message);
        		
    			launchSloganImageView.setVisibility(View.GONE);
				launchMessageTextView.setVisibility(View.VISIBLE);
				launchMenuLayout.setVisibility(View.GONE);
        		

			}
    		// CHECK UNCONFIGURED DEVICES AS LAST STEP
    		else if (launchState == 18) {
    			
    			
    			// State 18 stays put, so this count and message are refreshed on every tick;
    			// block2 leads to setup while block1 stays hidden.
    			int count = AiWizardEngine.getInstance().wizardGetUnconfiguredDeviceCount(getActivity());

    			String message = "";
        		if (count > 0) {
    				message = getString(R.string.launch_new_asus_router_found);
    				launchMessageTextView.setText(message);
    				
    				launchNewDeviceCountTextView.setText(String.valueOf(count));
        		}
        		// NO NEW DEVICES FOUND
        		else {
    				message = getString(R.string.launch_asus_router_not_found)
    						+ "\n\n"
    						+ getString(R.string.launch_asus_router_not_found_message);
        			launchMessageTextView.setText(message);
        			
    				launchNewDeviceCountTextView.setText("");
        		}
        		
				launchSloganImageView.setVisibility(View.GONE);
				launchMessageTextView.setVisibility(View.VISIBLE);
				launchMenuLayout.setVisibility(View.VISIBLE);	
				block1.setVisibility(View.GONE);
				block2.setVisibility(View.VISIBLE);

    		} 
    		else {
        		
    			// States 1 to 17 each advance by one per tick, so the search text shows for about
    			// 17 seconds at the 1000 ms interval before state 18 is reached.
    			launchState ++;
    			
    			String message = getString(R.string.launch_searching_router);

    			// The number of dots cycles from 0 to 3: timerCount 6 gives 6 % 4 = 2, so two dots
    			// follow the searching text.
    			long count = timerCount % 4;
    			int i = 0;
    			for (i = 0; i < count; i ++) {
    				message += ".";
    			}
    			
    			launchMessageTextView.setText(message);

        		
    			launchSloganImageView.setVisibility(View.GONE);
				launchMessageTextView.setVisibility(View.VISIBLE);
				launchMenuLayout.setVisibility(View.GONE);
    		}
    		
    	} 
    	else if (launchState == 21) {

    		// DID WE CHANGE A STATE ??
    		if (!dataEngine.networkIsWiFi) { // NOT WIFI
    			// Losing Wi-Fi, or the engine dropping its discover state back to 0, restarts the
    			// search from state 1.
    			launchState = 1;
    		}
    		else if (dataEngine.showDeviceDiscoverState == 0) { // NO WEB DISCOVER
    			launchState = 1;
    		}
    		
    		// WE HAVE DEVICE ??
    		else if (dataEngine.routerEnabled) {

    			launchState = 22;
    			
    			String message = getString(R.string.launch_asus_router_found);
    			message += "\n" + dataEngine.router.name;
    			message += "\n\n" + getString(R.string.launch_connecting) + "...";
    			launchMessageTextView.setText(message);
    			
    			launchSloganImageView.setVisibility(View.GONE);
				launchMessageTextView.setVisibility(View.VISIBLE);
				launchMenuLayout.setVisibility(View.GONE);
				
    		}
    		else {
    			// UPDATE STRING
    			int discoveredRouterCount = dataEngine.discoveredDevices.size();
    			// The menu refreshes both counts on every tick in state 21 and shows an empty
    			// label instead of zero.
    			if (discoveredRouterCount > 0) {
    				launchDiscoveredDeviceCountTextView.setText(String.valueOf(discoveredRouterCount));
    			}
    			else {
    				launchDiscoveredDeviceCountTextView.setText("");
    			}

	    		// NEW ROUTERS ALSO
				int count = AiWizardEngine.getInstance().wizardGetUnconfiguredDeviceCount(getActivity());
	    		if (count == 0) {
	    			launchNewDeviceCountTextView.setText("");
	    		} else {
	    			launchNewDeviceCountTextView.setText(String.valueOf(count));
	    		}
	    		
    			
				String message = getString(R.string.launch_asus_router_found);
				launchMessageTextView.setText(message);
				
				launchSloganImageView.setVisibility(View.GONE);
				launchMessageTextView.setVisibility(View.VISIBLE);
				launchMenuLayout.setVisibility(View.VISIBLE);	
				
				block1.setVisibility(View.VISIBLE);
				block2.setVisibility(View.VISIBLE);

    		}
    	}
    	else if (launchState == 22) { 

			// This method never moves out of state 22; it keeps redrawing the router name with the
			// same 0-to-3 dot cycle.
			String message = getString(R.string.launch_asus_router_found);
			message += "\n" + dataEngine.router.name;
			message += "\n\n" + getString(R.string.launch_connecting);
			
			long count = timerCount % 4;
			int i = 0;
			for (i = 0; i < count; i ++) {
				message += ".";
			}
			launchMessageTextView.setText(message);

			launchSloganImageView.setVisibility(View.GONE);
			launchMessageTextView.setVisibility(View.VISIBLE);
			launchMenuLayout.setVisibility(View.GONE);			
    		
    	}
    	
    }

}
