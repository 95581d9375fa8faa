// Stand-in for the map SDK's Marker: a marker kept by AMap, with the object the app attaches to it.
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private Object object;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
