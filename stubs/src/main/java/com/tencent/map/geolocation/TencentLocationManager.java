// Stand-in for the Tencent location SDK (not available): positions come from
// android.location.LocationManager (last known fix, then updates from the GPS and network
// providers on the main looper); admin areas come from android.location.Geocoder
// (province = admin area, city = locality, district = sub-locality). Error 0 on a fix.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
    private static final String TAG = "TencentLocation";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final int REQUEST_LEVEL_ADMIN_AREA = 3;
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> relays = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** The geocoder that names the admin areas of every fix. */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public synchronized int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        final LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (isRegistered(listener, this)) {
                    deliver(request, listener, location);
                }
            }
        };
        List<String> available = locationManager.getAllProviders();
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                if (!available.contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
                relays.put(listener, relay);
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "requestLocationUpdates: " + e);
            removeUpdates(listener);
            return 1;
        }
        if (!relays.containsKey(listener)) {
            return 1;
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(() -> {
                if (isRegistered(listener, relay)) {
                    deliver(request, listener, fix);
                }
            });
        }
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        LocationListener relay = relays.remove(listener);
        if (relay != null) {
            locationManager.removeUpdates(relay);
        }
    }

    private synchronized boolean isRegistered(TencentLocationListener listener, LocationListener relay) {
        return relays.get(listener) == relay;
    }

    private void deliver(TencentLocationRequest request, TencentLocationListener listener, Location location) {
        String province = "";
        String city = "";
        String district = "";
        // Every level from admin area up yields only province, city and district here, while the
        // Tencent SDK's higher levels add details such as nearby points of interest.
        if (request.getRequestLevel() >= REQUEST_LEVEL_ADMIN_AREA) {
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    province = orEmpty(address.getAdminArea());
                    city = orEmpty(address.getLocality());
                    district = orEmpty(address.getSubLocality());
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.d(TAG, "geocoding failed: " + e);
            }
        }
        // Listeners only ever get a fix with error 0, and onStatusUpdate is never called; the
        // Tencent SDK also reports failed fixes with non-zero errors and sends provider status
        // updates.
        listener.onLocationChanged(new Fix(location.getLatitude(), location.getLongitude(), province, city, district), 0, "OK");
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static final class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;
        private final String province;
        private final String city;
        private final String district;

        Fix(double latitude, double longitude, String province, String city, String district) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.province = province;
            this.city = city;
            this.district = district;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getProvince() {
            return province;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }
    }
}
