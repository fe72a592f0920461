/*
 * The host's part, not the app's: Play services' availability check (play-services-basement's
 * GooglePlayServicesUtilLight, behind GoogleApiAvailability) as it answers on a phone. The real
 * check also verifies Google's signature on the Play services package, which no package of this
 * host can carry; here it reads the phone's package manager only: the Play services package
 * (Phone.playServices installs it) present and at least the version the app was built against.
 */
package com.teltario.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        try {
            PackageInfo gms = context.getPackageManager().getPackageInfo(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            if (!gms.applicationInfo.enabled) return ConnectionResult.SERVICE_DISABLED;
            return gms.versionCode < minApkVersion ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
