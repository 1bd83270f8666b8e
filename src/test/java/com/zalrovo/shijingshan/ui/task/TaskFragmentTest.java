/*
 * Tests the task screen's details page, its submit flow through the address picker to the photo
 * wall, and its offline fallback, against the local test server. setUp clears stored data, logs in
 * and saves the address tree marked as current, so the picker can list addresses without a sync.
 * Details load asynchronously, so the tests wait on the displayed text. The end of the second test
 * checks that a screen destroyed before its reply arrives raises no uncaught exception on the test
 * thread.
 */
package com.zalrovo.shijingshan.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.ui.address.SelectAddressActivity;
import com.zalrovo.shijingshan.ui.image.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static com.zalrovo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    private final DataController data = DataController.getInstance();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        data.clearAllData();
        data.clearUserInfo();
        HttpRequest http = HttpRequest.getInstance();
        data.saveUserInfo(http.login("jcy01", "jcy123456").toBlocking().single().getData());
        data.saveAddressToSql("0", http.getAddressList().toBlocking().single().getData());
        data.setNoNeedUpdateAddress();
    }

    private static ActivityController<TaskActivity> openTask(int taskId) {
        // setup() runs create, start and resume, so the details request has been sent by the time
        // this returns.
        return Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("taskId", taskId)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first row of the address level shown. */
    private static void tapFirstAddress(SelectAddressActivity select) {
        // Idling first binds the picker's list for the current level before layout, and each tap
        // moves one level down, with the tap on the last level finishing the picker.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.recycler_meetinglist);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_content).performClick();
    }

    @Test
    public void showsDetailsAndSubmitPicksAnAddressOnceThenGoesToThePhotoWall() throws Exception {
        ActivityController<TaskActivity> controller = openTask(1);
        TaskActivity task = controller.get();
        waitUntil(() -> "八宝山街道环境卫生检查".equals(text(task, R.id.tv_describe)));
        assertEquals("李强", text(task, R.id.tv_creater));
        assertEquals("张明", text(task, R.id.tv_checker));
        assertEquals("每周一次", text(task, R.id.tv_frequency));
        assertEquals("执行中", text(task, R.id.tv_status));

        task.findViewById(R.id.btn_submit).performClick();
        // The first submit opens the address picker for a result, because no address has been
        // picked for this task yet.
        ShadowActivity.IntentForResult request = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(SelectAddressActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from the intent the task screen sent, so it receives the same extras
        // it gets in the app.
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, request.intent).setup().get();
        tapFirstAddress(select); // 石景山区
        tapFirstAddress(select); // 八宝山街道
        tapFirstAddress(select); // 鲁谷社区
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Passing the picker's result back makes the task screen open the photo wall with the
        // picked address id and the task id.
        shadowOf(task).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        Intent wall = shadowOf(task).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("110107001001", wall.getStringExtra("addressId"));
        assertEquals(1, wall.getIntExtra("taskId", 0));

        // A second submit goes straight to the photo wall, so the picked address is kept for the
        // task.
        task.findViewById(R.id.btn_submit).performClick();
        assertEquals(ImageActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSecondTaskScreenGetsItsOwnPagesAndALeftScreenDropsItsRequest() throws Exception {
        ActivityController<TaskActivity> first = openTask(1);
        waitUntil(() -> "八宝山街道环境卫生检查".equals(text(first.get(), R.id.tv_describe)));
        // The first screen is paused and stopped but not destroyed while a second one opens for
        // task 2, and each keeps its own details.
        first.pause().stop();
        ActivityController<TaskActivity> second = openTask(2);
        waitUntil(() -> "古城街道市容秩序检查".equals(text(second.get(), R.id.tv_describe)));
        assertEquals("八宝山街道环境卫生检查", text(first.get(), R.id.tv_describe));
        first.destroy();
        second.pause().stop().destroy();

        // a screen left while its details are still on the way gets no answer once gone
        Throwable[] crash = new Throwable[1];
        // A handler on the test thread records anything thrown while the main looper runs a late
        // reply, and it is reset afterwards so later tests get the default behaviour.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try (ServerSocket silent = new ServerSocket(0)) {
            // The silent socket accepts the connection but never answers, so the details request
            // is still pending when the screen is destroyed.
            System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            openTask(1).pause().stop().destroy();
        }
        // The pause gives the request time to end once the socket closes, and idling then runs
        // anything it posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void offlineShowsTheCachedTask() throws Exception {
        // The task list is cached before the URL is broken and the network dropped, so the screen
        // can show task 2 and its status only from the cache.
        data.updateUserTask(HttpRequest.getInstance().getTaskList().toBlocking().single().getData());
        System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:1/");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivityController<TaskActivity> controller = openTask(2);
        waitUntil(() -> "网络不可用,读取本地缓存任务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("古城街道市容秩序检查", text(controller.get(), R.id.tv_describe));
        assertEquals("结束", text(controller.get(), R.id.tv_status));
        controller.pause().stop().destroy();
    }
}
