// Stand-in for the search SDK's RouteSearch (a vendor web service): a walking route is one straight path,
// its distance by haversine and its duration at walking speed, answered on the main thread with 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;

import java.util.Collections;

public class RouteSearch {
    /** Metres per second, about 5 km/h. */
    static final double WALKING_SPEED = 5000 / 3600.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LatLonPoint from = query.fromAndTo.from;
            LatLonPoint to = query.fromAndTo.to;
            double metres = PoiData.metres(from, to);
            // Unlike the real service, which returns the routed path's own length and time, this
            // duration is the straight-line distance at a fixed speed: 1000 m gives 1000 / 1.3889
            // ≈ 720 seconds.
            WalkPath path = new WalkPath((float) metres, Math.round(metres / WALKING_SPEED));
            if (listener != null) {
                listener.onWalkRouteSearched(new WalkRouteResult(Collections.singletonList(path), from, to), 1000);
            }
        });
    }
}
