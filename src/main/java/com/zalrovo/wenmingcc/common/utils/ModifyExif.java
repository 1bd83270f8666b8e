package com.zalrovo.wenmingcc.common.utils;

import android.media.ExifInterface;

import com.telsatix.lib.utils.CipherUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The photos' EXIF as the app keeps it: longitude and latitude as decimal strings in the GPS
 * reference tags, the time ("yyyy-MM-dd HH:mm:ss") in DateTime and the address Base64-encoded in
 * the image description.
 */
public class ModifyExif {

    /** A file that cannot be read gives an ExifInterface without tags. */
    public static ExifInterface getExif(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            try {
                return new ExifInterface(new ByteArrayInputStream(new byte[0]));
            } catch (IOException never) {
                throw new IllegalStateException(never);
            }
        }
    }

    /** A null address leaves the description as it is. */
    public static void setExif(String path, String longitude, String latitude, String time, String address) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude);
            exif.setAttribute(ExifInterface.TAG_DATETIME, time);
            if (address != null) {
                exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, CipherUtil.encryptWithBase64(address));
            }
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setTimeExif(String path, String time) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_DATETIME, time);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setAddressExif(String path, String address) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, CipherUtil.encryptWithBase64(address));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
