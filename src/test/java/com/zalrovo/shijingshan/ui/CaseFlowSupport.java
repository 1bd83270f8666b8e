package com.zalrovo.shijingshan.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zalrovo.AppTestSupport;
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.MyApplication;
import com.zalrovo.shijingshan.common.utils.ModifyExif;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.request.Ucase;
import com.zalrovo.shijingshan.entity.response.Case;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by shijingshan's photo and case screen tests: jcy01 (张明, task 1) logged in with the
 * synced trees, photos of task 1, GPS fixes, and a case on the stub server.
 */
public final class CaseFlowSupport {

    /** 石景山区 / 八宝山街道 / 鲁谷社区 */
    public static final String LUGU = "110107001001";
    /** The server's place nearest to LUGU's photos. */
    public static final String PLACE = "北京市石景山区鲁谷路74号";

    private CaseFlowSupport() {
    }

    public static void loggedIn() throws Exception {
        AppTestSupport.startServer();
        DataController data = DataController.getInstance();
        data.clearAllData();
        HttpRequest http = HttpRequest.getInstance();
        data.saveUserInfo(http.login("jcy01", "jcy123456").toBlocking().single().getData());
        data.saveAddressToSql(null, http.getAddressList().toBlocking().single().getData());
        data.saveNormToSql(null, http.getNormList().toBlocking().single().getData());
        // FileProvider's roots live as long as the process; each test is a new start with its own
        // external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first marker on the activity's map. */
    public static Marker marker(Activity activity, int mapId) {
        return ((MapView) activity.findViewById(mapId)).getMap().getMarkers().get(0);
    }

    public static double[] at(Marker marker) {
        return new double[]{marker.getPosition().latitude, marker.getPosition().longitude};
    }

    /** The photo wall's folder for an address. */
    public static File dir(String addressId) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "shijingshan/" + DataController.getInstance().getImgDirByAddressId(addressId));
        dir.mkdirs();
        return dir;
    }

    public static void writeJpeg(File file) throws Exception {
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** A photo of task 1 recorded and tagged as a capture does (no lng, lat: time only). */
    public static String photo(String addressId, String lng, String lat, String time) throws Exception {
        File file = File.createTempFile("IMG_", ".jpg", dir(addressId));
        writeJpeg(file);
        DataController.getInstance().saveImgToSQL(1, addressId, file.getPath());
        ModifyExif.setExif(file.getPath(), lng, lat, time, null);
        return file.getPath();
    }

    /** Location permission granted and the GPS provider on. */
    public static LocationManager gps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    /** What the Android geocoder of owner (a map GeoCoder; by default the location client) answers next. */
    public static void geocodes(Object owner, String line, String place) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setFeatureName(place);
        if (owner == null) {
            owner = ReflectionHelpers.getField(MyApplication.locationService, "client");
        }
        shadowOf((Geocoder) ReflectionHelpers.getField(owner, "geocoder")).setFromLocation(Collections.singletonList(address));
    }

    /** A GPS fix taken at 2024-05-06 07:08:09 Beijing time. */
    public static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(1714950489000L);
        shadowOf(gps()).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** A case of task 1 with one uploaded photo, reported through the app's HttpRequest. */
    public static Case serverCase() throws Exception {
        HttpRequest http = HttpRequest.getInstance();
        String photo = photo(LUGU, "116.2412", "39.8936", "2024-05-06 07:08:09");
        String key = http.uploadImage(new File(photo), PLACE, "2024-05-06 07:08:09", null)
                .toBlocking().single().getData().getKey();
        DataController.getInstance().savaImageIdByPath(photo, key);
        Ucase ucase = new Ucase();
        ucase.setTask_id(1);
        ucase.setArea_ids(DataController.getInstance().getAddressIdsById(LUGU));
        ucase.setStandard_ids(new String[][]{{"1", "101", "10101"}});
        ucase.setAddress(PLACE);
        ucase.setArea_text("鲁谷路口");
        ucase.setDescribe("路面有垃圾");
        ucase.setLnglat(new double[]{116.2412, 39.8936});
        ucase.setImages(Collections.singletonList(key));
        ucase.setInspected_at(1714950489000L);
        http.reportCase(ucase).toBlocking().single();
        return http.getCaseListByTaskId(1).toBlocking().single().getData().get(0);
    }

    /** Taps the norm of that name on SelectNormActivity's current level. */
    public static void tapNorm(Activity select, String name) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = select.findViewById(R.id.recycler_meetinglist);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(text(row, R.id.tv_name))) {
                row.findViewById(R.id.linear_content).performClick();
                return;
            }
        }
        throw new AssertionError("no norm " + name);
    }
}
