package com.zalrovo.shijingshan.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A photo taken for an address of a task; imageId is the key the server gave it on upload.
 */
@Entity
public class ImageData {

    @Id(autoincrement = true)
    private Long id;
    private int taskId;
    private String addressId;
    private String imagePath;
    private String imageId;

    @Generated(hash = 1406153264)
    public ImageData(Long id, int taskId, String addressId, String imagePath, String imageId) {
        this.id = id;
        this.taskId = taskId;
        this.addressId = addressId;
        this.imagePath = imagePath;
        this.imageId = imageId;
    }

    @Generated(hash = 1678047475)
    public ImageData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
