// Stand-in for the map SDK's MyLocationStyle: how the my-location point is drawn.
package com.amap.api.maps.model;

/**
 * The values are stored but never read, whereas the SDK draws the my-location point from them.
 */
public final class MyLocationStyle {
    private BitmapDescriptor myLocationIcon;
    private float strokeWidth;
    private int radiusFillColor;
    private boolean showMyLocation = true;
    private int myLocationType;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }
}
