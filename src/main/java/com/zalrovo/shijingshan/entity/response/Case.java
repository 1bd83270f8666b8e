/*
 * Holds a case as Gson fills it from the server's JSON. Field names match the JSON keys, so
 * renaming a field leaves it unset; there are getters only.
 */
package com.zalrovo.shijingshan.entity.response;

import java.util.List;

/**
 * A reported case; url is where it is fetched and updated, images are keys under oss_url, lnglat
 * is longitude then latitude, standard_ids holds one root-first norm id chain per norm.
 */
public class Case {
    /**
     * A missing JSON number leaves a primitive field at 0 rather than null; a missing object or
     * array leaves null.
     */
    int id;
    String key;
    String url;
    int task_id;
    int status;
    long created_at;
    long inspected_at;
    List<String> area_ids;
    String area_text;
    /**
     * Each inner array is one norm's id chain, root first; e.g. {"a","a1"} is norm a1 under root
     * a.
     */
    String[][] standard_ids;
    String address;
    String describe;
    /**
     * Index 0 is longitude and index 1 latitude; unlike Ucase's double[], these are boxed Doubles.
     */
    List<Double> lnglat;
    List<String> images;
    String oss_url;
    UserInfo creator;
    String regulator;
    String responsibler;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public int getTask_id() {
        return task_id;
    }

    public int getStatus() {
        return status;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getInspected_at() {
        return inspected_at;
    }

    public List<String> getArea_ids() {
        return area_ids;
    }

    public String getArea_text() {
        return area_text;
    }

    public String[][] getStandard_ids() {
        return standard_ids;
    }

    public String getAddress() {
        return address;
    }

    public String getDescribe() {
        return describe;
    }

    public List<Double> getLnglat() {
        return lnglat;
    }

    public List<String> getImages() {
        return images;
    }

    public String getOss_url() {
        return oss_url;
    }

    public UserInfo getCreator() {
        return creator;
    }

    public String getRegulator() {
        return regulator;
    }

    public String getResponsibler() {
        return responsibler;
    }
}
