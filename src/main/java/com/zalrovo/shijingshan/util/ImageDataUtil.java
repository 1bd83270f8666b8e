/*
 * Keeps one process-wide list of selected image URLs in static fields, with each accessor below
 * working under a single lock object. The static methods work without getInstance. Whichever call
 * touches the list first creates it, and clearImages drops it. getInstance only supplies a lazily
 * created singleton whose constructor also makes sure the list exists.
 */
package com.zalrovo.shijingshan.util;

import java.util.ArrayList;

public class ImageDataUtil {

    private static ImageDataUtil mInstance = null;

    /**
     * Null until first use and again after clearImages; each accessor recreates it empty.
     */
    private static ArrayList<String> imageURLs = null;

    //被同步的对象
    private static Object lock = new Object();

    /**
     * Runs under lock from getInstance and creates the static list only if none exists yet, so
     * URLs added before the first getInstance call are kept.
     */
    private ImageDataUtil() {
      if (imageURLs == null)
          imageURLs = new ArrayList<>();
    }

    //获取本类的实例对象。
    public static ImageDataUtil getInstance() {
        //第一层判断：如果本类的实例对象为空，则进入if代码块。
        if (mInstance == null) {
            synchronized (lock) {
                    /* 第二层判断：因为该线程可能会等待另一个线程而阻塞；为了防止该线程无意义地再创建一个对象，
                       故需要让该线程在第二层再判断当前实例对象是不是为空，这样就可以防止不停地创建对象； */
                if (mInstance == null) {
                    mInstance = new ImageDataUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through the returned reference
     * reach every caller without taking the lock. A reference taken before clearImages keeps the
     * old contents.
     */
    public static ArrayList<String> getSeletedImages() {
        synchronized (lock) {
            if (imageURLs == null)
                imageURLs = new ArrayList<>();
            return imageURLs;
        }
    }

    public static int getSize() {
        synchronized (lock) {
            if (imageURLs == null)
                imageURLs = new ArrayList<>();
            return imageURLs.size();
        }
    }

    /**
     * A duplicate reports true without being added. Size is checked before adding, so the list can
     * reach 26 entries: at size 25 the URL is added, at size 26 false is returned.
     */
    public static boolean addImages(String imgURL) {
        synchronized (lock) {
            if (imageURLs == null)
                imageURLs = new ArrayList<>();
            if(!imageURLs.contains(imgURL)){
                if(imageURLs.size()>25){
                    return false;
                }
                imageURLs.add(imgURL);
                return true;
            }else{
                return true;
            }
        }
    }

    /**
     * Drops the list instead of emptying it; the next accessor creates a fresh one.
     */
    public static void clearImages() {
        synchronized (lock) {
            imageURLs = null;
        }
    }

    public static void removeImage(String path) {
        synchronized (lock) {
            if (imageURLs == null)
                imageURLs = new ArrayList<>();
            // A path that isn't present is ignored. remove drops the first equal entry, and
            // addImages keeps entries unique.
            if (imageURLs.contains(path)) {
                imageURLs.remove(path);
            }
        }
    }

}
