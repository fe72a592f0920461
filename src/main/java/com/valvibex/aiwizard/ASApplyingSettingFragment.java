/*
 * Shows progress while the wizard engine applies settings, then follows the outcome by polling
 * state held in the AiWizardEngine singleton. onCreateView builds the views and calls clickButton,
 * which starts the async apply, a 100-second progress animation and a 120-second timeout that
 * marks the apply as failed if applyStatus is still 0. While the fragment is resumed, a Handler
 * runs timerUpdate every 2 seconds and an engine callback watches the sign-in commit; onPause
 * stops both. timerUpdate moves applyStatus and routerRestartState to new values before acting, so
 * each outcome is handled once: either saving the router as the current device and waiting for its
 * restart, or showing the trouble panel. After the restart wait a sign-in is started, and its end
 * leads to the next wizard page.
 */
package com.valvibex.aiwizard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class ASApplyingSettingFragment extends Fragment {
	
	/**
	 * Both engines are singletons fetched in onCreateView, which runs before onResume, so the
	 * poller and the callback find them set.
	 */
	private AiWizardEngine aiwizard = null;
	private AiHomeEngine dataEngine = null;
	
	//sign in
	private ASCommit mSignInCommit = null;
	
	// View
	ViewGroup progressLayout = null;
	/**
	 * progressLayout and this layout are swapped: clickButton shows progress and hides this one,
	 * and the failure branch of timerUpdate does the reverse.
	 */
	ViewGroup troubleLayout = null;
	
	TextView progressTextView = null;
	ProgressBar progressBar = null;
	/**
	 * These point at the description TextViews of the problem, reason and suggestion panels,
	 * assigned at the end of onCreateView and rewritten when the apply fails.
	 */
	TextView problemTextView = null;
	TextView reasonTextView = null;
	TextView suggestionTextView = null;
	
	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * Timeout for one apply attempt; replaced on each clickButton and cancelled on success or in
	 * onDestroyView.
	 */
	private CountDownTimer mApplySettingsTimer;
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static ASApplyingSettingFragment newInstance(int sectionNumber)
	{
		ASApplyingSettingFragment fragment = new ASApplyingSettingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	public ASApplyingSettingFragment()
	{
	}
	
	/**
	 * Starts an apply attempt from the progress view; called from onCreateView and from the next
	 * button.
	 */
	public void clickButton()
	{
		progressLayout.setVisibility(View.VISIBLE);
		troubleLayout.setVisibility(View.GONE);
		
		// The engine reports the outcome only through aiwizard.applyStatus, which timerUpdate
		// polls.
		aiwizard.applySettingAsync();
		
		progressTextView.setText(getString(R.string.TC_000_010_109_0008));
		progressBar.setProgress(0);
		// The bar fills over a fixed 100 seconds whatever the real progress is, so it is full
		// before the 120-second timeout below can fire.
		ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100); // animate towards the max value
		animation.setDuration(100 * 1000); //in milliseconds
		animation.start();
		
		//set toolbar invisible
		AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
		if (activity != null)
		{
			activity.setToolbarVisibility(View.INVISIBLE);
		}
		
		// Cancelling the earlier countdown keeps a previous attempt's timer from failing this one.
		if (mApplySettingsTimer != null) {
			mApplySettingsTimer.cancel();
		}
		
		// Fires once after 120000 ms; the 10-second ticks do nothing.
		mApplySettingsTimer = new CountDownTimer(120 * 1000, 10 * 1000) {
			public void onTick(long millisUntilFinished) {
				// do nothing
			}
			
			public void onFinish() {
				// still waiting for the result: mark the apply as failed by timeout
				if (aiwizard.applyStatus == 0)
				{
					aiwizard.applyStatus = -1;
					aiwizard.applyResult = -99;
					aiwizard.applyTimestamp = System.currentTimeMillis();
				}
			}
		}.start();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.status_macro_layout, container, false);
		
		aiwizard = AiWizardEngine.getInstance();
		dataEngine = AiHomeEngine.getInstance();
		
		// View
		
		progressLayout = (ViewGroup)rootView.findViewById(R.id.progressInfo);
		troubleLayout = (ViewGroup)rootView.findViewById(R.id.troubleInfo);
		
		progressTextView = (TextView)progressLayout.findViewById(R.id.statusTextView);
		progressBar = (ProgressBar)progressLayout.findViewById(R.id.progressBar);
		
		ViewGroup problemInfo = (ViewGroup)rootView.findViewById(R.id.problem);
		ViewGroup reasonInfo = (ViewGroup)rootView.findViewById(R.id.reason);
		ViewGroup suggestionInfo = (ViewGroup)rootView.findViewById(R.id.suggestion);
		ViewGroup notesInfo = (ViewGroup)rootView.findViewById(R.id.notes);
		
		// Every panel uses the same child ids, so each lookup is scoped to its panel ViewGroup
		// rather than to rootView.
		TextView problemInfoThumbnailTextView = (TextView)problemInfo.findViewById(R.id.thumbnailTextView);
		TextView problemInfoDescriptionTextView = (TextView)problemInfo.findViewById(R.id.longtextView);
		problemInfoThumbnailTextView.setText(getString(R.string.TC_000_010_109_0011));
		problemInfoDescriptionTextView.setText(getString(R.string.TC_000_010_109_0011_1));
		
		TextView reasonInfoThumbnailTextView = (TextView)reasonInfo.findViewById(R.id.thumbnailTextView);
		TextView reasonInfoDescriptionTextView = (TextView)reasonInfo.findViewById(R.id.longtextView);
		reasonInfoThumbnailTextView.setText(getString(R.string.TC_000_010_109_0010));
		reasonInfoDescriptionTextView.setText(getString(R.string.TC_000_010_109_0012));
		
		TextView suggestionInfoThumbnailTextView = (TextView)suggestionInfo.findViewById(R.id.thumbnailTextView);
		TextView suggestionInfoDescriptionTextView = (TextView)suggestionInfo.findViewById(R.id.longtextView);
		suggestionInfoThumbnailTextView.setText(getString(R.string.TC_000_010_109_0013));
		suggestionInfoDescriptionTextView.setText(getString(R.string.TC_000_010_109_0014));
		
		TextView notesInfoThumbnailTextView = (TextView)notesInfo.findViewById(R.id.thumbnailTextView);
		TextView notesInfoDescriptionTextView = (TextView)notesInfo.findViewById(R.id.longtextView);
		notesInfoThumbnailTextView.setText(getString(R.string.TC_000_010_110_0017));
		notesInfoDescriptionTextView.setText(getString(R.string.TC_000_010_110_0016));
		
		final Button nextButton = (Button)rootView.findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				clickButton();
			}
		});
		
		//hide keyboard
		rootView.requestFocus();
		// Whenever the root view gains focus, the soft keyboard is hidden for its window.
		rootView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
		final View finalRootView = rootView;
		
		// Runs on every layout pass: when the fragment's view is shorter than 70% of the window's
		// root view, the next button is hidden. Example: 1200 of 1920 px gives 0.625, so the
		// button is GONE; 1500 of 1920 gives about 0.78, so it is VISIBLE.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				// The ratio is skipped until both views have a measured height.
				if (finalRootView.getHeight() != 0
						&& finalRootView.getRootView().getHeight() != 0)
				{
					float preSize = (float)finalRootView.getHeight() / finalRootView.getRootView().getHeight();
					
					if (preSize < 0.7f)
					{
						nextButton.setVisibility(View.GONE);
					}
					else
					{
						nextButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Kept only now, after the fixed panel texts are set, so that timerUpdate can overwrite
		// them on failure.
		problemTextView = problemInfoDescriptionTextView;
		reasonTextView = reasonInfoDescriptionTextView;
		suggestionTextView = suggestionInfoDescriptionTextView;
		
		// The apply starts as soon as the view is built, without waiting for a click.
		clickButton();
		return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Cancelled so that the timeout cannot change the aiwizard state after the view is gone.
		if (mApplySettingsTimer != null)
		{
			mApplySettingsTimer.cancel();
			mApplySettingsTimer = null;
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	// for Engine
	AiHomeEngine.Callback callback = new AiHomeEngine.Callback()
	{
		@Override
		public boolean updateUI(long interval)
		{
			if (mSignInCommit != null)
			{
				if (mSignInCommit.state == 2)
				{
					mSignInCommit.state = 3;
					
					if (mSignInCommit.result == 1)
					{
						// Only result 1 sets channelWidth to 2 and starts device discovery; the
						// wizard goes to its next page either way.
						dataEngine.channelWidth = 2;
						dataEngine.startDeviceDiscover();
					}
					
					// next page
					AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
					if (activity != null)
					{
						activity.setToolbarVisibility(View.VISIBLE);
						activity.clickNextButton(null);
					}
				}
			}
			return true;
		}
	};
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Both pollers stop while the fragment is paused. Because the flags live in aiwizard, an
		// outcome that arrives meanwhile is handled on the first tick after onResume.
		dataEngine.removeCallback(callback);
		timerPowerOff();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		dataEngine.addCallback(callback);
		timerPowerOn();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * timerHandler is non-null only while polling runs, and timerPowerOn and timerPowerOff use it
	 * as the on/off flag, so repeated calls do nothing.
	 */
	private Handler timerHandler = null;
	private long timerInterval = 2 * 1000;
	private long timerCount = 0;
	
	public void timerPowerOff() {
		if(timerHandler == null){ return; }
		timerHandler.removeCallbacksAndMessages(null);
		timerHandler = null;
	}
	
	public void timerPowerOn() {
		if(timerHandler != null){ return; }
		// The no-argument Handler binds to the calling thread's Looper, which is the main thread
		// in onResume, so timerUpdate can touch views.
		timerHandler = new Handler();
		timerHandler.postDelayed(timerRunnable, timerInterval);
	}
	
	public Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposting before timerUpdate keeps the 2-second cadence; timerPowerOff removes this
			// pending post.
			timerHandler.postDelayed(timerRunnable, timerInterval);
			timerUpdate();
			timerCount++;
		}
	};
	
	/**
	 * It checks the apply result first, then the restart state. Example: applyStatus 1 becomes 2
	 * and the device is saved; on the next tick 2 matches neither apply branch, so only the
	 * restart checks run.
	 */
	public void timerUpdate() {
		
		if (aiwizard.applyStatus == 1)
		{
			aiwizard.applyStatus = 2;
			// stop timer
			if (mApplySettingsTimer != null)
			{
				// Its onFinish would change nothing now anyway, since it acts only on status 0.
				mApplySettingsTimer.cancel();
			}
			
			// default device
			AiHomeEngine engine = AiHomeEngine.getInstance();
			// The device is looked up by the wizard's MAC address, and its status and capabilities
			// are reset before it is filled from the wizard's values.
			ASDevice currentDevice = engine.getOrCreateDevice(aiwizard.macAddress);
			currentDevice.resetStatus();
			currentDevice.resetCapabilities();
			
			currentDevice.modelName = aiwizard.routerModel;
			currentDevice.productType = "Router";
			currentDevice.productType = ASProductDatabase.getProductCategory(currentDevice.modelName);
			currentDevice.ipAddress = aiwizard.gatewayIp;
			currentDevice.port = 80;
			currentDevice.protocol = "http";
			currentDevice.username = aiwizard.adminLoginName;
			currentDevice.setPassword(aiwizard.adminLoginPassword);
			currentDevice.productId = aiwizard.routerModel;
			currentDevice.macAddress = aiwizard.macAddress;
			currentDevice.firmwareVersion = aiwizard.firmwareVersion;
			currentDevice.nickname = "";
			
			currentDevice.qisFinished = true;
			currentDevice.isOnline = true;
			currentDevice.qisUnused = aiwizard.qisUnusedFlag;
			currentDevice.isLocalAccess = true;
			currentDevice.isRemoteAccess = false;
			
			currentDevice.isManaged = true;
			currentDevice.isSharedDevice = false;
			currentDevice.isRemoteSession = false;
			
			currentDevice.isGuestAccount = false;
			
			currentDevice.lastResultCode = 101L;
			currentDevice.lastResultTime = System.currentTimeMillis();
			
			engine.devices.remove(currentDevice);
			engine.devices.add(currentDevice);
			engine.saveRouterList();
			
			engine.currentDevice = currentDevice;
			currentDevice.statusMessage = "";
			currentDevice.errorMessage = "";
			// After the restart wait starts, the lower half of this method watches
			// aiwizard.routerRestartState for 1 or -1.
			currentDevice.connectionState = "Restarting";
			
			aiwizard.waitRouterRestartInBackground();
			progressTextView.setText(getString(R.string.TC_000_010_109_0015));
		}
		else if (aiwizard.applyStatus == -1)
		{
			// -2 marks the failure as shown, so the trouble panel is built on one tick only.
			aiwizard.applyStatus = -2;
			
			//initial
			progressLayout.setVisibility(View.GONE);
			
			//fade in
			troubleLayout.setAlpha(0.0f);
			troubleLayout.setVisibility(View.VISIBLE);
			ObjectAnimator animation = ObjectAnimator.ofFloat(troubleLayout, "alpha", 0f, 1f);
			animation.setDuration(200);
			animation.start();
			
			//set toolbar visible
			AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
			if (activity != null)
			{
				activity.setToolbarVisibility(View.VISIBLE);
			}
			
			// problem text
			String problemInfoString = "";
			
			// Every listed code from -62 to -21 selects the same text, and any other code,
			// including the timeout's -99, gets the default text.
			switch (aiwizard.applyResult)
			{
				case -62:
				case -61:
				case -52:
				case -51:
				case -42:
				case -41:
					problemInfoString = getString(R.string.TC_000_010_111_0041);
					break;
				case -32:
				case -31:
					problemInfoString = getString(R.string.TC_000_010_111_0041);
					break;
				case -22:
				case -21:
					problemInfoString = getString(R.string.TC_000_010_111_0041);
					break;
				default:
					problemInfoString = getString(R.string.TC_000_010_109_0014);
					break;
			}
			
			// Example: for -99 the reason reads the default text, a blank line, then the scan
			// result's name, ", -99, " and the MAC in upper case.
			problemInfoString += "\n";
			problemInfoString += "\n";
			problemInfoString += aiwizard.selectedScanResult.name;
			
			problemInfoString += ", ";
			problemInfoString += aiwizard.applyResult;
			
			String MACStr = aiwizard.selectedScanResult.mac;
			problemInfoString += ", ";
			problemInfoString += MACStr.toUpperCase();
			
			AiWizardLog.debug("AiWizard","QIS qisApplySettingState = " + aiwizard.applyStatus);
			AiWizardLog.debug("AiWizard","QIS qisApplySettingErrorCode = " + aiwizard.applyResult);
			AiWizardLog.debug("AiWizard","QIS debugMessage = " + problemInfoString);
			
			// The reason panel gets the built diagnostic string, and the other two panels get
			// fixed texts.
			problemTextView.setText(getString(R.string.TC_000_010_109_0012));
			reasonTextView.setText(problemInfoString);
			suggestionTextView.setText(getString(R.string.TC_000_010_110_0016));
			// Returning skips the restart checks below, so a failed apply never starts a sign-in.
			return;
		}
		
		
		// State 1 starts a sign-in. It is moved to 2 first, so the sign-in starts only once.
		if (aiwizard.routerRestartState == 1)
		{
			// sign in
			aiwizard.routerRestartState = 2;
			try {
				// Sign-in is limited to 5000 ms. A sign-in that can't start leaves no commit to
				// wait for, so the next tick moves on as after a failed restart.
				dataEngine.currentDevice.setCommitTimeout(5000L);
				mSignInCommit = dataEngine.currentDevice.signIn();
			} catch (Exception ignored) {
				aiwizard.routerRestartState = -1;
			}
		}
		else if (aiwizard.routerRestartState == -1)
		{
			// -2 makes the page advance happen once, and the null check skips it when the fragment
			// has no activity.
			aiwizard.routerRestartState = -2;
			
			// next page
			AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
			if (activity != null)
			{
				activity.setToolbarVisibility(View.VISIBLE);
				activity.clickNextButton(null);
			}
		}
	}
}
