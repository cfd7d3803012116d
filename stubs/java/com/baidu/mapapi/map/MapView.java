/*
 * Stand-in for the Baidu map SDK's MapView: a plain View (inflatable from XML) holding a BaiduMap that keeps
 * the map's state (overlays, my-location data, map status). It draws no map, only its background; so there is
 * no rendering to resume or pause.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // no rendering to resume
    }

    public void onPause() {
        // no rendering to pause
    }

    public void onDestroy() {
        map.clear();
    }
}
