/*
 * Wraps the Play in-app update client for the UI. It exposes LiveData for an available update, for
 * an Insight-card update and for a finished download, and stores in private preferences the
 * version codes the user dismissed. The Play Services check runs once, at construction.
 * checkForUpdate returns early without Play Services and otherwise only logs, so within this class
 * updateInfo and insightUpdateInfo are only ever changed by resetData. Callers pair
 * registerListener with unregisterListener, so the install listener feeds downloadedState only
 * while it is registered.
 */
package com.teltario.aihome.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.R;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.ncard.NotificationCardStyle;
import com.teltario.aihome.ncard.NotificationInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

public class InAppUpdateViewModel extends AndroidViewModel {

    private static final String TAG = "AiHome";
    private final AppUpdateManager appUpdateManager;
    private final SharedPreferences prefs;
    private final MutableLiveData<AppUpdateInfo> updateInfo = new MutableLiveData<>();
    private final MutableLiveData<Boolean> downloadedState = new MutableLiveData<>();
    private final MutableLiveData<AppUpdateInfo> insightUpdateInfo = new MutableLiveData<>();
    private final boolean playServicesAvailable;

    /**
     * Held in a field so that registerListener and unregisterListener pass the same instance; a
     * method reference written at each call would be a new object that the unregister would not
     * match.
     */
    private InstallStateUpdatedListener installStateListener = this::onInstallStateChanged;

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(getApplication());
        // Any status other than SUCCESS, such as services missing, outdated or disabled, counts as
        // unavailable.
        return result == ConnectionResult.SUCCESS;
    }

    private void onInstallStateChanged(InstallState state) {
        // Only DOWNLOADING and DOWNLOADED are handled: progress is logged but not published, and
        // any other status is ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytesToDownload = state.totalBytesToDownload();
            Log.d(TAG, "InAppUpdateViewModel: bytesDownloaded = " + bytesDownloaded);
            Log.d(TAG, "InAppUpdateViewModel: totalBytesToDownload = " + totalBytesToDownload);
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d(TAG, "InAppUpdateViewModel: InstallStatus.DOWNLOADED");
            // postValue can be called from any thread, so observers get the value on the main
            // thread whatever thread delivers the callback; it stays true until resetData clears
            // it.
            downloadedState.postValue(true);
        }
    }

    public InAppUpdateViewModel(@NonNull Application application) {
        super(application);
        appUpdateManager = AppUpdateManagerFactory.create(application);
        prefs = application.getSharedPreferences("InAppUpdatePrefs", Context.MODE_PRIVATE);
        // Evaluated once, so a later change in Play Services state is not seen by this instance.
        playServicesAvailable = isPlayServicesAvailable();
    }

    public void checkForUpdate() {
        Log.i(TAG, "InAppUpdateViewModel: checkForUpdate");
        // Without Play Services the method returns before the flavor log line; in both paths no
        // update query is made here.
        if (!playServicesAvailable) {
            Log.i(TAG, "InAppUpdateViewModel: Google Play Services not available");
            return;
        }
        Log.i(TAG, "InAppUpdateViewModel: CN flavor, skip check google update");
    }

    public AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

    public LiveData<AppUpdateInfo> getInsightUpdateInfo() {
        return insightUpdateInfo;
    }

    public LiveData<Boolean> getDownloadedState() {
        return downloadedState;
    }

    public LiveData<AppUpdateInfo> getUpdateInfo() {
        return updateInfo;
    }

    public void recordCancelledInsightCardUpdate() {
        // Does nothing while insightUpdateInfo is null; otherwise the available version code
        // overwrites any earlier stored one, so only the latest dismissal is remembered.
        if (insightUpdateInfo.getValue() != null) {
            int versionCode = insightUpdateInfo.getValue().availableVersionCode();
            Log.d(TAG, "InAppUpdateViewModel: recordCancelledInsightCardUpdate versionCode = " + versionCode);
            prefs.edit().putInt("InsightCardCancelledVersionCode", versionCode).apply();
        }
    }

    public void recordCancelledUpdate() {
        // Same pattern as the Insight variant but under its own preference key, so the two
        // dismissals are tracked independently.
        if (updateInfo.getValue() != null) {
            int versionCode = updateInfo.getValue().availableVersionCode();
            Log.d(TAG, "InAppUpdateViewModel: recordCancelledUpdate versionCode = " + versionCode);
            prefs.edit().putInt("CancelledVersionCode", versionCode).apply();
        }
    }

    public void registerListener() {
        Log.d(TAG, "InAppUpdateViewModel: registerListener");
        appUpdateManager.registerListener(installStateListener);
    }

    public void showUpdateNotificationCard(Context context) {
        String notificationAction = NotificationAction.inAppUpdate;
        // Skips building the card when the handler already holds one for the inAppUpdate action,
        // so repeated calls don't add a second card; a new card is inserted at the front.
        if (!AppNotificationCardHandler.getInstance().hasNotification(notificationAction)) {
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.action = notificationAction;
            notificationInfo.title = context.getString(R.string.app_notification_title_new_version);
            notificationInfo.style = NotificationCardStyle.defaultStyle;
            notificationInfo.message = context.getString(R.string.app_notification_message_start_update);
            notificationInfo.visible = true;
            notificationInfo.buttonText = context.getString(R.string.inapp_update_update_now);
            notificationInfo.actionable = true;
            notificationInfo.secondaryButtonText = context.getString(R.string.widget_mesh_close);
            notificationInfo.dismissible = false;
            notificationInfo.sticky = true;

            AppNotificationCardHandler.getInstance().insertNotificationFirst(notificationInfo);
        }
    }

    public void unregisterListener() {
        Log.d(TAG, "InAppUpdateViewModel: unregisterListener");
        appUpdateManager.unregisterListener(installStateListener);
    }

    public void resetData() {
        Log.d(TAG, "InAppUpdateViewModel: resetData");
        // setValue must run on the main thread, so resetData must be called from it;
        // downloadedState goes back to null, its initial unset state, rather than false.
        updateInfo.setValue(null);
        downloadedState.setValue(null);
        insightUpdateInfo.setValue(null);
    }
}
