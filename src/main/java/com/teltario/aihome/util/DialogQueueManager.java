package com.teltario.aihome.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltario.aihome.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows queued builders one at a time. OK moves to the next builder; Cancel drops the rest and
 * runs cancelCallback.
 */
public class DialogQueueManager {
    private final Context context;
    private final Queue<AlertDialog.Builder> builderQueue = new LinkedList<>();
    private boolean isShowing = false;

    private Runnable cancelCallback;
    private Runnable emptyCallback;

    public DialogQueueManager(Context context) {
        this.context = context;
    }

    public void enqueue(AlertDialog.Builder builder) {
        builderQueue.add(builder);
    }

    public void setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setEmptyCallback(Runnable emptyCallback) {
        this.emptyCallback = emptyCallback;
    }

    /**
     * An empty queue runs emptyCallback at once. While a dialog is up, further calls do nothing,
     * and builders enqueued meanwhile are still shown in turn.
     */
    public void startQueue() {
        if (builderQueue.isEmpty()) {
            if (emptyCallback != null) {
                emptyCallback.run();
            }
        } else if (!isShowing) {
            isShowing = true;
            showNextDialog();
        }
    }

    private void showNextDialog() {
        AlertDialog.Builder builder = builderQueue.poll();
        if (builder == null) {
            isShowing = false;
            if (emptyCallback != null) {
                emptyCallback.run();
            }
            return;
        }

        // These calls overwrite any buttons and cancelable flag already set on the builder, so
        // Back cannot skip a dialog and only OK or Cancel advance the queue.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, this::onPositiveClick);
        builder.setNegativeButton(R.string.btn_cancel, this::onNegativeClick);
        builder.show();
    }

    private void onPositiveClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        showNextDialog();
    }

    private void onNegativeClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Cancel ends the queue without running emptyCallback.
        builderQueue.clear();
        isShowing = false;
        if (cancelCallback != null) {
            cancelCallback.run();
        }
    }
}
