/*
 * Lists the routers held in AiHomeEngine's discoveredDevices and lets the user pick one to sign in
 * to. onCreateView builds the inner adapter, which copies each device once into parallel title,
 * subtitle, type and MAC lists. Tapping a row looks the MAC up again in the live list, stores the
 * match as the engine's current router and replaces the screen with ASLaunchLoginFragment. The
 * back key is caught by a listener on the root view, which starts a new discovery and returns to
 * ASLaunchFragment. A one-second timer runs between onResume and onPause, built the same way as in
 * ASLaunchFragment.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class ASLaunchListFragment extends Fragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * Shared engine singleton; goBack uses it to restart discovery.
	 */
	AiHomeEngine dataEngine = null;
	
	TextView launchTopTextView = null;
	TextView launchCenterTextView = null;
	TextView launchBottomTextView = null;
	ListView listView = null;
	
	// TIMER
	private Handler timerHandler = null;
	private long timerInterval = 1000;
	private long timerCount = 0;
    
	public ASLaunchListFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ASLaunchListFragment newInstance(int sectionNumber) {
		ASLaunchListFragment fragment = new ASLaunchListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_launch_list, container, false);
		
		dataEngine = AiHomeEngine.getInstance();
		
		launchTopTextView = (TextView) rootView.findViewById(R.id.launchTopTextView);
		launchCenterTextView = (TextView) rootView.findViewById(R.id.launchCenterTextView);
		launchBottomTextView = (TextView) rootView.findViewById(R.id.launchBottomTextView);

		
		// Create List Adapter
		ASLaunchListAdapter adapter = new ASLaunchListAdapter(getActivity());
		// Takes a single snapshot of discoveredDevices; devices found later do not appear unless
		// updateData runs again.
		adapter.updateData();

		// Attach the adapter to a ListView
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		
		
		// The list is always shown, and the centre and bottom labels are hidden.
		launchTopTextView.setText(R.string.launch_discovered_asus_router);
		listView.setVisibility(View.VISIBLE);
		launchCenterTextView.setVisibility(View.GONE);
		
		
		launchBottomTextView = (TextView) rootView.findViewById(R.id.launchBottomTextView);
		launchBottomTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		launchBottomTextView.setVisibility(View.GONE);
		
		// The root view must be focusable and hold focus for its key listener to receive the back
		// key.
		rootView.setFocusableInTouchMode(true);
	    rootView.requestFocus();
	    rootView.setOnKeyListener(onKeyListener);
		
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
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);	    

	}
	
	// Key
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The back key-down is consumed and the matching key-up calls goBack, so one press
			// navigates once.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				goBack();
			}
			
			return false;
		}
	};	
	
    // GO BACK
    public boolean goBack() {	
    	
    	Log.i("AiHome", "ASLaunchListFragment KeyBack.");
    	
    	// STOP KEY
    	getView().setFocusableInTouchMode(false);
    	// Detaching the listener first stops later back events from calling goBack again while the
    	// replacement is pending.
    	getView().setOnKeyListener(null);
    	
    	// WEB DISCOVER
    	dataEngine.routerDiscoverInThread();
    	
		// Discovery is restarted before a new ASLaunchFragment replaces this list, and that
		// fragment starts its search states again from 0.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.launchContainer, ASLaunchFragment.newInstance(0), "ASLaunchFragment");
    	fragmentTransaction.commit();
    	
    	return true;
    	
    }  	
	
    // TIMER CONTROL
    public void timerPowerOn() {
		// Only one tick chain runs at a time; timerPowerOff removes pending ticks and clears the
		// handler for the next onResume.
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
    
	/**
	 * Reposts itself before each update, so the one-second cycle continues until timerPowerOff
	 * removes it.
	 */
	public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
        	// RUN
        	timerHandler.postDelayed(timerRunnable, timerInterval);
        	
            timerUpdate();
            

			timerCount ++;
        }
	};
	
	
    // TIMER UPDATE
    public void timerUpdate() {

    }
    
    
    // LIST
	public class ASLaunchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Parallel lists: index i of each describes the same row, and getCount uses titles, so all
		 * four must grow and clear together.
		 */
		public ArrayList<String> titles = new ArrayList<String>();
		public ArrayList<String> subtitles = new ArrayList<String>();
		public ArrayList<String> types = new ArrayList<String>(); 
		public ArrayList<String> tags = new ArrayList<String>(); 
		
		private AiHomeEngine dataEngine = AiHomeEngine.getInstance();
		private Context mContext;
		private LayoutInflater inflater;
		
		public ASLaunchListAdapter(Context context) {
    		super();
    		mContext = context;
    		inflater = LayoutInflater.from(mContext);		    		
    	}
    	
    	// Data
    	public void updateData() {
    		Log.i("AiHome", "ASLaunchListAdapter updateData");
    		titles.clear();
    		subtitles.clear();
    		types.clear(); 
    		tags.clear();
    		
    		// Each device becomes a Type1 row with its name and host string, plus its MAC as the
    		// tag that onItemClick looks up.
    		for (int i = 0; i < dataEngine.discoveredDevices.size(); i ++) {
	    		ASNetworkDevice device = dataEngine.discoveredDevices.get(i);
	    		titles.add(device.name);
	    		subtitles.add(device.hostString);
	    		
	    		types.add("Type1");
	    		tags.add(device.MacAddress);
    		}
    		

    		// Makes the ListView query getCount again and rebuild its rows.
    		notifyDataSetChanged();
    	}
		
		
		@Override
		public int getCount() {
			int count = titles.size();
			return count;
		}


		@Override
		public String getItem(int position) {
			String item = titles.get(position);
			return item;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	// Always inflate a fresh row; convertView is not reused
	    	View view = null;
	    	if (view == null) {
	    	    // The row layout is chosen by the type string, compared ignoring case; updateData
	    	    // writes only Type1.
	    	    if (types.get(position).equalsIgnoreCase("Section")) {
	    	    	view = inflater.inflate(R.layout.fragment_listitem_section, parent, false);
	    	    }
	    	    else if (types.get(position).equalsIgnoreCase("Switch")) {
	    	    	view = inflater.inflate(R.layout.fragment_listitem_switch, parent, false);
	    	    }
	    	    else if (types.get(position).equalsIgnoreCase("Type1")) {
	    	    	view = inflater.inflate(R.layout.fragment_routerlist_listitem, parent, false);
	    	    }
	    	    else if (types.get(position).equalsIgnoreCase("Type2")) {
	    	    	view = inflater.inflate(R.layout.fragment_listitem2, parent, false);
	    	    }
	    	}
	    	
    	    
    	    TextView textView1 = (TextView) view.findViewById(R.id.textView1);
    	    textView1.setText(titles.get(position));
    	    if (types.get(position).equalsIgnoreCase("Section")) {
    	    	// NOTHING
    	    }
    	    else if (types.get(position).equalsIgnoreCase("Switch")) {
    	    	Switch switch1 = (Switch) view.findViewById(R.id.switch1);
    	    	if (subtitles.get(position).equalsIgnoreCase("ON")) {
    	    		switch1.setChecked(true);
    	    	}
    	    	else {
    	    		switch1.setChecked(false);
    	    	}
    	    }
    	    else if (types.get(position).equalsIgnoreCase("Type1")) {
    	    	TextView textView2 = (TextView) view.findViewById(R.id.textView2);
    	    	// An empty host string hides the subtitle line instead of showing a blank one.
    	    	if (subtitles.get(position).length() > 0) {
    	    		textView2.setText(subtitles.get(position));
    	    		textView2.setVisibility(View.VISIBLE);
    	    	}
    	    	else {
    	    		textView2.setVisibility(View.GONE);
    	    	}

    	    	

    	    	
    	    	// The row layout's image button is hidden for every Type1 row.
    	    	ImageButton button = (ImageButton) view.findViewById(R.id.imageButton);
    	    	button.setVisibility(View.GONE);
	    		
	    		
    	    }
    	    else if (types.get(position).equalsIgnoreCase("Type2")) {
    	    	TextView textView2 = (TextView) view.findViewById(R.id.textView2);
    	    	textView2.setText(subtitles.get(position));

    	    }

    	    
    	    // The tag is the position plus 1000, so row 2 gets 1002; onItemClick only logs it.
    	    view.setTag(position + 1000);

    	    
    		return view;
    	}	
        
	    @Override
	    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {  
	    	Log.i("AiHome", "ASLaunchListAdapter onItemClick " + view.getTag() + " " + position);

    		// Matches the MAC, ignoring case, against the live device list rather than the
    		// snapshot and takes the first match; if that device is gone since updateData ran, the
    		// tap does nothing.
    		String wantedMacAddress = tags.get(position);
    		ASNetworkDevice wantedRouter = null;
	    	
	    	for (int i = 0; i < dataEngine.discoveredDevices.size(); i ++) {
	    		ASNetworkDevice device = dataEngine.discoveredDevices.get(i);
	    		if (device.MacAddress.equalsIgnoreCase(wantedMacAddress)) {
	    			wantedRouter = device;
	    			break;
	    		}
    		}
	    	
	    	
	    	// GOT ROUTER ?

	    	if (wantedRouter != null) {
	    		// Sets the engine's current router, its dutUtil and the sign-in flag before the
	    		// login fragment replaces this list.
	    		dataEngine.router = wantedRouter;
	    		dataEngine.dutUtil = wantedRouter.dutUtil;
	    		
	    		// SHOW LOGIN
	    		dataEngine.showRouterSignInState = 1;
	    		
	    		
	    		// FRAGMENT SHOW DEVICE LOGIN		
	    		FragmentManager fragmentManager = getFragmentManager();
	    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    		fragmentTransaction.replace(R.id.launchContainer, ASLaunchLoginFragment.newInstance(0), "ASLaunchLoginFragment");
	    		fragmentTransaction.commit();	    		
	    	}

	    }		
		
	}
	

	
}
