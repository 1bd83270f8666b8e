/*
 * Holds a date string and an address string, both set by the constructor.
 */
package com.zalrovo.wenmingcc.entity.request;

public class ImageInfo {

     String date;
     String address;

    public ImageInfo(String date, String address) {
        this.date = date;
        this.address = address;
    }
}
