/*
 * Tests the main screen's task list and drawer against the local test server; each test logs in
 * through a blocking HttpRequest call and saves the user first. On start the screen syncs the
 * address and norm trees while the store flags them as needed, polls with a handler until the
 * syncs end, and lists the user's tasks. Tests skip the sync by clearing those flags. Unreachable
 * servers are simulated by pointing the server property at a closed or silent port, which
 * exercises the per-user task cache, the retry of a failed sync and the removal of the polling
 * message with the view.
 */
package com.zalrovo.wenmingcc.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.zalrovo.AppTestSupport;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.response.UserInfo;
import com.zalrovo.wenmingcc.ui.login.LoginActivity;
import com.zalrovo.wenmingcc.ui.task.TaskActivity;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final DataController data = DataController.getInstance();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        data.clearAllData();
        data.clearUserInfo();
    }

    private UserInfo login(String username, String password) {
        // toBlocking().single() waits for the one login response, so the user is saved before any
        // screen is built.
        UserInfo user = HttpRequest.getInstance().login(username, password).toBlocking().single().getData();
        data.saveUserInfo(user);
        return user;
    }

    /** Descriptions of the task rows the list shows. */
    private static List<String> shownTasks(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind rows; without
        // layout it has no children to read, and only rows that fit are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_task_describe)).getText().toString());
        }
        return shown;
    }

    private static final List<String> JCY01_TASKS = Arrays.asList("八宝山街道环境卫生检查", "古城街道市容秩序检查");

    @Test
    public void firstStartSyncsTreesThenListsTasks() throws Exception {
        login("jcy01", "jcy123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both flags clear only once the address and norm syncs finish, after which the trees can
        // be read from the store.
        AppTestSupport.waitUntil(() -> !data.getNeedUpdateAddress() && !data.getNeedUpdateNorm());
        assertEquals("石景山区", data.getAddressListById(null).get(0).getName());
        assertEquals(2, data.getAddressListById("110107001").size());
        assertEquals("路面无积存垃圾", data.getNormListById("101").get(0).getName());

        // Advancing the main looper clock by two seconds lets delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.waitUntil(() -> shownTasks(activity).equals(JCY01_TASKS));
    }

    @Test
    public void taskListIsCachedPerLoginRefreshedAndOpensTheTask() throws Exception {
        // Marking both trees as synced keeps this test to the task list alone.
        data.setNoNeedUpdateAddress();
        data.setNoNeedUpdateNorm();
        UserInfo jcy01 = login("jcy01", "jcy123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> shownTasks(activity).equals(JCY01_TASKS));

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The second row is task 2, whose id travels in the taskId extra; peek leaves the Intent
        // queued so that get can read it again.
        list.getChildAt(1).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("taskId", 0));

        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // Saving another user and refreshing must replace the list with that user's tasks rather
        // than keep jcy01's.
        login("jcy02", "jcy654321");
        fragment.onRefresh();
        AppTestSupport.waitUntil(() -> shownTasks(activity).equals(Arrays.asList("古城街道市容秩序检查", "苹果园街道公益广告检查")));

        // offline: no network and the server unreachable; jcy01's session shows its cached tasks
        data.saveUserInfo(jcy01);
        // With no active network and nothing listening, the refresh falls back to the tasks cached
        // for the saved user, jcy01, not the ones last fetched for jcy02.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        fragment.onRefresh();
        AppTestSupport.waitUntil(() -> "网络不可用,读取本地缓存任务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JCY01_TASKS, shownTasks(activity));
    }

    @Test
    public void failedSyncStillListsTheTasksAndIsTriedAgainNextStart() throws Exception {
        login("jcy01", "jcy123456");
        String server = System.getProperty(AppTestSupport.SERVER_PROPERTY);
        // The closed port is in place only while the activity starts, so the sync attempts made
        // then fail; the real server is restored afterwards for the task list.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.setProperty(AppTestSupport.SERVER_PROPERTY, server);
        AppTestSupport.waitUntil(() -> {
            // Each poll advances the clock two seconds so that posted retries and checks can run
            // between waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shownTasks(activity).equals(JCY01_TASKS);
        });
        // A failed sync leaves both flags set, so the next start tries it again.
        assertTrue(data.getNeedUpdateAddress());
        assertTrue(data.getNeedUpdateNorm());
    }

    @Test
    public void pollingForTheSyncStopsWithTheView() throws Exception {
        login("jcy01", "jcy123456");
        // A bound socket that never accepts still lets connections queue, so the sync requests
        // neither succeed nor fail while it is open.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainFragment fragment = (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.layout_content);
            assertTrue(fragment.handler.hasMessages(0)); // the next check, posted while the syncs wait
            // Destroying the activity must remove the pending message so that no check runs
            // against a view that is gone.
            controller.pause().stop().destroy();
            assertFalse(fragment.handler.hasMessages(0));
        }
        // Once the socket closes, the waiting requests fail, and each sync reports its own failure
        // toast.
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("获取地址数据列表失败") && ShadowToast.showedToast("获取指标列表失败"));
    }

    @Test
    public void drawerShowsUserAndLogsOutAfterConfirmation() throws Exception {
        data.setNoNeedUpdateAddress();
        data.setNoNeedUpdateNorm();
        login("shy01", "shy123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the avatar opens the drawer, which shows the saved user's name, role and phone
        // and the app version.
        activity.findViewById(R.id.iv_avator).performClick();
        assertTrue(((FlowingDrawer) activity.findViewById(R.id.drawerlayout)).isMenuVisible());
        assertEquals("李强", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("审核员", ((TextView) activity.findViewById(R.id.tv_user_type)).getText().toString());
        assertEquals("13800020001", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("当前版本：v1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.linear_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog: the screen stays and nothing new starts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.linear_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(data.getToken());
    }
}
