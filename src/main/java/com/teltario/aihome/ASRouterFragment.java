/*
 * Drives a router dashboard screen from the shared AiHomeEngine data, showing a title strip, a
 * swipeable set of center panels (client counts, live traffic, CPU/RAM charts, wireless status)
 * with a dot indicator, and a custom view animated by a rotation value. onCreateView binds the
 * views, fills them once and starts a Handler loop that reposts itself about every 16 ms. Each
 * tick advances the rotation, and every 120 or 240 ticks the slower text, chart and notification
 * refreshes run. onDestroyView stops the loop before releasing the custom view's ring references,
 * so no tick touches them afterwards.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.teltario.aihome.notification.NotificationUtil;

import java.util.ArrayList;


public class ASRouterFragment extends Fragment {

    /**
     * Taken from the activity in onCreate and used later for resources, indicator dots and
     * notifications.
     */
    private Context mContext;
	
    /**
     * Non-null only while the frame loop runs; timerPowerOn and timerPowerOff use it as the
     * running flag.
     */
    private Handler timerHandler=null;
    /**
     * This starting value is replaced by 16 in onCreateView before the loop starts.
     */
    private long timerInterval=100;
    /**
     * Counts ticks since the view was created; the modulo checks in refreshChartUI key off it, and
     * because it starts at 0 the slow refreshes also run on the first calls.
     */
    private long timerCount=0;
    /**
     * Remembers that a WAN-disconnect notification was posted, so it is sent once per outage and
     * dismissed once on recovery.
     */
    private boolean wanDisconnectFlag;

    private AiHomeEngine dataEngine = null;
	
	private TextView mTXPS;
	private TextView mRXPS;
	private TextView mWirelessNum;
	private TextView mWireNum;
	
	private CustomLineChart mCPULineChart;
	private CustomLineChart mRAMLineChart;
    private TextView mCPUUsage;
    private TextView mRAMUsage;

    private TextView m2GEnabled;
    private TextView m5GEnabled;
    private TextView mGuestEnabled;
	
    /**
     * While this is 1 the rotation speed ramps up; any other value makes it decay to zero.
     */
    private int currentstate=0;
    private float centerImageRotation=0;
    private float centerImageRotateSpeed=0;
    private float centerImageRotateMaxSpeed=0;
    private float centerImageRotateAcceleration=0;
    private float centerImageRotateDeceleration=0;
    private CustomSpeedLineChart centerSpeedLineChart=null;
    private CustomView centerCustomView=null;
    
    private ViewFlipper mFlipper;
    private ArrayList<ImageView> mDots;
    private LinearLayout mIndicator;
    private float mInitialTouchX;
    /**
     * Minimum horizontal travel, in the pixel units MotionEvent reports, for a touch to count as a
     * swipe.
     */
    public  static final float MIN_GAP = 100;
 
    private ViewGroup titleLayout=null;
    private TextView mModelTitle=null;
    private TextView mNameTitle=null;
    private TextView mIPTitle=null;
    
    private centerViewTouchListener mCenterViewTouchListener;	
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ASRouterFragment newInstance(int sectionNumber) {
		ASRouterFragment fragment = new ASRouterFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
    public ASRouterFragment() {
    }

    
    @Override
    public void onAttach(Activity activity) {
        // Requires the host to be a MainActivity and the arguments set by newInstance; otherwise
        // the cast or getArguments() fails here.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext= getActivity();

        setHasOptionsMenu(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_router, container,
				false);

		dataEngine = AiHomeEngine.getInstance();

		titleLayout = (ViewGroup) rootView.findViewById(R.id.titleLayout);
		mModelTitle = (TextView) rootView.findViewById(R.id.router_model_title);
		mNameTitle = (TextView) rootView.findViewById(R.id.router_name_title);
		mIPTitle = (TextView) rootView.findViewById(R.id.router_ip_title);

        mModelTitle.setText(getString(R.string.home_router_model_title)+" : "+dataEngine.router.ProductID);
        mNameTitle.setText(dataEngine.router.nickname);
        String ipTitle;
        // State 3 shows the host string; any other state shows the connection status text instead.
        if(dataEngine.showRouterSignInState==3){
        	ipTitle=dataEngine.router.hostString;
        }else{
        	ipTitle=dataEngine.router.connectionStatus;
        }
        // Shows the engine's "Disconnected" wording as "Unable to reach" in the title.
        ipTitle = ipTitle.replace("Disconnected","Unable to reach");
        mIPTitle.setText(ipTitle);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRouterStatus();
            }
        });

    	currentstate=1;
        timerInterval=16; //60fps 1000/60 = 16.67ms
        centerImageRotation=0;
        centerImageRotateSpeed=0;
        // With 16 ms ticks there are 62.5 ticks per second, so the cap is 90/62.5*4 = 5.76
        // rotation units per tick, i.e. 360 per second.
        centerImageRotateMaxSpeed=(90.0f/(1000.0f/timerInterval))*4;
        // 5.76/62.5 = 0.09216 per tick, so speed goes from 0 to the cap in about 62.5 ticks; the
        // deceleration below uses the same figure.
        centerImageRotateAcceleration=centerImageRotateMaxSpeed/(1000.0f/timerInterval); //reaches max speed in 1 second
        centerImageRotateDeceleration=centerImageRotateMaxSpeed/(1000.0f/timerInterval); //stops from max speed in 1 second
        centerCustomView = (CustomView) rootView.findViewById(R.id.centerCustomView);
        
        ViewGroup centerView = (ViewGroup) rootView.findViewById(R.id.center_zone);
        mCenterViewTouchListener = new centerViewTouchListener();
        centerView.setOnTouchListener(mCenterViewTouchListener);
        
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.center_flipper);
        initFlipper();
        
        mIndicator = (LinearLayout) rootView.findViewById(R.id.indicator_zone);
        initIndicator();
        
        // The count and traffic labels live inside flipper children, so they are looked up through
        // those panels rather than the root view.
        mWirelessNum = (TextView) mFlipper.findViewById(R.id.center_view_client).findViewById(R.id.wireless_client_number);
        mWireNum = (TextView) mFlipper.findViewById(R.id.center_view_client).findViewById(R.id.wire_client_number);
        updateClientView();
        
        mRXPS = (TextView) mFlipper.findViewById(R.id.center_view_real_traffic).findViewById(R.id.traffic_rx_per_second);
        mTXPS = (TextView) mFlipper.findViewById(R.id.center_view_real_traffic).findViewById(R.id.traffic_tx_per_second);
        updateTrafficView();
        
        mCPULineChart = (CustomLineChart) mFlipper.findViewById(R.id.center_view_cpu_ram).findViewById(R.id.CPULineChart);
        mRAMLineChart = (CustomLineChart) mFlipper.findViewById(R.id.center_view_cpu_ram).findViewById(R.id.RAMLineChart);

        mCPULineChart.setPaintColor(getResources().getColor(R.color.center_view_cpu_chart_line_color),
        							getResources().getColor(R.color.center_view_cpu_chart_area_color));
        mRAMLineChart.setPaintColor(getResources().getColor(R.color.center_view_ram_chart_line_color),
        							getResources().getColor(R.color.center_view_ram_chart_area_color));
        
        mCPUUsage = (TextView) mFlipper.findViewById(R.id.center_view_cpu_ram).findViewById(R.id.cpu_usage);
        mRAMUsage = (TextView) mFlipper.findViewById(R.id.center_view_cpu_ram).findViewById(R.id.ram_usage);

        m2GEnabled = (TextView) mFlipper.findViewById(R.id.center_view_wifi_settings).findViewById(R.id.wireless_2g_info);
        m5GEnabled = (TextView) mFlipper.findViewById(R.id.center_view_wifi_settings).findViewById(R.id.wireless_5g_info);
        mGuestEnabled = (TextView) mFlipper.findViewById(R.id.center_view_wifi_settings).findViewById(R.id.wireless_guest_network_info);

        centerSpeedLineChart = (CustomSpeedLineChart) mFlipper.findViewById(R.id.center_view_real_traffic).findViewById(R.id.centerSpeedLineChart);
        
        centerCustomView.setVisibility(View.VISIBLE);
        
        // Draws the first frame and, since timerCount is 0, fills titles, counts and charts right
        // away instead of waiting for the loop.
        refreshChartUI();
        
        // Started last so every view the tick touches is already bound.
        timerPowerOn();
        
		return rootView;
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the loop first keeps later ticks from reaching centerCustomView after its rings
        // are cleared below.
        timerPowerOff();
        
        centerCustomView.ring1 = null;     
        centerCustomView.ring2 = null;
        centerCustomView.ring3 = null;
        centerCustomView.ring4 = null;
        centerCustomView.ring5 = null;
        centerCustomView.ring6 = null;
       
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	}	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
    }

	/**
	 * Reposts itself before doing the work, so the chain keeps running until timerPowerOff removes
	 * it, even if the update takes a while.
	 */
	public Runnable timerRunnable = new Runnable(){
    	@Override
        public void run(){
    		timerHandler.postDelayed(this,timerInterval);
    		timerUpdate();
    		timerCount++;
    	}
    };
    
    public void timerPowerOn(){
    	// The null check keeps a second call from starting a parallel chain that would double the
    	// tick rate.
    	if(timerHandler==null){
        	timerHandler=new Handler();
			timerHandler.postDelayed(timerRunnable,timerInterval);
		}
    	
    }
    
    public void timerPowerOff(){
    	if(timerHandler!=null){
			// Passing null removes every pending callback and message on this handler, including
			// the queued timerRunnable.
			timerHandler.removeCallbacksAndMessages(null);
	        timerHandler = null;
        }
    }
    
    public void timerUpdate(){
    	refreshChartUI();
    }
    
    public void refreshChartUI(){
    	float newValue;
	    	if(currentstate==1){
	    		// Example: from rest the speed goes 0.092, 0.184, … and is clamped at 5.76; the
	    		// rotation value grows by the current speed each tick without wrapping.
	    		centerImageRotateSpeed+=centerImageRotateAcceleration;
	    		if(centerImageRotateSpeed>(centerImageRotateMaxSpeed)){
	    			centerImageRotateSpeed=centerImageRotateMaxSpeed;
	    		}
	    		centerImageRotation+=centerImageRotateSpeed;
	        }else{
	        	centerImageRotateSpeed-=centerImageRotateDeceleration;
	    		if(centerImageRotateSpeed<0){
	    			centerImageRotateSpeed=0;
	    		}
	    		centerImageRotation+=centerImageRotateSpeed;
	        }
	    	// The rotation still advances while hidden; only the redraw is skipped.
	    	if(centerCustomView.getVisibility()==View.VISIBLE){
	        	centerCustomView.refreshUI(centerImageRotation);
	        }
        
    	// Every 120 ticks, roughly every two seconds at 16 ms, the title, WAN notification state,
    	// traffic and client counts are refreshed.
    	if(timerCount%120==0){
    		
    		mModelTitle.setText(getString(R.string.home_router_model_title)+" : "+dataEngine.router.ProductID);
            mNameTitle.setText(dataEngine.router.nickname);
            String ipTitle;
            if(dataEngine.showRouterSignInState==3){
            	ipTitle=dataEngine.router.hostString;
            }else{
            	ipTitle=dataEngine.router.connectionStatus;
            }
            ipTitle = ipTitle.replace("Disconnected","Unable to reach");
            mIPTitle.setText(ipTitle);

    		if("Router Mode".equals(dataEngine.routerOperationMode)){
            	if(dataEngine.router.wanIP.equals("0.0.0.0")){
            		// The flag stops the notification being re-sent on every slow tick while the
            		// outage lasts.
            		if(!wanDisconnectFlag){
            			wanDisconnectFlag=true;
            			NotificationUtil.sendAppNotificationIfNecessary(mContext,
                    			"Wan disconnect",
                    			mContext.getString(R.string.notification_wan_disconnect_title),
                    			mContext.getString(R.string.notification_wan_disconnect_sub_title));
            		}
            	}else{
            		if(wanDisconnectFlag){
            			wanDisconnectFlag=false;
            			NotificationUtil.dismissNotificationIfNecessary(mContext,"Wan disconnect");
            		}
            	}
        	}else if("Repeater Mode".equals(dataEngine.routerOperationMode) || "AP Mode".equals(dataEngine.routerOperationMode) || "Media Bridge Mode".equals(dataEngine.routerOperationMode)) {
            	if(wanDisconnectFlag){
        			wanDisconnectFlag=false;
        			NotificationUtil.dismissNotificationIfNecessary(mContext,"Wan disconnect");
        		}
            }

    		updateTrafficView();
    		updateClientView();
    	}
    	
    	if(timerCount%120==0){
	        if(centerSpeedLineChart!=null){
        		// The speed chart shows the last 30 samples; the window length comes from the size
        		// of routerWireless2TXSpeedHistory.
        		int plotNumTemp=30;   
    			int historyNumTemp=dataEngine.routerWireless2TXSpeedHistory.size();
	    		float[] data1 = new float[plotNumTemp];   		
	        	for(int i=0;i<plotNumTemp;i++){
	        		// Slots before the start of history are zero-padded; example: with 10 samples,
	        		// i = 0..19 become 0 and i = 20..29 read entries 0..9.
	        		if((historyNumTemp-plotNumTemp+i)<0){
	        			data1[i] = 0;	
	        		}else{
	        			newValue=dataEngine.routerInternetRXSpeedHistory.get(historyNumTemp-plotNumTemp+i);
	        			// In these bridge-style modes each point is the larger of the internet and
	        			// wired sample.
	        			if("Repeater Mode".equals(dataEngine.routerOperationMode) || "AP Mode".equals(dataEngine.routerOperationMode) || "Media Bridge Mode".equals(dataEngine.routerOperationMode)) {
        					if(newValue <dataEngine.routerWiredRXSpeedHistory.get(historyNumTemp-plotNumTemp+i)){
        						newValue=dataEngine.routerWiredRXSpeedHistory.get(historyNumTemp-plotNumTemp+i);
        					}
	 				    }
	        			// Each sample is divided by 1024 before plotting.
	        			data1[i]=Float.valueOf(newValue)/1024;
		    		}
	        	}
	        	float[] data2 = new float[plotNumTemp];    
	        	for(int i=0;i<plotNumTemp;i++){
	        		if((historyNumTemp-plotNumTemp+i)<0){
	        			data2[i] = 0;
	        			
	        		}else{
	        			newValue=dataEngine.routerInternetTXSpeedHistory.get(historyNumTemp-plotNumTemp+i);
	        			if("Repeater Mode".equals(dataEngine.routerOperationMode) || "AP Mode".equals(dataEngine.routerOperationMode) || "Media Bridge Mode".equals(dataEngine.routerOperationMode)) {
      					  if(newValue <dataEngine.routerWiredTXSpeedHistory.get(historyNumTemp-plotNumTemp+i)){
      						newValue=dataEngine.routerWiredTXSpeedHistory.get(historyNumTemp-plotNumTemp+i);
      					  }
	 				    }
	        			data2[i]=Float.valueOf(newValue)/1024;	        			
	        		}
	        	}
	    		centerSpeedLineChart.setData(data1,data2);
	    	}
        
	        if(mCPULineChart!=null){
        		// CPU and RAM charts use a 60-sample window with the same zero padding as the
        		// speed chart.
        		int plotNumTemp=60;
        		int historyNumTemp=dataEngine.routerCPU2History.size();
	    		float[] data = new float[plotNumTemp];
	        	for(int i=0;i<plotNumTemp;i++){
	        		if((historyNumTemp-plotNumTemp+i)<0){
	        			data[i] = 0;	
	        		}else{
		    			// Each point averages the two CPU histories at the same index, sized by
		    			// routerCPU2History; example: 40 and 20 plot as 30.
		    			data[i]=( dataEngine.routerCPU1History.get(historyNumTemp-plotNumTemp+i).floatValue() + dataEngine.routerCPU2History.get(historyNumTemp-plotNumTemp+i).floatValue() ) / 2;
	        		}
	        	}
	        	mCPULineChart.setData(data);
	        	// The label shows the newest point, rounded by the format; example: 37.6 becomes
	        	// "38%", and an empty history shows "0%".
	        	mCPUUsage.setText(String.format("%.0f%%",data[59]));
	        }

	        if(mRAMLineChart!=null){
        		int plotNumTemp=60;
        		int historyNumTemp=dataEngine.routerMemoryHistory.size();
	    		float[] data = new float[plotNumTemp];
	        	for(int i=0;i<plotNumTemp;i++){
	        		if((historyNumTemp-plotNumTemp+i)<0){
	        			data[i] = 0;	
	        		}else{
		    			data[i]=dataEngine.routerMemoryHistory.get(historyNumTemp-plotNumTemp+i).floatValue();
	        		}
	        	}
	        	mRAMLineChart.setData(data);
	        	mRAMUsage.setText(String.format("%.0f%%",data[59]));
	        }
    	}
    	
    	// Every 240 ticks, roughly every four seconds, the wireless rows are dimmed to half
    	// opacity when their band is disabled.
    	if(timerCount%240==0){
    		m2GEnabled.setAlpha(dataEngine.routerWireless2GEnabled?1.0f:0.5f);
    		m5GEnabled.setAlpha(dataEngine.routerWireless5GEnabled?1.0f:0.5f);
    		mGuestEnabled.setAlpha(dataEngine.routerGuestWirelessEnabled?1.0f:0.5f);
    	}
        
    }

    public void showRouterStatus() {
        Log.i("AiHome", "ASRouterFragment showRouterStatus");
        // Swaps this dashboard for the status screen in R.id.container; commitAllowingStateLoss
        // lets the commit go through even after the activity has saved its state.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ASRouterStatusFragment.newInstance(1), "ASRouterStatusFragment");
		fragmentTransaction.commitAllowingStateLoss();
	}
    
    private void initFlipper() {
        if (mFlipper != null) {
        	// Fits the flipper in a square inscribed in a circle of diameter zone/1.5; example: a
        	// 300 px zone gives 300/1.5/2*1.414 ≈ 141 px per side.
        	int size = (int) (mContext.getResources().getDimension(R.dimen.router_center_zone_size) / 1.5f / 2 * Math.sqrt(2));
            RelativeLayout.LayoutParams flipperLP = (RelativeLayout.LayoutParams) mFlipper.getLayoutParams();
            flipperLP.height = size;
            flipperLP.width = size;
            mFlipper.setLayoutParams(flipperLP);
        }
	}
    
    private void initIndicator() {
		if (mIndicator != null) {
			// One dot is created per flipper child, and the dot for the displayed child starts
			// selected.
			int totalSize = mFlipper.getChildCount();
			int currentIndex = mFlipper.getDisplayedChild();
			
			mDots = new ArrayList<ImageView>();
			
	    	int size = mContext.getResources().getDimensionPixelSize(R.dimen.router_center_indicator_size);
			// The same layout params object, a square of the indicator size with horizontal
			// margins, is reused for every dot.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(size, size);
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.router_center_indicator_margin);
            ll.setMargins(margin, 0, margin, 0);
			
			for (int i = 0; i < totalSize; i ++) {
				ImageView dot = new ImageView(mContext);
				dot.setImageResource(R.drawable.center_view_indicator_selector);
				if (i == currentIndex) {
					dot.setSelected(true);
				} else {
					dot.setSelected(false);
				}
				mDots.add(dot);
				mIndicator.addView(dot, ll);
				dot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped dot's position in mDots equals its child index, so the tap
						// jumps straight to that panel with no slide animation.
						int index = mDots.indexOf(v);
						mFlipper.setDisplayedChild(index);
						updateIndicator();
					}
				});
			}
		}
    }
    
    private void updateIndicator() {
    	int cur = 0;
    	// Selects only the dot whose position matches the displayed child and clears all others.
    	int index = mFlipper.getDisplayedChild();
    	for (ImageView dot : mDots) {
    		dot.setSelected(false);
    		if (cur == index) {
    			dot.setSelected(true);
    		}
    		cur ++;
    	}
    }
    
	private void updateClientView() {
		if (mWirelessNum != null) {
			mWirelessNum.setText(String.valueOf(dataEngine.getNumOfWirelessClient()));
		}
		if (mWireNum != null) {
			mWireNum.setText(String.valueOf(dataEngine.getNumOfWireClient()));
		}
	}
	
	private void updateTrafficView() {
		if (mRXPS != null) {
			// Speeds are divided by 1024 and rounded up; example: 1500 becomes ceil(1.46) = 2.
			long rxps = (long) Math.ceil(dataEngine.routerInternetRXSpeed / 1024.0);
			if("Repeater Mode".equals(dataEngine.routerOperationMode) || "AP Mode".equals(dataEngine.routerOperationMode) || "Media Bridge Mode".equals(dataEngine.routerOperationMode)) {
				// In bridge-style modes the larger of internet and wired speed is shown; because
				// max starts at 0, negative values show as 0.
				long max = 0;
				if(max <= dataEngine.routerInternetRXSpeed){max = dataEngine.routerInternetRXSpeed;}
				if(max <= dataEngine.routerWiredRXSpeed){max = dataEngine.routerWiredRXSpeed;}
				rxps = (long) Math.ceil(max/1024.0);
			}
			mRXPS.setText(String.valueOf(rxps));
		}
		if (mTXPS != null) {
			long txps = (long) Math.ceil(dataEngine.routerInternetTXSpeed / 1024.0);
			if("Repeater Mode".equals(dataEngine.routerOperationMode) || "AP Mode".equals(dataEngine.routerOperationMode) || "Media Bridge Mode".equals(dataEngine.routerOperationMode)) {
				long max = 0;
				if(max <= dataEngine.routerInternetTXSpeed){max = dataEngine.routerInternetTXSpeed;}
				if(max <= dataEngine.routerWiredTXSpeed){max = dataEngine.routerWiredTXSpeed;}
				txps = (long) Math.ceil(max/1024.0);
			}
			mTXPS.setText(String.valueOf(txps));
		}
	}
	
    /**
     * Turns horizontal drags on the center zone into flipper page changes, choosing direction from
     * the X distance between press and release.
     */
    private class centerViewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 float x = event.getX();
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	                mInitialTouchX = x;
	                break;
	            }
	            case MotionEvent.ACTION_UP: {
	            	// A drag right of more than MIN_GAP goes to the previous panel, a drag left to
	            	// the next; shorter moves change nothing.
	            	if (x - mInitialTouchX > MIN_GAP) {
		            	mFlipper.setInAnimation(mContext, R.anim.slide_in_from_left);
		            	mFlipper.setOutAnimation(mContext, R.anim.slide_out_from_left);
		            	// The indicator is updated only when the incoming animation ends, via
		            	// mFlipListener, so the dots change after the slide finishes.
		            	mFlipper.getInAnimation().setAnimationListener(mFlipListener);
		            	mFlipper.showPrevious();
		            } else if (mInitialTouchX - x > MIN_GAP) {
		            	mFlipper.setInAnimation(mContext, R.anim.slide_in_from_right);
		            	mFlipper.setOutAnimation(mContext, R.anim.slide_out_from_right);
		            	mFlipper.getInAnimation().setAnimationListener(mFlipListener);
		            	mFlipper.showNext();
		            }
	                break;
	            }
	        }
	        // Consuming every event, ACTION_DOWN included, is what lets this listener receive the
	        // matching ACTION_UP.
	        return true;
		}
    	
    }
    
	Animation.AnimationListener mFlipListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Syncs the dots with the panel the flipper now shows after a swipe.
			updateIndicator();
		}
	};
}
