/*
 * Marks a walk on the AMap map with a start marker and an end marker, and moves the camera to show
 * both ends. The constructor turns the two LatLonPoint ends into LatLng values. addToMap creates
 * the markers, and removeFromMap removes whichever exist. zoomToSpan centres and zooms using only
 * the two ends.
 */
package com.evvoria.ilocallife.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.evvoria.ilocallife.R;

/**
 * Draws a walking route on the map as its start and end markers, and frames it.
 */
public class WalkRouteOverlay {
    private final AMap mAMap;
    private final LatLng mStart;
    private final LatLng mTarget;
    private Marker mStartMarker;
    private Marker mEndMarker;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint target) {
        mAMap = aMap;
        mStart = new LatLng(start.getLatitude(), start.getLongitude());
        mTarget = new LatLng(target.getLatitude(), target.getLongitude());
    }

    public void addToMap() {
        mStartMarker = mAMap.addMarker(new MarkerOptions().position(mStart).title("起点")
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_route_start)));
        mEndMarker = mAMap.addMarker(new MarkerOptions().position(mTarget).title("终点")
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_route_end)));
    }

    public void removeFromMap() {
        if (mStartMarker != null) mStartMarker.remove();
        if (mEndMarker != null) mEndMarker.remove();
        // Clearing the fields makes a repeated removeFromMap do nothing.
        mStartMarker = mEndMarker = null;
    }

    /**
     * Centres the camera between both ends and zooms so the whole route fits: each zoom level halves
     * the degrees shown, about 360 at level 1.
     */
    public void zoomToSpan() {
        double span = Math.max(Math.abs(mStart.latitude - mTarget.latitude),
                Math.abs(mStart.longitude - mTarget.longitude));
        // The larger of the latitude and longitude gaps decides the level. E.g. a 0.01° span gives
        // log2(36000) ≈ 15.1, floored to 15, minus 1 gives 14; identical ends give 18.
        float zoom = span <= 0 ? 18 : (float) Math.floor(Math.log(360 / span) / Math.log(2)) - 1;
        // The camera centres on the midpoint, e.g. ends at latitude 30.0 and 30.2 centre on 30.1.
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((mStart.latitude + mTarget.latitude) / 2,
                (mStart.longitude + mTarget.longitude) / 2)));
        // Keeps the level between 3 and 18. E.g. a 180° span gives floor(log2 2) − 1 = 0, which is
        // raised to 3 here.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(Math.max(3, Math.min(18, zoom))));
    }
}
