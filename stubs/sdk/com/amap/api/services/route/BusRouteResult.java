// Stand-in for the search SDK's BusRouteResult: bus routes are never asked for, so it stays empty.
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
