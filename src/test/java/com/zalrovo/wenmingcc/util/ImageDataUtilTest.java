/*
 * Checks the static image selection: it holds up to 26 distinct paths, re-adding a chosen path
 * succeeds without growing it, a 27th path is refused until one is removed, and clearing empties
 * it.
 */
package com.zalrovo.wenmingcc.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImageDataUtilTest {

    @Test
    public void selectionHoldsAtMost26DistinctImages() {
        // The selection is static, so it is cleared first to drop entries left by other tests.
        ImageDataUtil.clearImages();
        for (int i = 0; i < 26; i++) {
            assertTrue(ImageDataUtil.addImages("/p" + i + ".jpg"));
        }
        assertTrue("an image already chosen still counts as added", ImageDataUtil.addImages("/p0.jpg"));
        assertFalse(ImageDataUtil.addImages("/p26.jpg"));
        assertEquals(26, ImageDataUtil.getSize());
        ImageDataUtil.removeImage("/p0.jpg");
        assertTrue(ImageDataUtil.addImages("/p26.jpg"));
        ImageDataUtil.clearImages();
        assertEquals(0, ImageDataUtil.getSeletedImages().size());
    }
}
