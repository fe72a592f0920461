/*
 * Once the icon dialog reports completion, shows the target device's bitmap in the router detail
 * fragment's device icon view.
 */
package com.teltario.aihome.device;

import android.widget.ImageView;

import com.teltario.aihome.dialogBottomSheet.RouterIconDialog;
import com.valvibex.aiwizardlibrary.R;

class RouterIconRefreshCallback implements RouterIconDialog.Callback {
    final RouterDetailAiMesh2Fragment fragment;

    RouterIconRefreshCallback(RouterDetailAiMesh2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        // Requires the fragment's view to still exist when the dialog completes.
        ImageView asIcon = fragment.getView().findViewById(R.id.device_icon);
        // A null bitmap leaves the current image unchanged.
        if(fragment.getTargetDevice().iconBitmap != null)
        {
            asIcon.setImageBitmap(fragment.getTargetDevice().iconBitmap);
        }
    }
}
