/*
 * Lets the user ask the router's engine for new firmware and then run an upgrade. A check starts
 * checkLiveUpdate on a short-lived thread and shows a progress dialog. Meanwhile
 * mCheckResultRunnable polls checkLiveUpdateResult on a private HandlerThread until the engine
 * reports the check finished or the retry limit is hit. It then hops to the UI thread to show the
 * result. Engine calls on both threads lock on dataEngine.dutUtil, so the check and a poll never
 * run at the same time. Confirming an upgrade calls doLiveUpdateInThread and starts UpgradeFWTask,
 * a timed three-minute progress bar that then marks the firmware current; onDestroy stops the
 * handler thread and the task.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.notification.NotificationUtil;

public class ASRouterFirmwareUpdateFragment extends FeatureBaseFragment {
	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String TAG = "AiHome.FW";
	/**
	 * Extra polls allowed after the first one. With checkCount starting at 0, a single check polls
	 * at most six times.
	 */
	private static final int MAX_CHECK_COUNT = 5;

	private AiHomeEngine dataEngine = null;
	/**
	 * Bound to mHandlerThread, so polling runs off the main thread; any UI work from a poll must
	 * go through runOnUiThread.
	 */
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	private View mFWUpgradeButton;
	/**
	 * Number of unfinished polls since the check started. It is reset to 0 when polling ends, so
	 * the next check starts a fresh count.
	 */
	private int checkCount = 0;
	private ProgressDialog mCheckDialog;
	private UpgradeFWTask mUpgradeTask;
	/**
	 * The activity captured in onCreate, used for dialogs, toasts and resources, including from
	 * the polling and task callbacks.
	 */
	private Context mContext;

	public static ASRouterFirmwareUpdateFragment newInstance(int sectionNumber) {
		ASRouterFirmwareUpdateFragment fragment = new ASRouterFirmwareUpdateFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public ASRouterFirmwareUpdateFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		dataEngine = AiHomeEngine.getInstance();
		mContext = getActivity();

		// The thread runs until onDestroy quits it. The handler is built only after start, so
		// getLooper has a looper to return.
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		initAppbar(R.drawable.bg_fw_update, R.string.firmware_upgrade_title, R.drawable.ic_fireware_update);
		initFAB(getString(R.string.firmware_upgrade_page_title));

		LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

		// check button
		View checkFWZone = inflater.inflate(R.layout.listitem_textview_template, content, false);
		checkFWZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkFWUpgrade();
			}
		});
		TextView checkTextTitle = (TextView) checkFWZone.findViewById(R.id.text_title);
		checkTextTitle.setText(R.string.fw_button_check_text);
		content.addView(checkFWZone);

		// upgrade button
		mFWUpgradeButton = inflater.inflate(R.layout.listitem_textview_template, content, false);
		mFWUpgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFWUpgradeDialog();
			}
		});
		TextView upgradeTextTitle = (TextView) mFWUpgradeButton.findViewById(R.id.text_title);
		upgradeTextTitle.setText(R.string.fw_button_upgrade_text);
		// The upgrade row is shown only if the engine already knows of new firmware; a later check
		// can reveal it.
		mFWUpgradeButton.setVisibility(dataEngine.isNewFWAvailable() ? View.VISIBLE : View.GONE);
		content.addView(mFWUpgradeButton);

		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(onKeyListener);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) activity.getSupportActionBar().setTitle(R.string.firmware_upgrade_title);
	}

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The press is consumed, so only the key release triggers goBack.
				if (event.getAction() == KeyEvent.ACTION_DOWN) return true;
				goBack();
			}

			return false;
		}
	};

	public boolean goBack() {
		Log.i("AiHome", "goBack");

		// Dropping focus and the listener stops this view from catching back presses while it is
		// replaced.
		getView().setFocusableInTouchMode(false);
		getView().setOnKeyListener(null);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), ASRouterMoreFragment.class.getSimpleName());
		fragmentTransaction.commitAllowingStateLoss();

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(mHandlerThread != null) {
			// Quitting the looper discards any poll still queued for mCheckResultRunnable.
			mHandlerThread.quit();
			mHandlerThread = null;
		}

		if(mUpgradeTask != null) {
			// Cancelling stops the task's callbacks into this fragment; its dialog is closed here.
			mUpgradeTask.cancel(true);
			if (mUpgradeTask.mDialog != null) mUpgradeTask.mDialog.dismiss();
			mUpgradeTask = null;
		}
	}

	private void checkFWUpgrade() {

		// checkLiveUpdate holds the dutUtil lock on its own thread, so the first poll may block on
		// that lock until the check call returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (dataEngine.dutUtil) {
					dataEngine.checkLiveUpdate();
				}
			}
		}).start();

		mCheckDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.fw_button_check_text), mContext.getResources().getString(R.string.please_wait));

		// The first poll comes after 1.5 s and later ones every 1 s. Polls at checkCount 0 through
		// 5 run at 1.5, 2.5, and so on up to 6.5 s, so an unfinished check is given up after about
		// 6.5 s plus any time spent waiting on the lock.
		mHandler.postDelayed(mCheckResultRunnable, 1500);
	}

	Runnable mCheckResultRunnable = new Runnable() {
		@Override
		public void run() {

			synchronized (dataEngine.dutUtil) {
				dataEngine.checkLiveUpdateResult();
			}

			// Hitting the limit ends the same way as a finished check; the result shown then
			// depends on whatever isNewFWAvailable reports.
			if (dataEngine.isFWCheckFinish() || checkCount >= MAX_CHECK_COUNT) {

				checkCount = 0;

				Activity activity = getActivity();
				// If the fragment is detached, the dialog and toast updates are skipped;
				// checkCount has already been reset.
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(mCheckDialog != null) mCheckDialog.dismiss();
						if (dataEngine.isNewFWAvailable()) {
							Toast.makeText(mContext, R.string.fw_check_new_available_text, Toast.LENGTH_SHORT).show();
							mFWUpgradeButton.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(mContext, R.string.fw_check_already_latest_text, Toast.LENGTH_SHORT).show();

							// Clears the "FW upgrade" notification because there is nothing to
							// install.
							NotificationUtil.dismissNotificationIfNecessary(mContext, "FW upgrade");
						}
					}
				});

			} else {
				checkCount++;
				mHandler.postDelayed(mCheckResultRunnable, 1000);
			}
		}
	};

	private void showFWUpgradeDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setMessage(getActivity().getResources().getString(R.string.fw_message_confirm));

		dialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The engine starts the upgrade. The task below never queries the engine,
						// so its progress is purely timed.
						dataEngine.doLiveUpdateInThread();

						// Kept in a field so onDestroy can cancel it and close its dialog.
						mUpgradeTask = new UpgradeFWTask();
						mUpgradeTask.execute();
				    }
				});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});


		dialog.show();
	}

	private class UpgradeFWTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Made non-cancelable so the user cannot dismiss the progress during the timed wait.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mContext.getResources().getString(R.string.fw_button_upgrade_text) + "...");
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			int waitTime = 3 * 60; // suppose time to wait is 3 minutes

			for (int i = 0; i < waitTime; i++) {
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Progress is the elapsed share, truncated to an int. For example, i = 90 gives
				// 50, and the last pass, i = 179, gives 99, hence the explicit 100 after the loop.
				int progress = (int) ((float)i / (float)waitTime * 100);
				publishProgress(progress);
			}
			publishProgress(100);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			mDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			mDialog.dismiss();
			mUpgradeTask = null;

			Toast.makeText(mContext, R.string.fw_check_already_latest_text, Toast.LENGTH_SHORT).show();
			// The upgrade is taken as done when the timer ends: the engine is told the firmware is
			// current and the upgrade row is hidden.
			dataEngine.setFWUpToDate(true);
			mFWUpgradeButton.setVisibility(View.GONE);

			NotificationUtil.dismissNotificationIfNecessary(mContext, "FW upgrade");

		}
	}

}
