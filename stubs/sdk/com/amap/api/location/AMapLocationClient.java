// Stand-in for the location SDK's AMapLocationClient (it needs the vendor's servers): reports Android's
// last known location (GPS, else network) on the main thread, once or every interval ms.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** The location SDK's code for "no location could be had". */
    static final int ERROR_NO_LOCATION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            // The next round is queued first, so a listener that stops the client also cancels it.
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(lastKnownLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return fix != null ? new AMapLocation(fix)
                    : new AMapLocation(ERROR_NO_LOCATION, "no last known location from GPS or network");
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_LOCATION, "no location permission");
        }
    }
}
