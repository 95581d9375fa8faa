// Stand-in for the map SDK's CameraUpdateFactory: makes the camera updates AMap.moveCamera applies.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null, null);
    }

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null, null);
    }

    /**
     * The zoom is kept unclamped here, while the SDK's map bounds zoom to its level range.
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, null);
    }

    public static CameraUpdate changeTilt(float tilt) {
        return new CameraUpdate(null, null, tilt);
    }
}
