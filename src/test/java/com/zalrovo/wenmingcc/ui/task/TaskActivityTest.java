/*
 * Tests the task screen against the local test server, with jcy01 logged in and the address tree
 * stored under root "0" before each test; tearDown destroys whatever screen a test left open so
 * its work stops. The tests follow the details page loading and the submit path through the
 * three-level address picker to the photo wall. They also cover the title buttons that switch
 * pages, two task screens kept apart, a screen destroyed before its reply arrives, and the cached
 * details used offline.
 */
package com.zalrovo.wenmingcc.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrovo.AppTestSupport;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.ui.address.SelectAddressActivity;
import com.zalrovo.wenmingcc.ui.image.ImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    private final DataController data = DataController.getInstance();
    private ActivityController<TaskActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        data.clearAllData();
        HttpRequest http = HttpRequest.getInstance();
        data.saveUserInfo(http.login("jcy01", "jcy123456").toBlocking().single().getData());
        data.saveAddressToSql("0", http.getAddressList().toBlocking().single().getData());
    }

    @After
    public void tearDown() {
        // controller stays null when a test has already destroyed its own screen, as the test of a
        // left screen does.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private TaskActivity open(int taskId) {
        controller = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("taskId", taskId)).setup();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row with this name on the address level that shows. */
    private static void tapAddress(SelectAddressActivity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Each picked level adds a fragment, so the last one in the list is the level on screen.
        RecyclerView list = fragments.get(fragments.size() - 1).getView().findViewById(R.id.recycler_meetinglist);
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind rows so that their
        // names can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.findViewById(R.id.linear_content).performClick();
                return;
            }
        }
        throw new AssertionError("no address " + name);
    }

    @Test
    public void detailsShowAndSubmitPicksAnAddressThenOpensItsPhotoWall() throws Exception {
        TaskActivity activity = open(2);
        // Details arrive asynchronously, so the test waits for the checkers text before reading
        // the rest.
        AppTestSupport.waitUntil(() -> text(activity, R.id.tv_checker).equals("张明,王芳"));
        assertEquals("李强", text(activity, R.id.tv_creater));
        assertEquals("每月一次", text(activity, R.id.tv_frequency));
        assertEquals("2024-04-01", text(activity, R.id.tv_stoptime));
        assertEquals("结束", text(activity, R.id.tv_status));

        // No area is remembered yet for task 2, so submit opens the address picker for a result.
        activity.findViewById(R.id.btn_submit).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddressActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the very Intent that submit started, so it sees the same
        // extras.
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        tapAddress(select, "石景山区");
        tapAddress(select, "八宝山街道");
        // A community, the third level, is a leaf, so tapping it finishes the picker with its id
        // as the result.
        tapAddress(select, "永乐东社区");
        assertTrue(select.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // The returned area id and the task id are both passed to the photo wall.
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("110107001002", wall.getStringExtra("addressId"));
        assertEquals(2, wall.getIntExtra("taskId", 0));

        // the address is remembered for the task: submit goes straight to its photo wall
        activity.findViewById(R.id.btn_submit).performClick();
        wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("110107001002", wall.getStringExtra("addressId"));
    }

    @Test
    public void titleHighlightFollowsTheShownPage() throws Exception {
        TaskActivity activity = open(1);
        int[] titles = {R.id.btn_casesort, R.id.btn_caselist, R.id.btn_taskdetail};
        // casesort shows page 1, caselist page 2 and taskdetail page 0; only the current button is
        // white, and the others are 80% white.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < titles.length; i++) {
            activity.findViewById(titles[i]).performClick();
            assertEquals(pages[i], ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
            for (int title : titles) {
                int color = title == titles[i] ? R.color.white : R.color.alpha_80_white;
                assertEquals(activity.getResources().getColor(color), ((Button) activity.findViewById(title)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void aSecondTaskScreenGetsItsOwnPagesAndALeftScreenDropsItsRequest() throws Exception {
        TaskActivity first = open(1);
        AppTestSupport.waitUntil(() -> text(first, R.id.tv_frequency).equals("每周一次"));
        // The first screen is only paused and stopped, so it still holds its own pages while the
        // second loads task 2.
        ActivityController<TaskActivity> firstController = controller.pause().stop();
        TaskActivity second = open(2);
        AppTestSupport.waitUntil(() -> text(second, R.id.tv_frequency).equals("每月一次"));
        assertEquals("每周一次", text(first, R.id.tv_frequency));
        firstController.destroy();
        controller.pause().stop().destroy();

        // a screen left while its details are still on the way gets no answer once gone
        Throwable[] crash = new Throwable[1];
        // Main-looper callbacks run on the test thread, so an exception from a late answer would
        // reach this handler.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try (ServerSocket silent = new ServerSocket(0)) {
            // While the silent socket is open the details request hangs. The screen is destroyed
            // in that time, and once the socket closes the request fails after the screen is gone.
            System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            open(1);
            controller.pause().stop().destroy();
            controller = null;
        }
        // Waiting and then idling lets any late callback run before the check that none crashed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void offlineDetailsComeFromTheCachedTask() throws Exception {
        // The task list is fetched and cached before going offline, so task 1's details can come
        // from it.
        data.updateUserTask(HttpRequest.getInstance().getTaskList().toBlocking().single().getData());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        TaskActivity activity = open(1);
        AppTestSupport.waitUntil(() -> "网络不可用,读取本地缓存任务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("李强", text(activity, R.id.tv_creater));
        assertEquals("每周一次", text(activity, R.id.tv_frequency));
        assertEquals("执行中", text(activity, R.id.tv_status));
    }
}
