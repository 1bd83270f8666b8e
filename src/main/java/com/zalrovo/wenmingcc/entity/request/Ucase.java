package com.zalrovo.wenmingcc.entity.request;

import java.util.List;

/**
 * A case as it is reported or re-edited: lnglat is longitude then latitude, standard_ids one
 * root-first norm id chain per norm, images the upload keys.
 */
public class Ucase {
    int task_id;
    List<String> area_ids;
    String area_text;
    String[][] standard_ids;
    String address;
    String describe;
    double[] lnglat;
    List<String> images;
    long inspected_at;

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setArea_ids(List<String> area_ids) {
        this.area_ids = area_ids;
    }

    public String getArea_text() {
        return area_text;
    }

    public void setArea_text(String area_text) {
        this.area_text = area_text;
    }

    public void setStandard_ids(String[][] standard_ids) {
        this.standard_ids = standard_ids;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setLnglat(double[] lnglat) {
        this.lnglat = lnglat;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setInspected_at(long inspected_at) {
        this.inspected_at = inspected_at;
    }
}
