/*
 * Opens BaiduMapActivity in its two modes from the state SignedIn.start seeds, feeding GPS fixes
 * through Robolectric's LocationManager shadow. In show mode, a location extra becomes a fixed,
 * non-draggable marker and the next button is hidden; a later fix turns on the my-location layer.
 * In select mode, next refuses until a fix drops a draggable marker, and then the screen finishes
 * with the point as its result.
 */
package com.zalrovo.wenmingcc.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.utils.baidumap.GPSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {

    private static BaiduMapActivity open(Intent intent) {
        // setup runs create, start and resume, so the layout and the map exist before the tests
        // look up views.
        return Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.baidumapView)).getMap();
    }

    @Test
    public void shownPointAndSelectionFromTheLocationFixComeBack() throws Exception {
        SignedIn.start();
        BaiduMapActivity show = open(new Intent().putExtra("location", new double[]{39.9, 116.2}));
        Marker shown = map(show).getMarkers().get(0);
        assertEquals(39.9, shown.getPosition().latitude, 0);
        assertEquals(116.2, shown.getPosition().longitude, 0);
        assertFalse(shown.isDraggable());
        assertEquals(View.GONE, show.findViewById(R.id.relative_next).getVisibility());
        SignedIn.fix(39.8936, 116.2412, 1714950489000L);
        // The simulated fix is handled through the main looper, so the looper is idled before the
        // map's location data is read.
        ShadowLooper.idleMainLooper();
        // The map's location data is in BD-09, so the expected latitude is the raw fix passed
        // through gcj02_To_Bd09.
        double[] bd = GPSUtil.gcj02_To_Bd09(39.8936, 116.2412);
        assertEquals(bd[0], map(show).getLocationData().latitude, 0);
        assertTrue(map(show).isMyLocationEnabled());

        BaiduMapActivity select = open(new Intent().putExtra("showType", BaiduMapActivity.TYPE_SELECT_LOCATION));
        select.findViewById(R.id.relative_next).performClick();
        // Tapping next with no point chosen only shows a toast and leaves the screen open.
        assertEquals("请先定义问题位置", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        SignedIn.fix(39.9130, 116.1970, 1714950489000L);
        ShadowLooper.idleMainLooper();
        Marker dropped = map(select).getMarkers().get(0);
        assertTrue(dropped.isDraggable());
        // The dropped marker sits at the fix converted to BD-09, but the returned location extra
        // holds the fix's own unconverted values.
        assertArrayEquals(GPSUtil.gcj02_To_Bd09(39.9130, 116.1970),
                new double[]{dropped.getPosition().latitude, dropped.getPosition().longitude}, 0);
        select.findViewById(R.id.relative_next).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertArrayEquals(new double[]{39.9130, 116.1970}, shadowOf(select).getResultIntent().getDoubleArrayExtra("location"), 0);
    }
}
