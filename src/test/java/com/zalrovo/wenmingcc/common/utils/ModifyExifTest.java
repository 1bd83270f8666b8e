package com.zalrovo.wenmingcc.common.utils;

import android.media.ExifInterface;

import com.telsatix.lib.base.BaseApplication;
import com.telsatix.lib.utils.CipherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ModifyExifTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tagsWrittenToPhotoReadBackAsTheCaseFormReadsThem() throws Exception {
        File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        ModifyExif.setExif(photo.getPath(), "116.397477", "39.908692", "2024-05-06 07:08:09", "北京市东城区（天安门附近）");

        ExifInterface exif = ModifyExif.getExif(photo.getPath());
        assertEquals("116.397477", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals("39.908692", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("2024-05-06 07:08:09", exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("北京市东城区（天安门附近）",
                CipherUtil.decryptWithBase64(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)));
    }

    @Test
    public void missingPhotoReadsAsNoTags() {
        ExifInterface exif = ModifyExif.getExif(new File(folder.getRoot(), "gone.jpg").getPath());
        assertNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
    }
}
