/*
 * Reacts to each instance ID token refresh by starting RegistrationIntentService with a plain
 * intent carrying no extras.
 */
package com.teltario.aihome.notification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class RouterInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
