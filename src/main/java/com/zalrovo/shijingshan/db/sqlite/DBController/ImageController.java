/*
 * Stores and queries ImageData rows, each tying an image path to a task id and an address id,
 * through the session's ImageDataDao. Callers save images per task and address, then ask which
 * addresses a task has images for and how many of them lack an ImageId.
 */
package com.zalrovo.shijingshan.db.sqlite.DBController;

import com.zalrovo.shijingshan.db.dao.ImageDataDao;
import com.zalrovo.shijingshan.entity.ImageData;
import com.telsatix.lib.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageController extends IController {

    Logger logger = Logger.getLogger(ImageController.class);

    public ImageController() {
        super();
        dao = daoSession.getImageDataDao();
    }

    public boolean isEmpty() {
        return dao.queryBuilder().count() <= 0;

    }

    public void deleteItem(String recordName) {

    }

    protected void deleteItem(String jobid, String userid, String fileName) {

    }

    /**
     * Objects that are not ImageData are ignored; a row with the same key is replaced.
     */
    public <T> void insertItem(T t) {
        if (t instanceof ImageData) {
            dao.insertOrReplace(t);
        }

    }

    public void insertImage(int taskId, String addressId, String path) {
        ImageData img = new ImageData();
        img.setTaskId(taskId);
        img.setAddressId(addressId);
        img.setImagePath(path);
        insertItem(img);

    }

    public void insertList(List<ImageData> list) {
        if (list != null && list.size() != 0) {
            dao.insertOrReplaceInTx(list);
        }
    }

    public List<ImageData> getImgListByAddressId(int taskId, String addressId) {

        // Both conditions must hold; no match gives null instead of an empty list.
        List<ImageData> temp = dao.queryBuilder().where(ImageDataDao.Properties.AddressId.eq(addressId), ImageDataDao.Properties.TaskId.eq(taskId)).list();
        if (temp == null || temp.size() == 0) {
            temp = null;
        }
        return temp;

    }

    public List<String> getNoRepeatAddressIds(int taskId) {
        List<String> ids = new ArrayList<>();
        // distinct() applies to whole rows, so one address can still appear many times; the
        // HashSet below removes those repeats.
        List<ImageData> datas = dao.queryBuilder().where(ImageDataDao.Properties.TaskId.eq(taskId)).distinct().list();
        if (datas != null && datas.size() > 0) {
            HashSet<String> temp = new HashSet<>();
            for (ImageData data : datas) {
                temp.add(data.getAddressId());
                logger.e("获取到的地址：" + data.getAddressId());
            }
            // HashSet order is unspecified; rows with addresses A, A, B give A and B once each,
            // and no rows give an empty list, not null.
            for (String addressId : temp) {
                ids.add(addressId);
                logger.e("获取到的地址2：" + addressId);
            }


        }
        return ids;
    }

    public int[] countImageByAddressId(int taskId, String addressId) {
        // Runs two queries: all images for the task and address, then those with a null ImageId;
        // five rows of which two lack an id return {5, 2}.
        int count = dao.queryBuilder().where(ImageDataDao.Properties.AddressId.eq(addressId), ImageDataDao.Properties.TaskId.eq(taskId)).list().size();
        int nullImageCount = dao.queryBuilder().where(ImageDataDao.Properties.AddressId.eq(addressId), ImageDataDao.Properties.TaskId.eq(taskId), ImageDataDao.Properties.ImageId.isNull()).list().size();
        return new int[]{count, nullImageCount};
    }

    public ImageData getItemByPath(String path) {
        return (ImageData) dao.queryBuilder().where(ImageDataDao.Properties.ImagePath.eq(path)).limit(1).unique();

    }

    public ImageData getItemByImageId(String imageId) {
        return (ImageData) dao.queryBuilder().where(ImageDataDao.Properties.ImageId.eq(imageId)).limit(1).unique();

    }

}
