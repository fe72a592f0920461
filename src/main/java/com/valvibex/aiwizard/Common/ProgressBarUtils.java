/*
 * Animates a progress bar forward, keeping one animator and the last shown value in static fields
 * shared by all callers; resetProgress must run before a new sequence.
 */
package com.valvibex.aiwizard.Common;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

public class ProgressBarUtils {

    private static ValueAnimator progressAnim;

    private static int dummyProgress;

    public static void resetProgress() {
        dummyProgress = 0;

        if (progressAnim != null) {
            progressAnim.cancel();
            progressAnim = null;
        }
    }

    public static void setProgressBarSmooth(final ProgressBar progressBar, int progressNow) {
        // Values at or below the last shown one are ignored, so progress never moves backwards
        // until resetProgress.
        if (progressNow <= dummyProgress) {
            return;
        }
        if (progressAnim != null && progressAnim.isRunning()) {
            progressAnim.cancel();
        }

        progressAnim = ValueAnimator.ofInt(dummyProgress, progressNow);
        int diff = Math.abs(progressNow - dummyProgress);
        // 100 ms per step: going from 20 to 50 is 30 steps, 3000 ms.
        progressAnim.setDuration(100L * diff);
        progressAnim.addUpdateListener(valueAnimator -> {
            int value = (Integer) valueAnimator.getAnimatedValue();
            dummyProgress = value;
            progressBar.setProgress(dummyProgress);
        });
        if (dummyProgress >= 100) {
            progressAnim.cancel();
        }
        progressAnim.start();
    }
}
