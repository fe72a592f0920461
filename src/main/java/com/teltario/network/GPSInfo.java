/*
 * Gathers the location once, in the constructor: the newest last-known fix among the enabled
 * providers and then, if a geocoder exists, the first address for that fix. The getters only read
 * those two fields and fall back to 0 or "" when either is unknown.
 */
package com.teltario.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * The last known location of the device and the address it falls in.
 */
public class GPSInfo {

    private Location location = null;
    private Address address = null;

    public GPSInfo(Context context) {
        LocationManager tManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (tManager == null) {
            return;
        }
        try {
            for (String provider : tManager.getProviders(true)) {
                Location tLocation = tManager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time; when times are equal, the provider met first
                // wins.
                if (tLocation != null && (location == null || tLocation.getTime() > location.getTime())) {
                    location = tLocation;
                }
            }
            if (location != null && Geocoder.isPresent()) {
                // getFromLocation runs synchronously, so the constructor waits for the lookup to
                // finish.
                List<Address> tList = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // A null or empty result leaves address null, so region, city and postal code read
                // as empty strings.
                if (tList != null && !tList.isEmpty()) {
                    address = tList.get(0);
                }
            }
        } catch (Exception ex) {
            // No location permission or no geocoder: nothing is known.
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Zero also comes from a real position on the equator or prime meridian, so callers check
        // canGetLocation to tell the two apart.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public String getRegion() {
        return address != null && address.getAdminArea() != null ? address.getAdminArea() : "";
    }

    public String getCity() {
        return address != null && address.getLocality() != null ? address.getLocality() : "";
    }

    public String getPostalCode() {
        return address != null && address.getPostalCode() != null ? address.getPostalCode() : "";
    }
}
