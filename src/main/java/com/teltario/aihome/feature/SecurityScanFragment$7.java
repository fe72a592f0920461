/*
 * Each click shows the owner fragment's AI protection group if it is hidden and hides it if it is
 * visible, reading the group through the fragment's static accessor and setting expandIcon to the
 * drawable matching the new state.
 */
package com.teltario.aihome.feature;

import android.view.View;
import android.widget.ImageView;

class SecurityScanFragment$7 implements View.OnClickListener {
    ImageView expandIcon;
    SecurityScanFragment owner;

    @Override
    public void onClick(View view) {
        if (SecurityScanFragment.getAiProtectionGroup(owner).getVisibility() == View.VISIBLE) {
            SecurityScanFragment.getAiProtectionGroup(owner).setVisibility(View.GONE);
            expandIcon.setImageResource(2131232234);
        } else {
            SecurityScanFragment.getAiProtectionGroup(owner).setVisibility(View.VISIBLE);
            expandIcon.setImageResource(2131232235);
        }
    }
}
