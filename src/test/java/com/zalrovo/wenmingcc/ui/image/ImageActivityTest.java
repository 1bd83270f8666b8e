/*
 * Drives the photo wall for one task and area from camera to area switch. The camera Intent is
 * answered by writing a small JPEG to the Uri it asked for. The test then checks that the photo is
 * recorded for the task and area, listed in the grid, and stamped with location, time and an
 * encrypted address in its EXIF tags. Switching area through the address picker must empty the
 * grid and remember the new area for the task.
 */
package com.zalrovo.wenmingcc.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.telsatix.lib.utils.CipherUtil;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.utils.ModifyExif;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.ImageData;
import com.zalrovo.wenmingcc.ui.SignedIn;
import com.zalrovo.wenmingcc.ui.address.SelectAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void photoTakenIsCompressedRecordedAndTaggedThenAreaSwitches() throws Exception {
        SignedIn.start();
        Intent start = new Intent().putExtra("addressId", SignedIn.LUGU).putExtra("taskId", 1);
        // setup() runs create, start and resume, so the title already shows the area named by the
        // addressId extra.
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, start).setup().get();
        assertEquals("鲁谷社区", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The geocode answer and the location reading are set before the first tap so the photo
        // can be tagged; idling the main looper lets queued work run first.
        SignedIn.geocodes("北京市石景山区鲁谷路74号", "鲁谷社区");
        SignedIn.fix(39.9118, 116.2250, 1714950500000L);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btn_submit).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo where the FileProvider's "wenmingcc" external path maps the Uri.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), output.getPath()));
        // No data Intent is needed, because the photo was already written to the EXTRA_OUTPUT Uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        List<ImageData> images = DataController.getInstance().getImgListByAddressId(1, SignedIn.LUGU);
        assertEquals(1, images.size());
        String path = images.get(0).getImagePath();
        assertEquals(path, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getItem(0));
        // The location reading comes back as text, with 116.2250 read as 116.225, and its
        // millisecond time comes back as a date-time eight hours ahead of UTC.
        ExifInterface exif = ModifyExif.getExif(path);
        assertEquals("116.225", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals("39.9118", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("2024-05-06 07:08:20", exif.getAttribute(ExifInterface.TAG_DATETIME));
        // The description tag holds Base64 ciphertext of the geocoded address followed by the area
        // name in full-width brackets.
        assertEquals("北京市石景山区鲁谷路74号（鲁谷社区）",
                CipherUtil.decryptWithBase64(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)));

        activity.findViewById(R.id.relative_next).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddressActivity.class.getName(), pick.getComponent().getClassName());
        // Choosing another area retitles the screen, shows that area's empty grid and stores it as
        // task 1's last area.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("addressId", "110107001002"));
        assertEquals("永乐东社区", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("110107001002", DataController.getInstance().getLastAddressId4TaskId(1));
    }
}
