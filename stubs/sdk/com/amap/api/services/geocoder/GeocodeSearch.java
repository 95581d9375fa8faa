// Stand-in for the search SDK's GeocodeSearch (a vendor web service): reverse geocodes over the POI data
// file, answering on the main thread with 1000, the success code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "amap";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The places within the query's radius, nearest first, and the province and city of the nearest place (PoiData.nearest). */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<PoiItem> places = new ArrayList<>(PoiData.all());
            Collections.sort(places, Comparator.comparingDouble(p -> PoiData.metres(query.point, p.getLatLonPoint())));
            List<PoiItem> pois = new ArrayList<>();
            for (PoiItem place : places) {
                if (PoiData.metres(query.point, place.getLatLonPoint()) <= query.radius) {
                    pois.add(place);
                }
            }
            PoiItem nearest = PoiData.nearest(query.point);
            RegeocodeAddress address = new RegeocodeAddress(nearest != null ? nearest.getProvinceName() : "",
                    nearest != null ? nearest.getCityName() : "", pois);
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
            }
        });
    }
}
