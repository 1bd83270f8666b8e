/*
 * Opens the map screen in location-select mode, feeds it one GPS fix and checks two things. The
 * marker is drawn at the fix converted by GPSUtil.gcj02_To_Bd09, and confirming returns the
 * unconverted fix in the result's "location" extra.
 */
package com.zalrovo.shijingshan.ui;

import android.content.Intent;

import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.baidumap.GPSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zalrovo.shijingshan.ui.CaseFlowSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {

    @Test
    public void selectionFromTheLocationFixIsDrawnInBd09AndReturnedAsTheFix() {
        gps();
        BaiduMapActivity select = Robolectric.buildActivity(BaiduMapActivity.class,
                new Intent().putExtra("showType", BaiduMapActivity.TYPE_SELECT_LOCATION)).setup().get();
        fix(39.9130, 116.1970);
        // A delta of 0 requires the screen to use exactly this conversion on the raw fix.
        assertArrayEquals(GPSUtil.gcj02_To_Bd09(39.9130, 116.1970), at(marker(select, R.id.baidumapView)), 0);
        select.findViewById(R.id.relative_next).performClick();
        // The result carries the fix as received, in lat, lng order, not the converted marker
        // position.
        assertArrayEquals(new double[]{39.9130, 116.1970}, shadowOf(select).getResultIntent().getDoubleArrayExtra("location"), 0);
    }
}
