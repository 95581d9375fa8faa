// Stand-in for the search SDK's web services (part of it): the places the geocode and POI search stand-ins
// answer from (pois.json beside these services on the class path), and the distance they measure with.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PoiData {
    private static final String FILE = "/com/amap/api/services/pois.json";
    private static final double EARTH_RADIUS_M = 6371000;
    /** Farther than this from every known place, a point has no address. */
    private static final double AREA_RADIUS_M = 50000;

    private PoiData() {
    }

    /** Every place in the data file, each a fresh item with its province and city names. */
    public static List<PoiItem> all() {
        try (InputStream in = PoiData.class.getResourceAsStream(FILE)) {
            if (in == null) {
                throw new IOException("not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray places = new JSONArray(bytes.toString("UTF-8"));
            List<PoiItem> items = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                PoiItem item = new PoiItem(new LatLonPoint(place.getDouble("lat"), place.getDouble("lng")),
                        place.getString("name"), place.getString("address"));
                item.setProvinceName(place.getString("province"));
                item.setCityName(place.getString("city"));
                item.setAdCode(place.getString("adcode"));
                items.add(item);
            }
            return items;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    /** The place nearest the point, or null when none is within AREA_RADIUS_M. */
    public static PoiItem nearest(LatLonPoint point) {
        PoiItem nearest = null;
        for (PoiItem place : all()) {
            if (nearest == null || metres(point, place.getLatLonPoint()) < metres(point, nearest.getLatLonPoint())) {
                nearest = place;
            }
        }
        return nearest != null && metres(point, nearest.getLatLonPoint()) <= AREA_RADIUS_M ? nearest : null;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double metres(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }
}
