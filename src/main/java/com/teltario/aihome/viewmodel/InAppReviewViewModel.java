package com.teltario.aihome.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Holds the review-prompt thresholds and review state kept in the "AppReviewPrefs" file.
 * shouldShowReview starts as false.
 */
public class InAppReviewViewModel extends AndroidViewModel {

    private static final String TAG = "AiHome";
    private final SharedPreferences prefs;
    private final ReviewManager reviewManager;
    private final MutableLiveData<Boolean> shouldShowReview = new MutableLiveData<>(false);
    private int loginCountThreshold;
    private long timeThresholdMillis;
    private int insightLoginCountThreshold;
    private long insightTimeThresholdMillis;
    private int promptChance;


    public InAppReviewViewModel(@NonNull Application application) {
        super(application);
        // MODE_PRIVATE limits the file to this app. DebugMode, NeverAskAgainInsight,
        // LastReviewTimeInsight, LoginCountInsight and InAppReviewEnabled all live in it.
        prefs = application.getSharedPreferences("AppReviewPrefs", Context.MODE_PRIVATE);
        reviewManager = ReviewManagerFactory.create(application);
        // The thresholds are read from the stored DebugMode flag, so prefs must be assigned before
        // this call.
        initializeThresholds();
    }

    /**
     * Initializes the thresholds based on whether the app is in debug mode or not.
     */
    private void initializeThresholds() {
        boolean isDebugMode = isDebugMode();
        Log.i(TAG, "InAppReviewViewModel: initializeThresholds() - isDebugMode: " + isDebugMode);

        // Shorter thresholds in debug mode
        loginCountThreshold = isDebugMode ? 2 : 60;
        // 15_552_000_000 ms is 180 days × 86,400,000 ms per day. The debug value 120_000 ms is 2
        // minutes.
        timeThresholdMillis = isDebugMode ? 120_000 : 15_552_000_000L; //180 days
        insightLoginCountThreshold = isDebugMode ? 2 : 60;
        insightTimeThresholdMillis = isDebugMode ? 120_000 : 15_552_000_000L; //180 days
        promptChance = isDebugMode ? 2 : 100;
    }

    /**
     * Checks if the app is in debug mode.
     *
     * @return true if the app is in debug mode, false otherwise.
     */
    private boolean isDebugMode() {
        return prefs.getBoolean("DebugMode", false);
    }

    /**
     * Skips the app review process in this build flavor.
     *
     * @param activity The activity from which the method is called.
     */
    public void skipAppReview(Activity activity) {
        // This flavor only logs. No review flow is started from the given activity.
        Log.i(TAG, "InAppReviewViewModel: CN flavor, skip app review");
    }

    /**
     * Gets the LiveData object that indicates whether the review prompt should be shown.
     *
     * @return A LiveData object containing a Boolean value indicating whether the review prompt should be shown.
     */
    public MutableLiveData<Boolean> getShouldShowReview() {
        return shouldShowReview;
    }

    /**
     * Handles the user's choice to never be asked again for an app review in Insight.
     * This method updates the SharedPreferences to reflect the user's preference.
     */
    public void onUserChooseNeverAskAgain() {
        // Each key gets its own edit(). apply() updates memory at once and writes to disk later,
        // so the three keys are not saved as one atomic change.
        Log.i(TAG, "InAppReviewViewModel: onUserChooseNeverAskAgain()");

        // Set the preference to never ask again for Insight
        prefs.edit().putBoolean("NeverAskAgainInsight", true).apply();

        // Record the current time as the last review time
        prefs.edit().putLong("LastReviewTimeInsight", System.currentTimeMillis()).apply();

        // Reset the Insight login count to zero
        prefs.edit().putInt("LoginCountInsight", 0).apply();
    }

    /**
     * Sets the debug mode.
     * This method allows enabling or disabling the debug mode and updates the thresholds accordingly.
     * Shorter thresholds are set for debug mode.
     *
     * @param isDebugMode true to enable debug mode, false to disable it.
     */
    public void setDebugMode(boolean isDebugMode) {
        // DebugMode must be saved before initializeThresholds() runs, because that method reads
        // the flag back from prefs. In the reverse order it would load the old thresholds.
        Log.i(TAG, "InAppReviewViewModel: setDebugMode() - " + isDebugMode);

        // Save the debug mode preference
        prefs.edit().putBoolean("DebugMode", isDebugMode).apply();

        // Re-initialize the thresholds to reflect the new debug mode
        initializeThresholds();

        // Reset features when debug mode is turned off
        if (!isDebugMode) {
            // Only turning debug mode off sets InAppReviewEnabled back to true. Turning it on
            // leaves that key as it was.
            Log.i(TAG, "InAppReviewViewModel: setDebugMode() - Resetting feature enabled");
             prefs.edit().putBoolean("InAppReviewEnabled", true).apply();
        }
    }
}
