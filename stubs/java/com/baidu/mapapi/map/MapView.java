/*
 * Stand-in for the Baidu map SDK's MapView: a plain View (inflatable from XML) holding a BaiduMap that keeps
 * the map's state (overlays, my-location data, map status). There are no tiles: while resumed it draws the
 * markers' icons and the my-location dot around the status target at the status zoom (256 px per world at zoom 0).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
        paint.setColor(0xFF2E7CF6);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!resumed) return;
        MapStatus s = map.getMapStatus();
        double pxPerDegree = 256 * Math.pow(2, s.zoom) / 360 * getResources().getDisplayMetrics().density;
        double latStretch = 1 / Math.cos(Math.toRadians(s.target.latitude));
        List<Overlay> overlays = map.getOverlays();
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.getZIndex() - b.getZIndex();
            }
        });
        for (Overlay o : overlays) {
            Marker m = (Marker) o;
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().load(getResources());
            if (icon == null) continue;
            float x = getWidth() / 2f + (float) ((m.getPosition().longitude - s.target.longitude) * pxPerDegree);
            float y = getHeight() / 2f - (float) ((m.getPosition().latitude - s.target.latitude) * pxPerDegree * latStretch);
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
        }
        MyLocationData d = map.getMyLocationData();
        if (map.isMyLocationEnabled() && d != null) {
            float x = getWidth() / 2f + (float) ((d.longitude - s.target.longitude) * pxPerDegree);
            float y = getHeight() / 2f - (float) ((d.latitude - s.target.latitude) * pxPerDegree * latStretch);
            canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
