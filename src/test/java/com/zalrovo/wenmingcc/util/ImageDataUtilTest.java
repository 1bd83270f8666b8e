package com.zalrovo.wenmingcc.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImageDataUtilTest {

    @Test
    public void selectionHoldsAtMost25DistinctImages() {
        ImageDataUtil.clearImages();
        for (int i = 0; i < 25; i++) {
            assertTrue(ImageDataUtil.addImages("/p" + i + ".jpg"));
        }
        assertTrue("an image already chosen still counts as added", ImageDataUtil.addImages("/p0.jpg"));
        assertFalse(ImageDataUtil.addImages("/p25.jpg"));
        assertEquals(25, ImageDataUtil.getSize());
        ImageDataUtil.removeImage("/p0.jpg");
        assertTrue(ImageDataUtil.addImages("/p25.jpg"));
        ImageDataUtil.clearImages();
        assertEquals(0, ImageDataUtil.getSeletedImages().size());
    }
}
