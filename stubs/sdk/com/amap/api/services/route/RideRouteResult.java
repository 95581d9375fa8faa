// Stand-in for the search SDK's RideRouteResult: ride routes are never asked for, so it stays empty.
package com.amap.api.services.route;

public class RideRouteResult {
    private RideRouteResult() {
    }
}
