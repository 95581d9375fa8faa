// Stand-in for the map SDK's MapView (the renderer needs native libraries): a plain view holding one AMap.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public AMap getMap() {
        return map;
    }

    // Nothing is rendered, so create, resume, pause and state saving have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** A destroyed map lets go of its location source. */
    public void onDestroy() {
        map.stopLocationSource();
    }
}
