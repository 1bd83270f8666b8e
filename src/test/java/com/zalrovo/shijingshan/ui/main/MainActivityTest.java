/*
 * Checks the main task list screen against the local test server. setUp clears stored data and
 * saves the user returned by a blocking login call, so each test starts logged in with no address
 * or norm trees. synced() fills both trees and marks them current, which skips the first-start
 * sync. The tests cover that sync and the task list that waits for it, the pull-to-refresh path,
 * offline reads from the task cache, stopping the sync poll when the view goes away, and logout
 * from the drawer. The row helpers measure and lay out the RecyclerView by hand, because view
 * holders exist only for rows that are laid out.
 */
package com.zalrovo.shijingshan.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.response.TaskInfo;
import com.zalrovo.shijingshan.ui.login.LoginActivity;
import com.zalrovo.shijingshan.ui.task.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import static com.zalrovo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A shared singleton, so state one test leaves behind is cleared by setUp's clear calls.
     */
    private final DataController data = DataController.getInstance();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        data.clearAllData();
        data.clearUserInfo();
        // toBlocking().single() waits for the observable's one emission, so the user is saved
        // before any activity is built.
        data.saveUserInfo(HttpRequest.getInstance().login("jcy01", "jcy123456").toBlocking().single().getData());
    }

    /** The state after a first start has synced the trees. */
    private void synced() {
        // Both trees are saved and then flagged as not needing an update, and that flag is what
        // lets the main screen skip its sync.
        data.saveAddressToSql("0", HttpRequest.getInstance().getAddressList().toBlocking().single().getData());
        data.saveNormToSql("0", HttpRequest.getInstance().getNormList().toBlocking().single().getData());
        data.setNoNeedUpdateAddress();
        data.setNoNeedUpdateNorm();
    }

    private static RecyclerView taskList(MainActivity main) {
        return main.findViewById(R.id.recyclerview);
    }

    private static String row(RecyclerView list, int position, int textId) {
        // Measuring and laying out at a fixed size makes the RecyclerView bind its visible rows,
        // and without this findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    private static int rows(RecyclerView list) {
        // A null adapter counts as zero rows, because the list has no adapter until the screen
        // sets one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void firstStartSyncsTreesThenListsCachesRefreshesAndOpensTasks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start both trees are flagged as needing an update, and the screen announces
        // the sync in a toast.
        assertEquals("需要与服务器同步地址库，请耐心等待", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !data.getNeedUpdateAddress() && !data.getNeedUpdateNorm());
        assertEquals("石景山区", data.getAddressListById(null).get(0).getName());
        // After the sync, the root address level has one entry, the id asked for has three
        // children and the norm tree has two top-level entries.
        assertEquals(3, data.getAddressListById("110107").size());
        assertEquals(2, data.getNormListById(null).size());

        RecyclerView list = taskList(main);
        // the list waits for the sync, checking every two seconds
        waitUntil(() -> {
            // Each pass moves the main looper clock on two seconds so that delayed checks run, and
            // the loop ends once two rows are shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return rows(list) == 2;
        });
        assertEquals("八宝山街道环境卫生检查", row(list, 0, R.id.tv_task_describe));
        assertEquals("古城街道市容秩序检查", row(list, 1, R.id.tv_task_describe));
        assertEquals(2, data.getUserTaskList().size());

        // The task cache is emptied first, so the two tasks counted after the refresh must come
        // from the refresh request.
        data.deleteCurrentUserTasks();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.layout_content)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(2, data.getUserTaskList().size());

        // Tapping the second row opens the task screen with that row's task id, 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent task = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(2, task.getIntExtra("taskId", 0));
    }

    @Test
    public void failedRequestKeepsTheListEmptyAndOfflineShowsTheCachedTasks() throws Exception {
        // The trees are synced and the task cache is filled before the server URL is broken, so
        // only the screen's own list request fails.
        synced();
        List<TaskInfo> tasks = HttpRequest.getInstance().getTaskList().toBlocking().single().getData();
        data.updateUserTask(tasks);
        System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:1/");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "获取任务列表异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed request while the network is up shows an error toast and leaves the list empty
        // instead of falling back to the cache.
        assertEquals(0, rows(taskList(main)));

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screen treats the device as offline, and the next
        // refresh reads the two cached tasks.
        shadowOf(network).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.layout_content)).onRefresh();
        waitUntil(() -> "网络不可用,读取本地缓存任务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(taskList(main)));
        assertEquals("古城街道市容秩序检查", row(taskList(main), 1, R.id.tv_task_describe));
    }

    @Test
    public void failedSyncStillListsTheTasksAndIsTriedAgainNextStart() throws Exception {
        // The working URL is saved and restored right after setup, so requests made during setup
        // fail while later task requests reach the server.
        String server = System.getProperty(AppTestSupport.SERVER_PROPERTY);
        System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:1/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.setProperty(AppTestSupport.SERVER_PROPERTY, server);
        RecyclerView list = taskList(main);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return rows(list) == 2;
        });
        assertEquals("八宝山街道环境卫生检查", row(list, 0, R.id.tv_task_describe));
        // Both flags stay set after the failed sync, so the next start tries the sync again.
        assertTrue(data.getNeedUpdateAddress());
        assertTrue(data.getNeedUpdateNorm());
    }

    @Test
    public void pollingForTheSyncStopsWithTheView() throws Exception {
        // The socket accepts connections but never answers, so the sync requests are still pending
        // when the screen is torn down.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainFragment fragment = (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.layout_content);
            assertTrue(fragment.handler.hasMessages(0)); // the next check, posted while the syncs wait
            // The destroy must remove the queued check, which is asserted on the next line.
            controller.pause().stop().destroy();
            assertFalse(fragment.handler.hasMessages(0));
        }
        // Closing the socket ends the pending requests, and both sync failures still show their
        // toasts after the screen is gone.
        waitUntil(() -> ShadowToast.showedToast("获取地址数据列表失败") && ShadowToast.showedToast("获取指标列表失败"));
    }

    @Test
    public void drawerShowsTheUserAndLogsOutAfterConfirmation() throws Exception {
        synced();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the avatar opens the drawer, which shows the stored user's name, role and phone
        // and the version label.
        main.findViewById(R.id.iv_avator).performClick();
        assertTrue(((FlowingDrawer) main.findViewById(R.id.drawerlayout)).isMenuVisible());
        assertEquals("张明", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("检查员", ((TextView) main.findViewById(R.id.tv_user_type)).getText().toString());
        assertEquals("13800010001", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("当前版本：v1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        main.findViewById(R.id.linear_logout).performClick();
        // Logout only asks first, and the activity keeps running until the positive button is
        // pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否确认退出账户？", shadowOf(confirm).getMessage().toString());
        assertFalse(main.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Confirming clears both the token and the user record, opens the login screen and
        // finishes this one.
        assertNull(data.getToken());
        assertNull(data.getUserInfo());
    }
}
