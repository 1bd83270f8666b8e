/*
 * Runs the case report form, CaseEditActivity, end to end from SignedIn's seeded state. Photos
 * with or without EXIF coordinates are recorded for task 1 at the LUGU area, and the form opens
 * with them. The test then steps through the norm picker, the photo wall and the map picker before
 * submitting. Robolectric does not launch child screens, so answer builds each one from the intent
 * the form started, runs the given steps and feeds the child's result back to the form. Outcomes
 * are checked against the case list the server returns. The last test swaps in a server whose
 * bodies make the submit fail.
 */
package com.zalrovo.wenmingcc.ui.casedetail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.baidu.mapapi.map.MapView;
import com.sun.net.httpserver.HttpServer;
import com.zalrovo.AppTestSupport;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.utils.baidumap.GPSUtil;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.response.Case;
import com.zalrovo.wenmingcc.ui.BaiduMapActivity;
import com.zalrovo.wenmingcc.ui.SignedIn;
import com.zalrovo.wenmingcc.ui.image.ImageActivity;
import com.zalrovo.wenmingcc.ui.norm.SelectNormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaseEditActivityTest {

    private static CaseEditActivity report(String... photos) {
        // The form receives the LUGU area value, task id 1 and the chosen photo paths as extras,
        // matching how SignedIn.photo recorded them.
        Intent intent = new Intent().putExtra("addressId", SignedIn.LUGU).putExtra("taskId", 1)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(photos)));
        return Robolectric.buildActivity(CaseEditActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's text through the window's decor view, reusing CaseScreensTest's
        // helper.
        return CaseScreensTest.text(activity.getWindow().getDecorView(), id);
    }

    private static List<Case> cases() {
        // Blocks on the request, so assertions see what the server stored rather than what the
        // form shows.
        return HttpRequest.getInstance().getCaseListByTaskId(1).toBlocking().single().getData();
    }

    /** Runs the screen the form started for a result through the steps and hands its result back. */
    private static <T extends Activity> T answer(Activity form, Class<T> screen, java.util.function.Consumer<T> steps) {
        // Takes the form's pending start-for-result, and the component check fails at once if the
        // wrong screen was asked for.
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        steps.accept(activity);
        assertTrue(activity.isFinishing());
        // The steps must finish the child. Its result is then delivered with the original started
        // intent so the form can match it to its request.
        shadowOf(form).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    private static void pickRow(Activity activity, int position) {
        // Pending main-looper work runs first so the list has a laid-out holder at the clicked
        // position.
        ShadowLooper.idleMainLooper();
        RecyclerView rows = activity.findViewById(R.id.recycler_meetinglist);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void reportFromPhotoExifWithNormsPhotosAndMapPointIsSubmitted() throws Exception {
        SignedIn.start();
        String first = SignedIn.photo("c.jpg", "116.2412", "39.8936");
        SignedIn.photo("d.jpg", "116.1970", "39.9130");
        CaseEditActivity form = report(first);
        // The check time comes from the photo's EXIF date and the area text from the LUGU chain.
        // The address line is filled in later, so it is polled.
        assertEquals("2024-05-06 07:08:09", text(form, R.id.tv_checktime));
        assertEquals("石景山区-八宝山街道-鲁谷社区", text(form, R.id.tv_address));
        AppTestSupport.waitUntil(() -> text(form, R.id.tv_location).equals("北京市石景山区鲁谷路74号"));

        // Submitting with no norm chosen stops with a toast and sends nothing to the server, so
        // the case list stays empty.
        form.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(() -> "请选择指标".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cases().size());

        form.findViewById(R.id.tv_norm).performClick();
        // Three taps on the first row walk down three levels, and the form's first norm row shows
        // that chain.
        answer(form, SelectNormActivity.class, norms -> {
            pickRow(norms, 0);
            pickRow(norms, 0);
            pickRow(norms, 0);
        });
        assertEquals("公共环境 - 环境卫生 - 路面无积存垃圾 ", CaseScreensTest.text(
                ((ViewGroup) form.findViewById(R.id.linear_norm_content)).getChildAt(0), R.id.tv_norm));

        GridView grid = form.findViewById(R.id.gridview);
        // Cell 1 opens the photo wall, and picking a photo there adds it to the form. The adapter
        // then counts three cells, and the location text switches to the address for d.jpg's
        // coordinates.
        grid.getChildAt(1).performClick();
        answer(form, ImageActivity.class, wall -> {
            ((GridView) wall.findViewById(R.id.gridview)).getChildAt(1).performClick();
            wall.findViewById(R.id.btn_submit).performClick();
        });
        assertEquals(3, grid.getAdapter().getCount());
        AppTestSupport.waitUntil(() -> text(form, R.id.tv_location).equals("北京市石景山区古城大街12号"));

        form.findViewById(R.id.iv_location).performClick();
        BaiduMapActivity map = answer(form, BaiduMapActivity.class, screen -> {
            // The map picker is opened at the newest photo's point converted to BD-09.
            assertArrayEquals(GPSUtil.gcj02_To_Bd09(39.9130, 116.1970), screen.getIntent().getDoubleArrayExtra("location"), 0);
            MapView mapView = screen.findViewById(R.id.baidumapView);
            // A touch that goes down at the map's centre and comes up 100 pixels to the right is
            // dispatched to the map view. Idling runs the work it posts before next is tapped.
            float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 100, y, 0));
            ShadowLooper.idleMainLooper();
            screen.findViewById(R.id.relative_next).performClick();
        });
        // The address the map screen shows for its chosen point becomes the form's location text
        // and later the case's address.
        String dropped = text(map, R.id.tv_address);
        assertEquals(dropped, text(form, R.id.tv_location));

        form.findViewById(R.id.btn_submit).performClick();
        // Submitting completes off the main thread, so the test polls until the form finishes
        // before it reads the server.
        AppTestSupport.waitUntil(form::isFinishing);
        assertEquals("问题提交成功", ShadowToast.getTextOfLatestToast());
        Case reported = cases().get(0);
        assertEquals(dropped, reported.getAddress());
        // Norm ids come back as one level-by-level chain per chosen norm, and area ids come back
        // as the three levels ending at LUGU.
        assertArrayEquals(new String[][]{{"1", "101", "10101"}}, reported.getStandard_ids());
        assertEquals(Arrays.asList("110107", "110107001", SignedIn.LUGU), reported.getArea_ids());
        assertEquals(2, reported.getImages().size());
        assertEquals(1714950489000L, reported.getInspected_at());
        double[] dropPoint = shadowOf(map).getResultIntent().getDoubleArrayExtra("location");
        // The map returns latitude then longitude, while the case stores longitude first, hence
        // the swapped order.
        assertEquals(Arrays.asList(dropPoint[1], dropPoint[0]), reported.getLnglat());
    }

    @Test
    public void photoWithoutLocationAsksForOneAndSendsNothing() throws Exception {
        SignedIn.start();
        // A null longitude writes no EXIF coordinates, so the form opens with an empty location
        // text.
        String photo = SignedIn.photo("e.jpg", null, null);
        CaseEditActivity form = report(photo);
        assertEquals("", text(form, R.id.tv_location));
        form.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        // Without a location the submit only shows a toast. The latest dialog is closed again, and
        // the photo row never gets an upload key.
        assertEquals("请先设定问题所在位置", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(DataController.getInstance().getImgDataByPath(photo).getImageId());
        assertEquals(0, cases().size());
    }

    /** Points the app at a server that answers every call with body, sent with that Content-Encoding. */
    private static void serverAnswers(String body, String encoding) throws IOException {
        // Binding port 0 lets the system choose a free port, and the base URL with that port is
        // written to AppTestSupport.SERVER_PROPERTY.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Encoding", encoding);
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Test
    public void failedUploadOrAddressLookupEndsTheSubmitWithAToast() throws Exception {
        SignedIn.start();
        String photo = SignedIn.photo("f.jpg", "116.2412", "39.8936");
        CaseEditActivity located = report(photo);
        // The address is resolved while the seeded server still answers, so the first submit gets
        // past the location check to the photo upload.
        AppTestSupport.waitUntil(() -> text(located, R.id.tv_location).length() > 0);
        serverAnswers("{}", "gzip"); // cut short of a gzip header: the error carries no message
        located.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));

        // The second form is submitted without waiting for its address, and every call now gets
        // this body, so the submit ends with the address-lookup error toast and its dialog closed.
        serverAnswers("{\"status\":1}", "identity");
        CaseEditActivity unlocated = report(photo);
        unlocated.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(() -> "逆地理编码解析服务器异常，请稍后尝试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
