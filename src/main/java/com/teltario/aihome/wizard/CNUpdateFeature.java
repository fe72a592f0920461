/*
 * Checks whether the router's CN app channel offers a newer build and stores the result.
 * getUpdateCheckState reads the stored flag and last-check time from default shared preferences to
 * decide whether a check is due. startAutoUpdateCheck or startManualUpdateCheck then start an
 * engine commit. The engine callback, once registered, evaluates the finished commit, saves the
 * result and reports it to CNUpdateFeatureCallback. The manual path shows a progress dialog that
 * the callback closes; the auto path reports only when getUpdateCheckState set autoCheckPending.
 */
package com.teltario.aihome.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import java.io.File;
import java.util.LinkedHashMap;

public class CNUpdateFeature {

	/**
	 * Set by getUpdateCheckState only for level 2 and cleared once the auto result is reported;
	 * while false, an auto check result is saved but not reported.
	 */
	private boolean autoCheckPending;

	private ASCommit autoCheckCommit;
	private ASCommit manualCheckCommit;

	private LinkedHashMap dialogs;

	/**
	 * Set by both start methods and read by evaluateUpdate to save the result; each finished
	 * commit resets it to null, so if both commits finish in one update, the second result is not
	 * saved.
	 */
	private Context context;

	private CNUpdateFeatureCallback callback;

	private static CNUpdateFeature instance = null;

	private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

		@Override
		public boolean updateUI(long timestamp) {

			// state 2: commit finished, state 3: result handled
			if (autoCheckCommit != null && autoCheckCommit.state == 2) {

				autoCheckCommit.state = 3;

				// Evaluated even when nothing is pending, so the stored flag and timestamp still
				// refresh.
				boolean hasNewUpdate = evaluateUpdate(autoCheckCommit);

				if (autoCheckPending) {
					if (hasNewUpdate) {
						if (callback != null) {
							callback.onUpdateAvailable();
						}
					}else if (callback != null) {
						callback.onNoUpdate();
					}

					autoCheckPending = false;
				}

				autoCheckCommit = null;

				context = null;
			}

			if (manualCheckCommit != null && manualCheckCommit.state == 2) {
				manualCheckCommit.state = 3;

				CommonProgressDialog2 progressDialog = (CommonProgressDialog2) dialogs.get("CN_APP_UPDATE_CHECK");
				if (progressDialog != null) {
					progressDialog.dismiss();
					dialogs.remove("CN_APP_UPDATE_CHECK");
				}

				boolean hasNewUpdate = evaluateUpdate(manualCheckCommit);

				if (hasNewUpdate) {
					if (callback != null) {
						callback.onUpdateAvailable();
					}
				}else if (callback != null) {
					callback.onNoUpdate();
				}

				manualCheckCommit = null;

				context = null;
			}

			return true;
		}
	};

	private CNUpdateFeature() {

		autoCheckPending = false;

		dialogs = new LinkedHashMap();
	}

	/**
	 * Clears old downloads first, then only when commit.result is 1 compares the device's
	 * cnAppVersionCode with 539, for example "540" gives true and "539" gives false. A parse
	 * failure leaves false, and the result is saved with the current time only when context is
	 * set.
	 */
	private boolean evaluateUpdate(ASCommit commit) {
		clearDownloadfolder();

		boolean hasNewUpdate = false;

		if (commit.result == 1) {
			try {
				int server_version_code = Integer.parseInt(AiHomeEngine.getInstance().currentDevice.cnAppVersionCode);
				Log.d("k99", "Server code : " + server_version_code);
				Log.d("k99", "App code : " + 539);

				// 539 is the version code of this app build
				if (server_version_code > 539)
					hasNewUpdate = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("AiHome", "Get CN version exception");
			}
		}

		if (context != null) {
			saveUpdateCheck(context, System.currentTimeMillis(), hasNewUpdate);
		}

		return hasNewUpdate;
	}

	public static void saveUpdateCheck(Context context, long timestamp, boolean hasUpdate) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		Log.d("k99", "saveCNUpdateTimestamp");
		Log.d("k99", "UPDATE_CHECK_TIMESTAMP : " + timestamp);
		Log.d("k99", "HAS_NEW_UPDATE : " + hasUpdate);

		editor.putLong("CN_APP_UPDATE_CHECK_TIMESTAMP", timestamp);
		editor.putBoolean("CN_APP_HAS_NEW_UPDATE", hasUpdate);
		// apply writes in the background, so a read right after may still see the earlier values.
		editor.apply();
	}

	public static boolean hasNewUpdate(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean hasNewUpdate = preferences.getBoolean("CN_APP_HAS_NEW_UPDATE", false);
		return hasNewUpdate;
	}

	public static long getLastCheckTimestamp(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// 0 means no check has been saved yet, which getUpdateCheckState treats as due.
		long lastCheckTimestamp = preferences.getLong("CN_APP_UPDATE_CHECK_TIMESTAMP", 0);
		return lastCheckTimestamp;
	}

	public static CNUpdateFeature getInstance() {
		if (instance == null) {
			synchronized (CNUpdateFeature.class) {
				if (instance == null) {
					instance = new CNUpdateFeature();
				}
			}
		}
		return instance;
	}

	// Returns 0 when no check is needed, 1 for a routine check, 2 when a known update should be re-checked.
	public int getUpdateCheckState(Context context) {
		int requestCheckLevel = 0;

		boolean hasNewUpdate = hasNewUpdate(context);
		long lastCheckTimestamp = getLastCheckTimestamp(context);
		long currentTimestamp = System.currentTimeMillis();

		Log.d("AiHome", "preCheck");
		Log.d("AiHome", "CN Update wizard - hasNewVersion : " + hasNewUpdate);
		Log.d("AiHome", "CN Update wizard - checkTimeStamp : " + lastCheckTimestamp);

		// A known update is rechecked after more than 3 hours, for example 4 hours is 14,400,000
		// ms, which is greater than 10,800,000, so level 2. With no known update, a check is due
		// if none was ever saved or the last is more than 24 hours old.
		if (hasNewUpdate) {
			// 3 hours
			if (currentTimestamp - lastCheckTimestamp > 10800000L) {
				autoCheckPending = true;
				requestCheckLevel = 2;
			}
		}else if (lastCheckTimestamp == 0) {
			requestCheckLevel = 1;
		}else if (currentTimestamp - lastCheckTimestamp > 86400000L) {
			// 24 hours
			requestCheckLevel = 1;
		}

		return requestCheckLevel;
	}

	public void setCallback(CNUpdateFeatureCallback callback) {
		this.callback = callback;
	}

	public void registerCallback() {
		AiHomeEngine.getInstance().addCallback(engineCallback);
	}

	public void showErrorDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.fail_to_get_data_plz_check_network);
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	public void startAutoUpdateCheck(Context context) {
		Log.d("AiHome", "CN Update wizard - startAutoUpdateCheck");
		this.context = context;

		// Shows no dialog, and the second argument is the negation of the engine's getBetaApp.
		autoCheckCommit = AiHomeEngine.getInstance().currentDevice.checkAppUpdate("routerCN", !AiHomeEngine.getInstance().getBetaApp);
	}

	public void startManualUpdateCheck(Context context) {
		Log.d("AiHome", "CN Update wizard - startManualUpdateCheck");
		this.context = context;

		// The context must be a FragmentActivity; the dialog stored here is closed by updateUI
		// once the commit finishes.
		FragmentActivity activity = (FragmentActivity) context;
		String message = context.getString(R.string.cn_update_check_update);

		dialogs.put("CN_APP_UPDATE_CHECK", DialogManager.showProgressDialog(activity, message));

		manualCheckCommit = AiHomeEngine.getInstance().currentDevice.checkAppUpdate("routerCN", !AiHomeEngine.getInstance().getBetaApp);
	}

	// Removes previously downloaded update packages.
	private void clearDownloadfolder(){

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String savePath = dir.getPath();
		File file = new File(savePath);

		if (file.exists()) {

			File[] temp = file.listFiles();

			if (temp != null) {
				for (File f : temp) {
					// Only files whose names start with the fixed prefix are deleted; listFiles
					// returns null when the folder cannot be read, and a failed delete is just
					// logged as false.
					if (f.getName().startsWith("ASUSRouter_")) {
						boolean result = f.delete();
						Log.d("k99", "Delete APK Success!" + result);
					}
				}
			}
		}
	}

	public void clearCallback() {
		// After this call, results are still evaluated and saved but not reported.
		callback = null;
	}

	public void unregisterCallback() {
		AiHomeEngine.getInstance().removeCallback(engineCallback);
	}

	public interface CNUpdateFeatureCallback {

		void onUpdateAvailable();

		void onNoUpdate();
	}
}
