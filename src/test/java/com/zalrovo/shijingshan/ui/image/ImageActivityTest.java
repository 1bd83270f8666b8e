/*
 * Drives the photo wall screen for task 1 at the shared address constant through Robolectric. The
 * shoot helper does the camera round trip that both tests use: it sets a location fix, taps submit
 * and checks that the screen asked for an image capture. It then writes a JPEG into the address
 * directory under the output URI's last path segment and feeds a successful result back so the
 * screen records the photo. The tests then read the stored image row, the grid adapter and the
 * file's EXIF tags, and follow a switch to another address through the address picker.
 */
package com.zalrovo.shijingshan.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.telsatix.lib.utils.CipherUtil;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.ModifyExif;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.ui.address.SelectAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zalrovo.shijingshan.ui.CaseFlowSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    /**
     * Built fresh in openWall before each test.
     */
    private ImageActivity wall;

    /** Task 1's photo wall for 鲁谷社区. */
    @Before
    public void openWall() throws Exception {
        // Login and GPS are prepared before buildActivity because setup() takes the screen through
        // create, start and resume at once, so whatever those steps read must already be in place.
        loggedIn();
        gps();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("addressId", LUGU).putExtra("taskId", 1);
        wall = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    /** Takes a photo after a GPS fix; the camera writes a real JPEG where it was asked to. */
    private String shoot(double lat, double lng) throws Exception {
        fix(lat, lng);
        wall.findViewById(R.id.btn_submit).performClick();
        // getNextStartedActivityForResult removes the request it returns, so each shot consumes
        // one camera intent, and it gives null if the click launched nothing.
        Intent camera = shadowOf(wall).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the file itself because no camera runs, and it uses the URI's last
        // segment as the name so the photo lands where the screen asked for it.
        File photo = new File(dir(LUGU), output.getLastPathSegment());
        writeJpeg(photo);
        // A camera that wrote to EXTRA_OUTPUT returns RESULT_OK with empty data, so the screen
        // must rely on the URI it chose rather than on the result intent.
        shadowOf(wall).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return photo.getPath();
    }

    @Test
    public void photoIsRecordedWithGpsAndTimeThenAreaSwitches() throws Exception {
        assertEquals("鲁谷社区", text(wall, R.id.tv_title));
        // The reverse-geocoding answer is stubbed before the shot, and the description tag later
        // decrypts to PLACE followed by the screen title in full-width parentheses.
        geocodes(null, PLACE, "鲁谷社区");
        String path = shoot(39.8936, 116.2412);

        // The first image row stored for task 1 at this address must point at the exact file the
        // camera wrote.
        assertEquals(path, DataController.getInstance().getImgListByAddressId(1, LUGU).get(0).getImagePath());
        assertEquals(1, ((GridView) wall.findViewById(R.id.gridview)).getAdapter().getCount());
        ExifInterface exif = ModifyExif.getExif(path);
        assertEquals("116.2412", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals("39.8936", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("2024-05-06 07:08:09", exif.getAttribute(ExifInterface.TAG_DATETIME));
        // The description is stored encrypted and Base64-encoded, so it is decoded with CipherUtil
        // before the comparison.
        assertEquals(PLACE + "（鲁谷社区）", CipherUtil.decryptWithBase64(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)));

        // relative_next opens the address picker for a result, and answering with another address
        // id retitles the screen, empties the grid and stores that id as the task's last address.
        wall.findViewById(R.id.relative_next).performClick();
        Intent select = shadowOf(wall).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddressActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(wall).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("addressId", "110107001002"));
        assertEquals("永乐东社区", text(wall, R.id.tv_title));
        assertEquals(0, ((GridView) wall.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("110107001002", DataController.getInstance().getLastAddressId4TaskId(1));
    }

    @Test
    public void photoWithoutUsableFixGetsOnlyTheTime() throws Exception {
        // Coordinates 0,0 give no usable fix here, so the photo gets a DATETIME tag but no GPS
        // tag, and a toast reports the missing location.
        ExifInterface exif = ModifyExif.getExif(shoot(0, 0));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("无法获取您的定位信息及地理位置，请确保设备网络正常", ShadowToast.getTextOfLatestToast());
    }
}
