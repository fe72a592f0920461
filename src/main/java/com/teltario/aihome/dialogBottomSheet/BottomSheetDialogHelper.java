package com.teltario.aihome.dialogBottomSheet;

public class BottomSheetDialogHelper {

    /**
     * Single-method callback to signal that an action has finished.
     */
    public interface ActionCallback {
        void onDone();
    }

}
