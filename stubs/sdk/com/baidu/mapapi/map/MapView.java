// Stand-in for the Baidu map SDK's MapView: a view holding one blank child view (the surface the
// real map draws on) and its BaiduMap. Touches that reach it drag the map's draggable markers
// (see BaiduMap); onDestroy drops the markers and the listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        map.setOnMarkerDragListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouch(event, getWidth(), getHeight());
    }
}
