/*
 * Tests the launcher entry and the login screen against a local test server. Each test starts from
 * an emptied store with no saved user, granted location and storage permissions, and GPS on;
 * launch() also checks that the manifest's launcher points at LoginActivity. The tests cover a
 * cold start that creates the app services, a login that saves the user and opens the main screen,
 * and three failure paths: GPS off, a wrong password and a server that refuses connections.
 */
package com.zalrovo.wenmingcc.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import com.zalrovo.AppTestSupport;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.MyApplication;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // DataController is a shared singleton, so data left by earlier tests is removed here.
        DataController.getInstance().clearAllData();
        DataController.getInstance().clearUserInfo();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private LoginActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private void login(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherOpensLoginWithAppServicesReady() {
        // the process starts afresh: nothing left from earlier tests
        MyApplication.locationService = null;
        // Clearing the static singleton makes getInstance() build a new one, as on a real first
        // start, before onCreate() runs again.
        ReflectionHelpers.setStaticField(DataController.class, "dataController", null);
        app.onCreate();

        LoginActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertNotNull(MyApplication.locationService);
        DataController data = DataController.getInstance();
        // A fresh store asks for the address tree to be synced and has no top-level addresses
        // (parent id null) cached yet.
        assertTrue(data.getNeedUpdateAddress());
        assertNull(data.getAddressListById(null));
    }

    @Test
    public void loginSavesUserAndOpensMain() throws Exception {
        LoginActivity activity = launch();
        // The password carries leading and trailing spaces, yet login is expected to succeed.
        login(activity, "jcy01", " jcy123456 ");
        // Login answers on another thread, so the test polls until an activity has been started
        // instead of idling once.
        AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(DataController.getInstance().getToken());
        assertEquals("张明", DataController.getInstance().getUserInfo().getName());
    }

    @Test
    public void gpsOffWrongPasswordAndUnreachableServerAreShown() throws Exception {
        LoginActivity activity = launch();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login(activity, "jcy01", "jcy123456");
        assertEquals("请打开GPS开关并继续", ShadowToast.getTextOfLatestToast());
        // With GPS off the tap only opens location settings; the second call finds no further
        // activity, so no login was attempted.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        login(activity, "jcy01", "wrong");
        // A rejected login shows a toast made of a bracketed number, a colon and the server's
        // message, and no token is stored.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().matches("\\[\\d+]:.+"));
        assertNull(DataController.getInstance().getToken());

        int port;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the next login is refused at connect time and only the generic failure toast shows.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(AppTestSupport.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
        login(activity, "jcy01", "jcy123456");
        AppTestSupport.waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
