/*
 * Keeps the app's local data behind one shared object: login info, the cached token and per-task
 * values live in preferences, while address, norm, image and user-task records live in database
 * tables reached through the DBController helpers. initial must run before anything else, because
 * it binds the preferences helper and opens the database. The address and norm trees arrive as
 * nested AddressTree lists and are flattened into rows that point to their parent value, with "0"
 * marking a root. The recursive ancestor lookups later climb those parent links, using instance
 * fields as shared scratch state. User tasks are stored as JSON and keyed by the current token.
 */
package com.zalrovo.wenmingcc.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrovo.wenmingcc.db.sqlite.DBController.AddressController;
import com.zalrovo.wenmingcc.db.sqlite.DBController.ImageController;
import com.zalrovo.wenmingcc.db.sqlite.DBController.NormController;
import com.zalrovo.wenmingcc.db.sqlite.DBController.UserTaskController;
import com.zalrovo.wenmingcc.entity.Address;
import com.zalrovo.wenmingcc.entity.ImageData;
import com.zalrovo.wenmingcc.entity.Norm;
import com.zalrovo.wenmingcc.entity.UserTask;
import com.zalrovo.wenmingcc.entity.response.AddressTree;
import com.zalrovo.wenmingcc.entity.response.TaskInfo;
import com.zalrovo.wenmingcc.entity.response.UserInfo;
import com.telsatix.lib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取数据的方法
 */
public class DataController {

    /**
     * Single shared instance, created on first call to getInstance.
     */
    private static DataController dataController = null;
    private SharePreferencesHelper sharesPrefrence;
    private Context context;
    Logger logger = Logger.getLogger(DataController.class);
    String token = null;

    /**
     * Lazily builds the single instance. The constructor does no setup, so initial must still be
     * called before any preference or database method.
     */
    public static synchronized DataController getInstance() {
        if (dataController == null) {
            synchronized (DataController.class) {
                if (dataController == null) {
                    dataController = new DataController();
                }
            }
        }
        return dataController;
    }

    /**
     * Binds the preferences helper and opens the database. createAllTable passes ifNotExists, so
     * calling this again keeps the existing tables and their rows.
     */
    public void initial(Context mContext) {
        context = mContext;
        sharesPrefrence = SharePreferencesHelper.getComplexPreferences(mContext);
        //同时打开数据库
        DbHelper.openDatabse(mContext);
        DbHelper.createAllTable();
    }

    public long getTimeOffset() {
        return sharesPrefrence.getLong(SharePreferencesKey.TIME_OFFSET);
    }

    public void setTimeOffset(long time) {
        sharesPrefrence.putLong(SharePreferencesKey.TIME_OFFSET, time);
    }

    public String getCurrentUserID() {
        //这里返回用户ID
        return sharesPrefrence.getString(SharePreferencesKey.USER_ID);
    }

    public void setCurrentUserID(String userID) {
        sharesPrefrence.putString(SharePreferencesKey.USER_ID, userID);
    }

    /**
     * Writes the token to the cache and to preferences, stores the token value under the
     * current-user-ID key as well, then saves the whole UserInfo as JSON for getUserInfo to parse
     * back.
     */
    public void saveUserInfo(UserInfo userInfo) {
        saveToken(userInfo.getToken());
        setCurrentUserID(userInfo.getToken());
        sharesPrefrence.putString(SharePreferencesKey.USERINFO, new Gson().toJson(userInfo));
    }

    public UserInfo getUserInfo() {
        String json = sharesPrefrence.getString(SharePreferencesKey.USERINFO);
        return new Gson().fromJson(json, UserInfo.class);
    }

    public void saveToken(String token) {
        this.token = token;
        sharesPrefrence.putString(SharePreferencesKey.TOKEN, token);
    }

    /**
     * Each task gets its own key, e.g. task 7 uses "area_text7". Empty text removes the key, so
     * getLastDescribe will not return stale text.
     */
    public void saveDescribe(String area_text, int taskId) {
        if (TextUtils.isEmpty(area_text)) {
            sharesPrefrence.remove("area_text" + taskId);
        } else {
            sharesPrefrence.putString("area_text" + taskId, area_text);
        }
    }

    public String getLastDescribe(int taskId) {
        return sharesPrefrence.getString("area_text" + taskId);
    }

    /**
     * Reads the token from preferences once, then serves the cached copy until saveToken,
     * clearUserInfo or clearAllData changes it.
     */
    public String getToken() {
        if (token == null) {
            token = sharesPrefrence.getString(SharePreferencesKey.TOKEN);
        }
        return token;
    }

    /**
     * Resetting the cached field matters: without it getToken would keep returning the old token
     * after the preference is removed.
     */
    public void clearUserInfo() {
        token = null;
        sharesPrefrence.remove(SharePreferencesKey.TOKEN);
        sharesPrefrence.remove(SharePreferencesKey.USERINFO);
    }

    public void setNoNeedUpdateData() {
        sharesPrefrence.putBoolean("needUpdateDatabase", false);
    }


    public void setUpdateAPKDownloadId(long downloadId) {
        sharesPrefrence.putLong("apk_id", downloadId);
    }

    public long getUpdateAPKDownloadId() {
        return sharesPrefrence.getLong("apk_id");
    }


    public void setUpdateAPKFilePath(String path) {
        sharesPrefrence.putString("updatePath", path);
    }

    /**
     * Normalises an empty stored path to null, so callers only need a null check.
     */
    public String getUpdateAPKFilePath() {
        String path = sharesPrefrence.getString("updatePath");
        if (TextUtils.isEmpty(path)) {
            path = null;
        }
        return path;
    }


    public void addAddressList(List<Address> addressList) {
        AddressController addressController = new AddressController();
        addressController.insertList(addressList);
    }

    /**
     * A null or empty parent means top level, which is the "0" father value that saveAddressToSql
     * gives root nodes.
     */
    public List<Address> getAddressListById(String fatherId) {
        if (TextUtils.isEmpty(fatherId)) {
            fatherId = "0";
        }
        AddressController addressController = new AddressController();
        return addressController.getAddressListByFatherId(fatherId);
    }


    public Address getAddressById(String addressId) {
        AddressController addressController = new AddressController();
        return addressController.getAddressById(addressId);
    }


    /**
     * Scratch state for the recursive walks. getImgDirByAddressId rebuilds path and
     * getAddressIdsById replaces addressIds on each call, so two walks on this instance must not
     * overlap.
     */
    String path = null;
    List<String> addressIds = null;

    /**
     * Starts from the address's own name and prepends each ancestor's name. For leaf C under B
     * under root A the result is "A/B/C", using the platform separator. The address must exist,
     * since its fields are read directly.
     */
    public String getImgDirByAddressId(String addressId) {
        path = getAddressById(addressId).getName();
        getFatherAddressById(getAddressById(addressId).getValue());
        return path;
    }

    protected void getFatherAddressById(String addressId) {
        Address address = null;
        // A failed lookup is swallowed and handled like a missing father, which ends the climb.
        try {
            AddressController addressController = new AddressController();
            address = addressController.getFatherAddressById(addressId);
        } catch (Exception e) {
        }
        if (address != null) {
            path = address.getName() + File.separator + path;
            // A father value of "0" marks a root, so the walk stops once that node's name has been
            // prepended.
            if (address.getFatherValue().equalsIgnoreCase("0")) {
                return;
            } else {
                getFatherAddressById(address.getValue());
            }
        }
    }


    /**
     * Collects the ids from the leaf up and then reverses them so the root comes first. For C
     * under B under root A, addressIds fills as [C, B, A] and the result is [A, B, C].
     */
    public List<String> getAddressIdsById(String addressId) {
        addressIds = new ArrayList<>();
        addressIds.add(addressId);
        getFatherAddressIdById(addressId);
        // A single id needs no reversal, so the shared list is returned as it is.
        if (addressIds.size() > 1) {
            List<String> list = new ArrayList<String>();
            for (int i = addressIds.size() - 1; i >= 0; i--) {
                list.add(addressIds.get(i));
            }
            return list;
        }
        return addressIds;
    }

    protected void getFatherAddressIdById(String addressId) {
        Address address = null;
        try {
            AddressController addressController = new AddressController();
            address = addressController.getFatherAddressById(addressId);
        } catch (Exception e) {
        }
        if (address != null) {
            addressIds.add(address.getValue());
            if (address.getFatherValue().equalsIgnoreCase("0")) {
                return;
            } else {
                getFatherAddressIdById(address.getValue());
            }
        }
    }

    List<String> normIds = null;

    /**
     * Same leaf-to-root collection and reversal as getAddressIdsById, but it walks the norm tree
     * through NormController. Norm X under root W yields [W, X].
     */
    public List<String> getNormIdsById(String normId) {
        normIds = new ArrayList<>();
        normIds.add(normId);
        getFatherNormIdById(normId);
        if (normIds.size() > 1) {
            List<String> list = new ArrayList<>();
            for (int i = normIds.size() - 1; i >= 0; i--) {
                list.add(normIds.get(i));
            }
            return list;
        }
        return normIds;
    }


    protected void getFatherNormIdById(String normId) {
        Norm norm = null;
        try {
            NormController normController = new NormController();
            norm = normController.getFatherNormById(normId);
        } catch (Exception e) {
        }
        if (norm != null) {
            normIds.add(norm.getValue());
            if (norm.getFatherValue().equalsIgnoreCase("0")) {
                return;
            } else {
                getFatherNormIdById(norm.getValue());
            }
        }
    }

    /**
     * Empties every preference, including the version keys and the token, then drops and recreates
     * all tables. Afterwards the schema exists but holds no rows, and the cached token is cleared
     * so getToken reads preferences again.
     */
    public void clearAllData() {
        token = null;
        //清空sq文件配置
        sharesPrefrence.clear();
        //清空数据库文件
        DbHelper.dropAllTable();
        DbHelper.createAllTable();
    }

    public void checkVersionInfo() {

    }

    /**
     * As with addresses, a missing parent id falls back to the root marker "0".
     */
    public List<Norm> getNormListById(String fatherId) {
        if (TextUtils.isEmpty(fatherId)) {
            fatherId = "0";
        }
        NormController normController = new NormController();
        return normController.getNormListByFatherId(fatherId);
    }


    public Norm getNormById(String normId) {
        NormController normController = new NormController();
        return normController.getNormById(normId);
    }

    /**
     * 把树结构的指标保存
     */
    public void saveNormToSql(String thisId, List<AddressTree> data) {
        // Null or empty lists end the recursion, including the empty child lists of leaf nodes.
        if (data == null || data.size() == 0) {
            return;
        } else {
            NormController normController = new NormController();
            for (AddressTree addressTree : data) {
                Norm norm = new Norm();
                norm.setValue(addressTree.getValue());
                norm.setName(addressTree.getLabel());
                // Top-level call passes null, so root nodes get father value "0", which the
                // ancestor walks treat as the stop marker.
                if (thisId == null) {
                    norm.setFatherValue("0");
                } else {
                    norm.setFatherValue(thisId);
                }
                // A non-null child list marks the norm as having children even when that list is
                // empty. The parent row is inserted before its children, depth-first.
                if (addressTree.getChildren() != null) {
                    norm.setHasChildren(true);
                    normController.insertNorm(norm);
                    saveNormToSql(addressTree.getValue(), addressTree.getChildren());
                } else {
                    norm.setHasChildren(false);
                    normController.insertNorm(norm);
                }
            }
        }
    }

    /**
     * 把树结构的地址汇总路保存
     */
    public void saveAddressToSql(String thisId, List<AddressTree> data) {
        // Mirrors saveNormToSql: the same depth-first walk, the same "0" root marker and the same
        // hasChildren rule, but it writes Address rows.
        if (data == null || data.size() == 0) {
            return;
        } else {
            AddressController addressController = new AddressController();
            for (AddressTree addressTree : data) {
                Address address = new Address();
                address.setValue(addressTree.getValue());
                address.setName(addressTree.getLabel());
                if (thisId == null) {
                    address.setFatherValue("0");
                } else {
                    address.setFatherValue(thisId);
                }
                if (addressTree.getChildren() != null) {
                    address.setHasChildren(true);
                    addressController.insertAddress(address);
                    saveAddressToSql(addressTree.getValue(), addressTree.getChildren());
                } else {
                    address.setHasChildren(false);
                    addressController.insertAddress(address);
                }

            }
        }
    }


    /**
     * Expected versions of the cached trees. getNeedUpdateAddress and getNeedUpdateNorm report an
     * update while the stored version is lower than these.
     */
    private int addressVerCode = 2;
    private int normVerCode = 2;


    /**
     * Compares the stored "addressVersion" with addressVerCode. A stored 1 gives true, and once
     * setNoNeedUpdateAddress has stored 2 it gives false until the constant is raised.
     */
    public boolean getNeedUpdateAddress() {
        boolean needUpdate = false;
        int versionCode = sharesPrefrence.getInt("addressVersion");
        if (versionCode < addressVerCode) {
            logger.e("需要更新地址");
            needUpdate = true;
        } else {
            logger.e("不需要更新地址");
        }

        return needUpdate;
    }

    public void setNoNeedUpdateAddress() {
        sharesPrefrence.putInt("addressVersion", addressVerCode);
    }


    /**
     * Same check as getNeedUpdateAddress, using the "normVersion" key against normVerCode.
     */
    public boolean getNeedUpdateNorm() {
        boolean needUpdate = false;
        int versionCode = sharesPrefrence.getInt("normVersion");
        if (versionCode < normVerCode) {
            logger.e("需要更新指标");
            needUpdate = true;
        } else {
            logger.e("不需要更新指标");
        }

        return needUpdate;
    }


    public void setNoNeedUpdateNorm() {
        sharesPrefrence.putInt("normVersion", normVerCode);
    }


    /**
     * Image rows are keyed by task and address, with outfile as the local file path that
     * getImgDataByPath later looks up.
     */
    public void saveImgToSQL(int taskId, String addressId, String outfile) {
        ImageController imageController = new ImageController();
        imageController.insertImage(taskId, addressId, outfile);
    }

    public List<ImageData> getImgListByAddressId(int taskId, String addressId) {
        ImageController imageController = new ImageController();
        return imageController.getImgListByAddressId(taskId, addressId);
    }


    public List<String> getAddressIdListHasImg(int taskId) {
        ImageController imageController = new ImageController();
        return imageController.getNoRepeatAddressIds(taskId);
    }

    public int[] countImageByAddressId(int taskId, String addressId) {
        ImageController imageController = new ImageController();
        return imageController.countImageByAddressId(taskId, addressId);
    }


    public ImageData getImgDataByPath(String path) {
        ImageController imageController = new ImageController();
        return imageController.getItemByPath(path);
    }

    public ImageData getImgDataByImageId(String imageId) {
        ImageController imageController = new ImageController();
        return imageController.getItemByImageId(imageId);
    }

    /**
     * 把ImageId和本地的path结合起来
     */
    public void savaImageIdByPath(String path, String imageId) {
        // Finds the record saved for this local path. If there is none nothing is written,
        // otherwise the server image id is set and the record is written back through insertItem.
        ImageController imageController = new ImageController();
        ImageData img = imageController.getItemByPath(path);
        if (img != null) {
            img.setImageId(imageId);
            imageController.insertItem(img);
        }
    }

    /**
     * 保存最后的addressId
     */
    public void saveLastAddressId4TaskId(String lastAddressId, int taskId) {
        // One key per task, e.g. task 3 uses "taskId_3", holding the last address used in that
        // task.
        sharesPrefrence.putString("taskId_" + taskId, lastAddressId);
    }

    public String getLastAddressId4TaskId(int taskId) {
        return sharesPrefrence.getString("taskId_" + taskId);
    }

    /***************************************
     * *    用户ID和任务信息的处理
     **************************************/
    /**
     * 更新一个用户的任务信息
     */
    public void updateUserTask(List<TaskInfo> taskList) {
        // A null list does nothing. Each TaskInfo is stored whole as JSON, so later reads get back
        // every field the server sent.
        if (taskList != null) {
            UserTaskController userTaskController = new UserTaskController();
            List<UserTask> userTaskList = new ArrayList<>();
            // Rows are owned by the current token, not by the USER_ID preference, so the read and
            // delete methods below must use the same token to find them.
            String userId = getToken();
            Gson gson = new Gson();
            for (TaskInfo taskInfo : taskList) {
                UserTask item = new UserTask();
                item.setUserId(userId);
                item.setTaskId(taskInfo.getId());
                item.setTaskJson(gson.toJson(taskInfo));
                userTaskList.add(item);
            }
            userTaskController.insertList(userTaskList);
        }

    }

    /**
     * 删除当前用户的所有Item
     */
    public void deleteCurrentUserTasks() {
        String userId = getToken();
        UserTaskController userTaskController = new UserTaskController();
        userTaskController.deleteItemsByUserId(userId);
    }

    /**
     * 返回当前用户后的任务列表
     */
    public List<TaskInfo> getUserTaskList() {
        UserTaskController userTaskController = new UserTaskController();
        List<UserTask> tasks = userTaskController.getUserTaskListByUserId(getToken());
        List<TaskInfo> list = null;
        // Returns null rather than an empty list when the user has no stored tasks. Rows whose
        // JSON parses to null are skipped.
        if (tasks != null && tasks.size() != 0) {
            list = new ArrayList<>();
            for (UserTask usertask : tasks) {
                TaskInfo taskInfo = new Gson().fromJson(usertask.getTaskJson(), TaskInfo.class);
                if (taskInfo != null) {
                    list.add(taskInfo);
                }
            }
        }
        return list;

    }


    /**
     * Looks up the task within the current token's rows, so a task saved under another login is
     * not found. Returns null when no row matches.
     */
    public TaskInfo getTaskByTaskId(int taskId) {
        TaskInfo task = null;
        UserTaskController userTaskController = new UserTaskController();
        UserTask userTask = userTaskController.getUserTaskById(getToken(), taskId);
        if (userTask != null) {
            task = new Gson().fromJson(userTask.getTaskJson(), TaskInfo.class);
        }
        return task;
    }


}
