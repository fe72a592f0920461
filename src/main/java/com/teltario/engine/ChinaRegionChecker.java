/*
 * Answers whether a coordinate lies inside a region loaded from a GeoJSON asset, through one
 * shared service built on the first init call; until init runs, isInChina logs and returns false.
 */
package com.teltario.engine;

import android.content.Context;
import android.util.Log;

public class ChinaRegionChecker
{
    private static RegionBoundaryService boundaryService;
    
    public static boolean isInChina(final double latitude, final double longitude) {
        if (ChinaRegionChecker.boundaryService == null) {
            Log.d("AiHome", "ChinaRegionChecker: Must call init() first!");
            return false;
        }
        return ChinaRegionChecker.boundaryService.isInRegion(latitude, longitude);
    }
    
    public static void init(final Context context) {
        // Later calls keep the first loaded service and ignore their context.
        if (ChinaRegionChecker.boundaryService == null) {
            Log.i("AiHome", "Initializing ChinaRegionChecker with asset: china_no_taiwan.json");
            (ChinaRegionChecker.boundaryService = new RegionBoundaryService()).loadGeoJsonFromAsset(context, "china_no_taiwan.json");
        }
    }
}
