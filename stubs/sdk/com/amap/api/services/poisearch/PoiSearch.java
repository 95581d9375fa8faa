// Stand-in for the search SDK's PoiSearch (a vendor web service): keyword search over the POI data file,
// one page at a time, answering on the main thread with 1000, the success code.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /** A keyword, a category (not used here) and a city name ("" for anywhere); pages count from 1. */
    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** The places whose name or address holds the keyword, in file order, the query's page of them. */
    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ArrayList<PoiItem> found = new ArrayList<>();
            for (PoiItem place : PoiData.all()) {
                boolean named = place.getTitle().contains(query.keyword) || place.getSnippet().contains(query.keyword);
                boolean inCity = query.city == null || query.city.isEmpty() || query.city.equals(place.getCityName());
                if (named && inCity) {
                    found.add(place);
                }
            }
            int from = Math.min(found.size(), Math.max(0, query.pageNum - 1) * query.pageSize);
            int to = Math.min(found.size(), from + query.pageSize);
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(new ArrayList<>(found.subList(from, to))), 1000);
            }
        });
    }
}
