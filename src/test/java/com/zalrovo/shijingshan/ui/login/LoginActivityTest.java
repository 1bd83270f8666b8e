/*
 * Exercises the launcher login screen against a local test server that AppTestSupport starts. Each
 * test first clears stored data and the user record, grants location and storage permissions and
 * enables the GPS provider, so it starts logged out with GPS on. The helpers fill the username and
 * password fields and tap login. The tests then wait for a started activity or a toast, because
 * the login reply arrives off the main thread.
 */
package com.zalrovo.shijingshan.ui.login;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.MyApplication;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.zalrovo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The Robolectric application that the launched activities also use, so permission and
     * provider changes made on it reach the screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        DataController.getInstance().clearAllData();
        DataController.getInstance().clearUserInfo();
        // Permissions are granted on the shadow application before any activity starts, so the
        // screen's permission checks pass without a dialog.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE);
        gps(true);
    }

    private void gps(boolean on) {
        // Switches the GPS provider on the shadow LocationManager, and can do so between taps on a
        // screen that is already open.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Opens the launcher screen from the manifest's launcher intent. */
    private LoginActivity launch() {
        // Resolving the launcher intent from the manifest proves that the login screen is the
        // entry point, not just that it can be built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void login(LoginActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.et_username)).setText(username);
        ((EditText) screen.findViewById(R.id.et_password)).setText(" " + password + " ");
        screen.findViewById(R.id.btn_login).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Polls the latest toast text, since the toast for a server reply appears only after the
        // background request ends.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startsAtLoginAndLogsInToTheMainScreen() throws Exception {
        assertTrue(app instanceof MyApplication);
        assertNotNull(MyApplication.locationService);
        LoginActivity screen = launch();

        login(screen, "jcy01", "jcy123456");
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores both a token and the user record.
        assertNotNull(DataController.getInstance().getToken());
        assertEquals("张明", DataController.getInstance().getUserInfo().getName());
    }

    @Test
    public void gpsOffWrongPasswordAndNoServerDoNotLogIn() throws Exception {
        LoginActivity screen = launch();
        // GPS is turned off after launch, so the check happens on the login tap, and the screen
        // opens location settings and shows a toast instead of sending the request.
        gps(false);
        login(screen, "jcy01", "jcy123456");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("请打开GPS开关并继续", ShadowToast.getTextOfLatestToast());

        gps(true);
        login(screen, "jcy01", "wrong");
        waitForToast("[401]:用户名或密码错误");

        // Points the client at port 1 on the loopback address, where the request fails and only a
        // generic failure toast appears.
        System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:1/");
        login(screen, "jcy01", "jcy123456");
        waitForToast("登录失败");
        // Neither the wrong password nor the failed connection starts an activity or leaves a
        // token behind.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(DataController.getInstance().getToken());
    }
}
