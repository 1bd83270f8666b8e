/*
 * Drives the report form and the map screen it opens for choosing a location, each test starting
 * logged in against a fresh stub server. The form is opened with photos of task 1 at LUGU, as the
 * photo page opens it. Tests cover adding a photo and a norm and submitting, refusing a report
 * without a norm or without a location, re-editing, and dragging or fixing the map marker. Child
 * activities are built from the intents the form starts, and their result intents are handed back
 * through receiveResult.
 */
package com.zalrovo.shijingshan.ui.casedetail;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.baidumap.GPSUtil;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.Case;
import com.zalrovo.shijingshan.ui.BaiduMapActivity;
import com.zalrovo.shijingshan.ui.image.ImageActivity;
import com.zalrovo.shijingshan.ui.norm.SelectNormActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static com.zalrovo.shijingshan.ui.CaseFlowSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The report form and the map screen it opens to set the location. */
@RunWith(RobolectricTestRunner.class)
public class CaseEditActivityTest {

    /**
     * Every test needs the logged-in user and the synced address and norm trees.
     */
    @Before
    public void setUp() throws Exception {
        loggedIn();
    }

    /** The report form as the task's photo page opens it. */
    private static CaseEditActivity openForm(String... photos) {
        // The form reads the photo paths, the address id and the task id from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseEditActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(photos)))
                .putExtra("addressId", LUGU).putExtra("taskId", 1);
        return Robolectric.buildActivity(CaseEditActivity.class, intent).setup().get();
    }

    @Test
    public void prefilledReportWithAddedPhotoAndChosenNormIsUploadedAndSubmitted() throws Exception {
        // The second photo is a minute later and a little north-east, so any field that follows
        // the latest photo shows a visible change.
        String first = photo(LUGU, "116.2412", "39.8936", "2024-05-06 07:08:09");
        String second = photo(LUGU, "116.2413", "39.8937", "2024-05-06 07:09:09");
        CaseEditActivity form = openForm(first);
        assertEquals("石景山区-八宝山街道-鲁谷社区", text(form, R.id.tv_address));
        // With only the first photo, the check time is that photo's EXIF time.
        assertEquals("2024-05-06 07:08:09", text(form, R.id.tv_checktime));
        // The location text is filled asynchronously after the form opens, so it is awaited before
        // anything else.
        AppTestSupport.waitUntil(() -> text(form, R.id.tv_location).equals(PLACE));

        GridView photos = form.findViewById(R.id.gridview);
        // Child 0 is the one photo, so child 1 is the cell that opens the photo wall for more
        // photos.
        photos.getChildAt(1).performClick();
        Intent addPhoto = shadowOf(form).getNextStartedActivityForResult().intent;
        ImageActivity wall = Robolectric.buildActivity(ImageActivity.class, addPhoto).setup().get();
        ((GridView) wall.findViewById(R.id.gridview)).getChildAt(1).performClick();
        wall.findViewById(R.id.btn_submit).performClick();
        // The wall's result intent is passed back by hand, because the shadow does not deliver it
        // between separately built activities.
        shadowOf(form).receiveResult(addPhoto, Activity.RESULT_OK, shadowOf(wall).getResultIntent());
        // Three entries: the two photos plus the add cell.
        assertEquals(3, photos.getAdapter().getCount());
        // Check time and marker now follow the second, later photo, at 39.8937, 116.2413.
        assertEquals("2024-05-06 07:09:09", text(form, R.id.tv_checktime));
        assertArrayEquals(GPSUtil.gcj02_To_Bd09(39.8937, 116.2413), at(marker(form, R.id.baiduMapView)), 1e-9);

        form.findViewById(R.id.tv_norm).performClick();
        Intent chooseNorm = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectNormActivity select = Robolectric.buildActivity(SelectNormActivity.class, chooseNorm).setup().get();
        // Each tap goes one level down the norm tree, and the leaf tap sets the screen's result.
        tapNorm(select, "公共环境");
        tapNorm(select, "环境卫生");
        tapNorm(select, "路面无积存垃圾");
        shadowOf(form).receiveResult(chooseNorm, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("公共环境 - 环境卫生 - 路面无积存垃圾 ", text(form.findViewById(R.id.linear_norm_content), R.id.tv_norm));

        ((EditText) form.findViewById(R.id.et_describe)).setText("路面有垃圾");
        form.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(form::isFinishing);
        assertEquals("案件提交成功", ShadowToast.getTextOfLatestToast());

        Case reported = HttpRequest.getInstance().getCaseListByTaskId(1).toBlocking().single().getData().get(0);
        DataController data = DataController.getInstance();
        // Sets are compared because the order of the uploaded image ids is not asserted; both
        // photos must have been uploaded and linked.
        assertEquals(new HashSet<>(Arrays.asList(data.getImgDataByPath(first).getImageId(),
                data.getImgDataByPath(second).getImageId())), new HashSet<>(reported.getImages()));
        assertArrayEquals(new String[][]{{"1", "101", "10101"}}, reported.getStandard_ids());
        // Area ids run from district to community, ending with LUGU.
        assertEquals(Arrays.asList("110107", "110107001", LUGU), reported.getArea_ids());
        assertEquals(PLACE, reported.getAddress());
        assertEquals("路面有垃圾", reported.getDescribe());
        // The reported point is the second photo's, lng first.
        assertEquals(Arrays.asList(116.2413, 39.8937), reported.getLnglat());
    }

    @Test
    public void reportWithoutNormIsRefused() throws Exception {
        CaseEditActivity form = openForm(photo(LUGU, "116.2412", "39.8936", "2024-05-06 07:08:09"));
        AppTestSupport.waitUntil(() -> text(form, R.id.tv_location).equals(PLACE));

        form.findViewById(R.id.btn_submit).performClick();
        // The refusal toast may come after work posted to the looper, so it is awaited.
        AppTestSupport.waitUntil(() -> "请选择指标".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing reached the server.
        assertTrue(HttpRequest.getInstance().getCaseListByTaskId(1).toBlocking().single().getData().isEmpty());
    }

    @Test
    public void photoWithoutLocationIsNotUploaded() throws Exception {
        // Null lng and lat leave the photo with a time only, so the form has no location.
        String photo = photo(LUGU, null, null, "2024-05-06 07:08:09");
        CaseEditActivity form = openForm(photo);
        assertEquals("", text(form, R.id.tv_location));

        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先设定案件所在位置", ShadowToast.getTextOfLatestToast());
        // No waiting dialog is left open after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A null image id shows that the photo was never uploaded.
        assertNull(DataController.getInstance().getImgDataByPath(photo).getImageId());
    }

    @Test
    public void reeditedCaseShowsItsPhotoFromTheLocalFile() throws Exception {
        Case reported = serverCase();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CaseEditActivity.class)
                .putExtra("showType", CaseEditActivity.TYPE_REEDIT).putExtra("caseUrl", reported.getUrl())
                .putExtra("case", new Gson().toJson(reported));
        CaseEditActivity form = Robolectric.buildActivity(CaseEditActivity.class, edit).setup().get();
        // The photo recorded locally by serverCase; the re-edit form should show this local path,
        // not a server image.
        String photo = DataController.getInstance().getImgListByAddressId(1, LUGU).get(0).getImagePath();
        assertEquals(photo, ((GridView) form.findViewById(R.id.gridview)).getAdapter().getItem(0));
    }

    /**
     * The event comes from MotionEvent's pool and is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void markerDraggedFromTheReportsPointIsConfirmedIntoTheForm() throws Exception {
        CaseEditActivity form = openForm(photo(LUGU, "116.2412", "39.8936", "2024-05-06 07:08:09"));
        form.findViewById(R.id.iv_location).performClick();
        Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, choose).setup().get();
        assertEquals("选择案件位置", text(map, R.id.tv_title));
        Marker marker = marker(map, R.id.baidumapView);
        // The map screen's own geocoder is primed, so the reverse lookup after the drag gives this
        // line and place.
        geocodes(ReflectionHelpers.getField(map, "geoCoder"), "北京市石景山区鲁谷东街", "鲁谷公园");
        View mapView = map.findViewById(R.id.baidumapView);
        // The drag starts at the view's center and ends 100 px right and 40 px down.
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        touch(mapView, MotionEvent.ACTION_DOWN, x, y);
        touch(mapView, MotionEvent.ACTION_MOVE, x + 50, y);
        touch(mapView, MotionEvent.ACTION_UP, x + 100, y + 40);
        // The reverse geocode result is posted back to the main looper and shows only after
        // idling.
        ShadowLooper.idleMainLooper();
        double[] dropped = at(marker);
        String address = text(map, R.id.tv_address);
        // The shown address is the address line followed by the feature name.
        assertEquals("北京市石景山区鲁谷东街鲁谷公园", address);

        map.findViewById(R.id.relative_next).performClick();
        Intent chosen = shadowOf(map).getResultIntent();
        // The screen returns the dropped marker position converted back with bd09_To_Gcj02.
        assertArrayEquals(GPSUtil.bd09_To_Gcj02(dropped[0], dropped[1]), chosen.getDoubleArrayExtra("location"), 1e-9);
        shadowOf(form).receiveResult(choose, Activity.RESULT_OK, chosen);
        assertEquals(address, text(form, R.id.tv_location));
        // The form redraws the marker from the returned point, so it only matches the dropped
        // position within 1e-5 after the round trip.
        assertArrayEquals(dropped, at(marker(form, R.id.baiduMapView)), 1e-5);
    }

    @Test
    public void withoutAPointTheFirstFixIsTakenAndNothingIsConfirmedBefore() {
        gps();
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class)
                .putExtra("showType", BaiduMapActivity.TYPE_SELECT_LOCATION);
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, choose).setup().get();
        // Before any fix there is no point, so confirming is refused and the screen stays open.
        map.findViewById(R.id.relative_next).performClick();
        assertEquals("请先定义案件位置", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        fix(39.913, 116.197);
        // In select mode the marker placed from the first fix can be dragged.
        assertTrue(marker(map, R.id.baidumapView).isDraggable());
        map.findViewById(R.id.relative_next).performClick();
        // Untouched, the result is the fix itself, compared exactly.
        assertArrayEquals(new double[]{39.913, 116.197}, shadowOf(map).getResultIntent().getDoubleArrayExtra("location"), 0);
    }
}
