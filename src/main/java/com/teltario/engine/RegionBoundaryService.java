/*
 * Loads polygon boundaries from GeoJSON text and tests whether a latitude/longitude point lies
 * inside any of them. Text comes either straight from a caller or from an app asset read into a
 * string. Parsing fills the shared polygons array and sets geoJsonLoaded, and isInRegion answers
 * false until a load has succeeded. Each polygon is tested by even-odd ray casting, with
 * coordinates stored as [lng, lat] pairs.
 */
package com.teltario.engine;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionBoundaryService {

    private double[][][] polygons;
    private boolean geoJsonLoaded = false;

    /**
     * Counts the edges that a ray cast toward +x from the point crosses, wrapping the last vertex
     * back to the first; an odd count means inside. For the square (0,0),(10,0),(10,10),(0,10) and
     * the point (5,5), only the edge at x=10 lies to the right, so the count is 1 and the point is
     * inside.
     */
    private boolean isPointInPolygon(double lng, double lat, double[][] polygon) {
        int crossings = 0;
        for (int i = 0; i < polygon.length; i++) {
            double[] a = polygon[i];
            double[] b = polygon[(i + 1) % polygon.length];
            if (isRayCrossing(lng, lat, a[0], a[1], b[0], b[1])) {
                crossings++;
            }
        }
        return (crossings % 2 == 1);
    }

    private boolean isRayCrossing(double x, double y, double x1, double y1, double x2, double y2) {
        // Horizontal edges are skipped, which also keeps the division below away from a zero
        // denominator.
        if (y1 == y2) return false;
        if (y < Math.min(y1, y2) || y > Math.max(y1, y2)) return false;
        // Interpolates the edge's x at height y, and only crossings strictly to the right of the
        // point count.
        double xIntersection = (y - y1) * (x2 - x1) / (y2 - y1 + 1e-10) + x1;
        return xIntersection > x;
    }

    private String readAssetFile(Context context, String fileName) {
        Log.i("AiHome", "RegionBoundaryService: Reading asset file: " + fileName);
        try {
            InputStream input = context.getAssets().open(fileName);
            // Sizes the buffer from available() and reads it with a single read call; any failure
            // returns "", which then fails JSON parsing and leaves the service unloaded.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("AiHome", "RegionBoundaryService: Error reading asset file: " + fileName, e);
            return "";
        }
    }

    // Check if a GPS point is inside the region
    public boolean isInRegion(double latitude, double longitude) {
        if (!geoJsonLoaded || polygons == null) {
            Log.d("AiHome", "RegionBoundaryService: isInRegion - GeoJSON not loaded or invalid!");
            return false;
        }
        for (double[][] polygon : polygons) {
            // Longitude is passed first to match the [lng, lat] order of the stored pairs.
            if (isPointInPolygon(longitude, latitude, polygon)) {
                return true;
            }
        }
        return false;
    }

    // Load GeoJSON from Assets
    public void loadGeoJsonFromAsset(Context context, String fileName) {
        String jsonContent = readAssetFile(context, fileName);  // Read GeoJSON content
        loadGeoJson(jsonContent); // Call loadGeoJson with the content
    }

    public void loadGeoJson(String jsonContent) {
        Log.i("AiHome", "RegionBoundaryService: Loading GeoJSON data...");
        try {
            JSONObject json = new JSONObject(jsonContent);
            JSONArray features = json.getJSONArray("features");
            // Only the first feature's geometry is used.
            JSONObject geometry = features.getJSONObject(0).getJSONObject("geometry");
            JSONArray coordinates = geometry.getJSONArray("coordinates");

            // Expects a multi-polygon shape (a list of polygons, each a list of rings). The array
            // is replaced before parsing completes, so a failure part-way leaves it partly filled,
            // but geoJsonLoaded is then false and isInRegion ignores it.
            polygons = new double[coordinates.length()][][];

            for (int i = 0; i < coordinates.length(); i++) {
                // Takes only ring 0 of each polygon, its outer boundary, so any inner rings are
                // ignored.
                JSONArray ring = coordinates.getJSONArray(i).getJSONArray(0);
                double[][] polygon = new double[ring.length()][2];
                for (int j = 0; j < ring.length(); j++) {
                    JSONArray point = ring.getJSONArray(j);
                    polygon[j][0] = point.getDouble(0);
                    polygon[j][1] = point.getDouble(1);
                }
                polygons[i] = polygon;
            }

            geoJsonLoaded = true;
        } catch (Exception e) {
            Log.d("AiHome", "RegionBoundaryService: Error loading GeoJSON: ", e);
            geoJsonLoaded = false;
        }
    }
}
