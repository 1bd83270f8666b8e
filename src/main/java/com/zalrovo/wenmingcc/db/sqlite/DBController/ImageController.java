/*
 * Stores and queries image records through the image DAO, each record tied to a task id and an
 * address id. insertImage builds a record from its three arguments and stores it by
 * insert-or-replace. The queries filter on task and address together, gather the distinct address
 * ids that have images for a task, and count a pair's images with and without an image id.
 * getImgListByAddressId returns null when nothing matches, while getNoRepeatAddressIds returns an
 * empty list.
 */
package com.zalrovo.wenmingcc.db.sqlite.DBController;

import com.zalrovo.wenmingcc.db.dao.ImageDataDao;
import com.zalrovo.wenmingcc.entity.ImageData;
import com.telsatix.lib.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageController extends IController {

    Logger logger = Logger.getLogger(ImageController.class);

    public ImageController() {
        dao = daoSession.getImageDataDao();
    }


    public boolean isEmpty() {
        if (dao.queryBuilder().count() > 0) {
            return false;
        }
        return true;
    }

    protected void deleteItem(String jobid, String userid, String fileName) {

    }

    public void deleteItem(String recordName) {

    }

    public <T> void insertItem(T t) {
        if (t instanceof ImageData) {
            dao.insertOrReplace(t);
        }
    }

    /**
     * The image id is not set here, so unless ImageData gives it a default, the row counts as
     * lacking one in countImageByAddressId.
     */
    public void insertImage(int taskId, String addressId, String path) {
        ImageData imageData = new ImageData();
        imageData.setTaskId(taskId);
        imageData.setAddressId(addressId);
        imageData.setImagePath(path);
        insertItem(imageData);
    }

    public void insertList(List<ImageData> imageDatas) {
        if (imageDatas == null || imageDatas.size() == 0) {
            return;
        }

        dao.insertOrReplaceInTx(imageDatas);
    }


    public List<ImageData> getImgListByAddressId(int taskId, String addressId) {
        // The two conditions are combined with AND, so a row must match both the address and the
        // task.
        List<ImageData> imageDatas = dao.queryBuilder()
                .where(ImageDataDao.Properties.AddressId.eq(addressId),
                        ImageDataDao.Properties.TaskId.eq(taskId))
                .list();
        if (imageDatas == null || imageDatas.size() == 0) {
            imageDatas = null;
        }
        return imageDatas;
    }

    public List<String> getNoRepeatAddressIds(int taskId) {
        List<String> addressIds = new ArrayList<>();
        // distinct() compares whole rows, so one address can still appear many times; the set
        // below collapses them. The result follows the set's iteration order, not the query order.
        // Rows with addresses A, B, A give two ids, A and B.
        List<ImageData> imageDatas = dao
                .queryBuilder()
                .where(ImageDataDao.Properties.TaskId.eq(taskId))
                .distinct()
                .list();
        if (imageDatas != null && imageDatas.size() > 0) {
            HashSet<String> temp = new HashSet<String>();
            for (ImageData imageData : imageDatas) {
                temp.add(imageData.getAddressId());
                logger.e("获取到的地址：" + imageData.getAddressId());
            }
            for (String addressId : temp) {
                addressIds.add(addressId);
                logger.e("获取到的地址2：" + addressId);
            }
        }
        return addressIds;
    }

    /**
     * Element 0 counts every image for the task and address, and element 1 counts those with a
     * null image id. Five rows, two of them without an id, give {5, 2}.
     */
    public int[] countImageByAddressId(int taskId, String addressId) {
        int count = dao
                .queryBuilder()
                .where(ImageDataDao.Properties.AddressId.eq(addressId),
                        ImageDataDao.Properties.TaskId.eq(taskId))
                .list()
                .size();
        int nullImageCount = dao
                .queryBuilder()
                .where(ImageDataDao.Properties.AddressId.eq(addressId),
                        ImageDataDao.Properties.TaskId.eq(taskId),
                        ImageDataDao.Properties.ImageId.isNull())
                .list()
                .size();
        return new int[]{count, nullImageCount};
    }


    public ImageData getItemByPath(String imagePath) {
        return (ImageData) dao.queryBuilder()
                .where(ImageDataDao.Properties.ImagePath.eq(imagePath))
                .limit(1).unique();
    }

    public ImageData getItemByImageId(String imageId) {
        return (ImageData) dao.queryBuilder()
                .where(ImageDataDao.Properties.ImageId.eq(imageId))
                .limit(1).unique();
    }
}
