/*
 * Checks that the GCJ-02 to BD-09 conversion moves a point north-east by more than 0.005 degrees
 * on each axis, and that converting back and then forward again each round-trip within 1e-5
 * degrees.
 */
package com.zalrovo.wenmingcc.common.utils.baidumap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GPSUtilTest {

    @Test
    public void conversionsShiftThePointAndInvertEachOther() {
        double[] gcj = {39.908692, 116.397477};
        double[] bd = GPSUtil.gcj02_To_Bd09(gcj[0], gcj[1]);
        assertTrue(bd[0] - gcj[0] > 0.005 && bd[1] - gcj[1] > 0.005);

        double[] back = GPSUtil.bd09_To_Gcj02(bd[0], bd[1]);
        assertEquals(gcj[0], back[0], 1e-5);
        assertEquals(gcj[1], back[1], 1e-5);

        double[] forth = GPSUtil.gcj02_To_Bd09(back[0], back[1]);
        assertEquals(bd[0], forth[0], 1e-5);
        assertEquals(bd[1], forth[1], 1e-5);
    }
}
