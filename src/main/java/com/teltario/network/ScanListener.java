package com.teltario.network;

/**
 * This interface worked to define the behavior of scanning status change.
 */
public class ScanListener {

    /**
     * Interface definition for a callback to be invoked when scanning status change.
     */
    public interface OnScanListener {

        /**
         * Called when the scanning status changes.
         *
         * @param msg The scan status message send from scanner class.
         * @param input The text sent along with the status.
         */
        void onScanStatus(int msg, String input);

        /**
         * Called when scanning is finished.
         *
         * @param obj The scan information send from scanner class.
         */
        void onScanResult(Object obj);
    }
}
