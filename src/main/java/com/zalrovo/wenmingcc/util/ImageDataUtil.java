/*
 * Keeps one process-wide list of selected image strings in a static field. Every static accessor
 * synchronizes on a shared lock and recreates the list when it is null. addImages ignores
 * duplicates and caps the size; clearImages drops the list, so the next call starts from an empty
 * one. The list methods are static and work without the instance from getInstance.
 */
package com.zalrovo.wenmingcc.util;

import java.util.ArrayList;

public class ImageDataUtil {

    private static ImageDataUtil mInstance = null;
    private static Object lock = new Object();
    private static ArrayList<String> imageURLs = null;

    private ImageDataUtil() {
        if (imageURLs == null) {
            imageURLs = new ArrayList<String>();
        }
    }

    /**
     * Creates the instance under the lock on first use; the constructor also makes sure the list
     * exists.
     */
    public static ImageDataUtil getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new ImageDataUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the shared list itself rather than a copy, so changes a caller makes outside the
     * lock show up in later calls.
     */
    public static ArrayList<String> getSeletedImages() {

        synchronized (lock) {

            if (imageURLs == null) {
                imageURLs = new ArrayList<>();
            }
            return imageURLs;
        }
    }

    public static int getSize() {

        synchronized (lock) {
            if (imageURLs == null) {
                imageURLs = new ArrayList<>();
            }
            return imageURLs.size();
        }
    }

    /**
     * A duplicate returns true without being added. New entries are refused only once the size
     * exceeds 25: adding at size 25 gives 26 entries, and any new entry at 26 returns false.
     */
    public static boolean addImages(String imgURL) {
        synchronized (lock) {
            boolean result = true;

            if (imageURLs == null) {
                imageURLs = new ArrayList<>();
            }


            if (imageURLs.contains(imgURL)) {
                return result;
            }
            if (imageURLs.size() > 25) {
                result = false;
            } else {

                imageURLs.add(imgURL);
            }


            return result;
        }
    }

    /**
     * Setting the field to null, instead of clearing the list, leaves any list already returned by
     * getSeletedImages with its entries, and that list is no longer the shared one.
     */
    public static void clearImages() {
        synchronized (lock) {
            imageURLs = null;
        }
    }

    /**
     * Removes the first equal entry; a path that is absent leaves the list unchanged.
     */
    public static void removeImage(String path) {

        synchronized (lock) {

            if (imageURLs == null) {
                imageURLs = new ArrayList<>();
            }
            if (imageURLs.contains(path)) {

                imageURLs.remove(path);
            }

        }

    }

}
