// Stand-in for the search SDK's RegeocodeAddress: the province, city and nearby places of a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String province;
    private final String city;
    private final List<PoiItem> pois;

    RegeocodeAddress(String province, String city, List<PoiItem> pois) {
        this.province = province;
        this.city = city;
        this.pois = pois;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
