/*
 * Listens to the network location provider and keeps the latest fix as a JSON string of lat and
 * lng, together with its time. b() starts updates and seeds the fix from the last known location,
 * c() stops them, and d() and e() read what was kept.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** Location from the network provider: the last one known and the time it was taken. */
final class g implements LocationListener {
    private final LocationManager a;
    private String b;
    /**
     * The fix time in milliseconds from Location.getTime; it is 0 until a fix arrives.
     */
    private long c;

    g(Context context) {
        a = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    boolean a() {
        return a.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Starts updates, taking the last known location at once. */
    void b() {
        // A minimum time and distance of zero ask for every update, delivered on the main looper.
        a.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        Location last = a.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
    }

    void c() {
        a.removeUpdates(this);
    }

    String d() {
        return b;
    }

    long e() {
        return c;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            b = new JSONObject().put("lat", location.getLatitude()).put("lng", location.getLongitude()).toString();
            c = location.getTime();
        } catch (JSONException ex) {
            // When building the JSON fails, d() returns null while e() keeps the earlier time.
            b = null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
