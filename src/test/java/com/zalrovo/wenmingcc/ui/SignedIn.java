package com.zalrovo.wenmingcc.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.zalrovo.AppTestSupport;
import com.zalrovo.wenmingcc.common.base.MyApplication;
import com.zalrovo.wenmingcc.common.utils.ModifyExif;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.db.DataController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Seeds the state the report screens start from: a fresh stub server, jcy01 (张明, tasks 1 and 2)
 * logged in and the address and norm trees synced, through the app's own HttpRequest and
 * DataController; location permission granted and GPS on.
 */
public final class SignedIn {

    /** 石景山区/八宝山街道/鲁谷社区 */
    public static final String LUGU = "110107001001";

    private SignedIn() {
    }

    public static void start() throws Exception {
        AppTestSupport.startServer();
        DataController data = DataController.getInstance();
        data.clearAllData();
        HttpRequest http = HttpRequest.getInstance();
        data.saveUserInfo(http.login("jcy01", "jcy123456").toBlocking().single().getData());
        data.saveAddressToSql(null, http.getAddressList().toBlocking().single().getData());
        data.saveNormToSql(null, http.getNormList().toBlocking().single().getData());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** What Android's geocoder answers for the location service's next fixes. */
    public static void geocodes(String line, String place) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setFeatureName(place);
        Object client = ReflectionHelpers.getField(MyApplication.locationService, "client");
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(address));
    }

    public static void fix(double lat, double lng, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(time);
        shadowOf(gps()).simulateLocation(fix);
    }

    /** A photo of task 1 at 鲁谷社区 as the photo wall records it; lng null gives no coordinates. */
    public static String photo(String name, String lng, String lat) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (lng != null) {
            ModifyExif.setExif(file.getPath(), lng, lat, "2024-05-06 07:08:09", null);
        }
        DataController.getInstance().saveImgToSQL(1, LUGU, file.getPath());
        return file.getPath();
    }
}
