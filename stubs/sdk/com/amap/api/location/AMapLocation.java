// Stand-in for the location SDK's AMapLocation: an Android Location with an error code (0 = a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    // No address lookup is made here: the address fields are empty.
    public String getAddress() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getPoiName() {
        return "";
    }
}
