// Stand-in for the search SDK's GeocodeResult: forward geocoding is never asked for, so it stays empty.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
