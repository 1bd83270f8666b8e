/*
 * Holds a date string and an address string, both set once at construction.
 */
package com.zalrovo.shijingshan.entity.request;

public class ImageInfo {
    String date;
    String address;

    public ImageInfo(String date, String address) {
        this.date = date;
        this.address = address;
    }
}
