// Stand-in for the location SDK's AMapLocation: an Android Location with an error code (0 = a fix), and
// the address of the nearest place in the search stand-in's data, as its reverse geocoder gives it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    /** The nearest known place, or null (no fix, or none near): then the address fields are empty. */
    private final PoiItem place;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
        place = PoiData.nearest(new LatLonPoint(fix.getLatitude(), fix.getLongitude()));
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        place = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return place == null ? "" : place.getSnippet();
    }

    public String getCity() {
        return place == null ? "" : place.getCityName();
    }

    public String getAdCode() {
        return place == null ? "" : place.getAdCode();
    }

    public String getPoiName() {
        return place == null ? "" : place.getTitle();
    }
}
