/*
 * Holds one row of TaskImageFragment's address list: the address id, its display name with path
 * separators turned into dashes, and its total and uploaded image counts. The uploaded count is
 * set as the total minus DataController's second count.
 */
package com.zalrovo.wenmingcc.ui.task;

public class TaskImageObj {
    String addressId;
    String addressName;
    int imgNum;
    int imgNumUploaded;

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
