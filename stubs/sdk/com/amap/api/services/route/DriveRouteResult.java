// Stand-in for the search SDK's DriveRouteResult: drive routes are never asked for, so it stays empty.
package com.amap.api.services.route;

public class DriveRouteResult {
    private DriveRouteResult() {
    }
}
