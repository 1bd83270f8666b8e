/*
 * One row of TaskImageFragment's list: an address id, its display name, its total image count and
 * how many of those are uploaded, with plain getters and setters that do no checks.
 */
package com.zalrovo.shijingshan.ui.task;

public class TaskImageObj {
    String addressId;
    String addressName;
    /**
     * imgNumUploaded is filled as imgNum minus the count of images not yet uploaded.
     */
    int imgNum,imgNumUploaded;

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public int getImgNum() {
        return imgNum;
    }

    public void setImgNum(int imgNum) {
        this.imgNum = imgNum;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public int getImgNumUploaded() {
        return imgNumUploaded;
    }

    public void setImgNumUploaded(int imgNumUploaded) {
        this.imgNumUploaded = imgNumUploaded;
    }
}
