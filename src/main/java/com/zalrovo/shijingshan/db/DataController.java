/*
 * Single entry point for the app's local storage: preference-backed session values (token, user
 * info, update flags, per-task notes) and greenDAO tables for addresses, norms, images and user
 * tasks. initial must run once with a Context before any other method, because it sets the
 * preferences helper and opens and creates the database that later calls rely on. Address and norm
 * trees arrive as AddressTree lists and are flattened into rows linked by fatherValue, and the
 * ancestor methods walk those links back up. Task lists are stored under the current token as Gson
 * JSON and parsed back on read.
 */
package com.zalrovo.shijingshan.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrovo.shijingshan.db.sqlite.DBController.AddressController;
import com.zalrovo.shijingshan.db.sqlite.DBController.ImageController;
import com.zalrovo.shijingshan.db.sqlite.DBController.NormController;
import com.zalrovo.shijingshan.db.sqlite.DBController.UserTaskController;
import com.zalrovo.shijingshan.entity.Address;
import com.zalrovo.shijingshan.entity.ImageData;
import com.zalrovo.shijingshan.entity.Norm;
import com.zalrovo.shijingshan.entity.UserTask;
import com.zalrovo.shijingshan.entity.response.AddressTree;
import com.zalrovo.shijingshan.entity.response.TaskInfo;
import com.zalrovo.shijingshan.entity.response.UserInfo;
import com.telsatix.lib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataController {

    private static DataController dataController = null;
    private SharePreferencesHelper sharesPrefrence;
    private Context context;
    Logger logger = Logger.getLogger(DataController.class);
    public DataController() {

    }

    String token = null;

    /**
     * Returns the one shared instance, created lazily on the first call; it holds no storage until
     * initial is called on it.
     */
    public synchronized static DataController getInstance() {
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
     * Must come before any other method, since sharesPrefrence stays null and the database
     * unopened until here. Table creation passes true to greenDAO, so existing tables and their
     * data are kept when this runs on every start.
     */
    public void initial(Context mContext) {
        this.context = mContext;
        sharesPrefrence = SharePreferencesHelper.getComplexPreferences(mContext);

        DbHelper.openDatabse(mContext);
        DbHelper.createAllTable();
    }

    public long getTimeOffset() {
        return sharesPrefrence
                .getLong(SharePreferencesKey.TIME_OFFSET);
    }

    public void setTimeOffset(long time) {
        sharesPrefrence.putLong(SharePreferencesKey.TIME_OFFSET, time);
    }

    public String getCurrentUserID() {
        return sharesPrefrence
                .getString(SharePreferencesKey.USER_ID);
    }

    public void setCurrentUserID(String userID) {
        sharesPrefrence.putString(SharePreferencesKey.USER_ID, userID);
    }

    /**
     * Stores the token first, which also refreshes the in-memory cache, then writes the whole
     * UserInfo as Gson JSON under USERINFO so getUserInfo can rebuild it.
     */
    public void saveUserInfo(UserInfo userInfo) {
        saveToken(userInfo.getToken());
        setCurrentUserID(userInfo.getToken());
        sharesPrefrence.putString(SharePreferencesKey.USERINFO,
                new Gson().toJson(userInfo));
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
     * Per-task note kept under a key built from the task id, e.g. taskId 7 gives "area_text7";
     * empty or null text removes the key instead of storing an empty string.
     */
    public void saveDescribe(String area_text, int taskId) {
        if (TextUtils.isEmpty(area_text)){
            sharesPrefrence.remove("area_text" + taskId);
        }else{
            sharesPrefrence.putString("area_text" + taskId, area_text);
        }
    }

    public String getLastDescribe(int taskId) {
        return sharesPrefrence.getString("area_text" + taskId);
    }

    /**
     * The token is cached in memory. Preferences are read only on the first call, or after
     * clearUserInfo or clearAllData resets the cache.
     */
    public String getToken() {
        if (token == null) {
            token = sharesPrefrence
                    .getString(SharePreferencesKey.TOKEN);
        }
        return token;
    }

    /**
     * Resetting the cached token makes the next getToken reread preferences, where the token is
     * now removed; USER_ID and per-task keys stay in place.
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
     * An empty stored path is turned into null, so callers need only a null check.
     */
    public String getUpdateAPKFilePath() {
        String path = sharesPrefrence.getString("updatePath");
        if (TextUtils.isEmpty(path))
            path = null;
        return path;
    }

    /**
     * 地址数据版本号
     */
    private int addressVerCode = 2;
    /**
     * 指标数据版本号
     */
    private int normVerCode = 2;
    /**
     * Scratch state shared by the recursive helpers below: path is built by getImgDirByAddressId,
     * while addressIds and normIds collect ancestor ids. Each public method sets its field afresh
     * before the recursion starts.
     */
    String path = null;
    List<String> addressIds = null;
    List<String> normIds = null;

    public  void addAddressList(List<Address> addressList){
        AddressController addressController = new AddressController();
        addressController.insertList(addressList);
    }

    /**
     * An empty or null fatherId means the top level, which saveAddressToSql stores with
     * fatherValue "0".
     */
    public List<Address> getAddressListById(String fatherId){
        if (TextUtils.isEmpty(fatherId)){
            fatherId = "0";
        }

        AddressController addressController = new AddressController();
        return addressController.getAddressListByFatherId(fatherId);
    }

    public Address getAddressById(String addressId){
        AddressController addressController = new AddressController();
        return addressController.getAddressById(addressId);
    }

    /**
     * Builds a directory path from address names, starting with this address's name and prepending
     * each ancestor's name. With names "A", "B", "C" from root to leaf and '/' as separator, the
     * result is "A/B/C". addressId must exist in the table, because the result of getAddressById
     * is dereferenced directly.
     */
    public String getImgDirByAddressId(String addressId){
        path = getAddressById(addressId).getName();
        getFatherAddressById(getAddressById(addressId).getValue());
        return path;
    }

    /**
     * Prepends the name of the address returned for this id, then recurses with that address's
     * value until one whose fatherValue is "0" is reached. A lookup exception or a null result
     * ends the walk quietly and leaves the path built so far.
     */
    protected void getFatherAddressById(String addressId){
        Address address = null;
        try {
            address = new AddressController().getFatherAddressById(addressId);
        } catch (Exception e) {

        }
        if (address!=null) {
            path = address.getName() + File.separator + path;
            if (!address.getFatherValue().equalsIgnoreCase("0")) {
                getFatherAddressById(address.getValue());
            }
        }
    }
    /**
     * 根据addressId获取数组
     * @param addressId
     * @return
     */
    public List<String> getAddressIdsById(String addressId){
        // Starts with the id itself, adds each ancestor id, then reverses the list so it runs from
        // the root. If C's parent is B and B's parent is A (fatherValue "0"), the walk gives [C,
        // B, A] and the result is [A, B, C]. When no parent is found, the one-element list is
        // returned as it is.
        addressIds = new ArrayList<>();
        addressIds.add(addressId);
        getFatherAddressIdById(addressId);
        List<String> temp = null;
        if (addressIds.size()>1) {
            temp = new ArrayList<>();
            for (int i = addressIds.size() - 1; i >= 0; i--) {
                temp.add(addressIds.get(i));
            }
        }else {
            temp = addressIds;
        }
        return temp;
    }

    /**
     * Same walk as getFatherAddressById, but it appends ancestor values to addressIds; exceptions
     * and null results stop it without error.
     */
    protected void getFatherAddressIdById(String addressId){
        Address address = null;
        try {
            address = new AddressController().getFatherAddressById(addressId);
        } catch (Exception e) {

        }
        if (address!=null) {
            addressIds.add(address.getValue());
            if (!address.getFatherValue().equalsIgnoreCase("0")) {
                getFatherAddressIdById(address.getValue());
            }
        }
    }

    /**
     * 根据normId获取数组
     * @param normId
     * @return
     */
    public List<String> getNormIdsById(String normId){
        // Norm counterpart of getAddressIdsById: it returns the chain from the root, walked
        // through NormController.
        normIds = new ArrayList<>();
        normIds.add(normId);
        getFatherNormIdById(normId);
        List<String> temp = null;
        if (normIds.size()>1) {
            temp = new ArrayList<>();
            for (int i = normIds.size() - 1; i >= 0; i--) {
                temp.add(normIds.get(i));
            }
        }else {
            temp = normIds;
        }
        return temp;
    }

    protected void getFatherNormIdById(String normId){
        Norm norm = null;
        try {
            norm = new NormController().getFatherNormById(normId);
        } catch (Exception e) {

        }
        if (norm!=null) {
            normIds.add(norm.getValue());
            if (!norm.getFatherValue().equalsIgnoreCase("0")) {
                getFatherNormIdById(norm.getValue());
            }
        }
    }

    /**
     * Wipes every preference and the cached token, then drops and recreates all tables so the DAOs
     * find empty tables rather than missing ones; the drop has to come first.
     */
    public void clearAllData(){
        token = null;
        sharesPrefrence.clear();
        DbHelper.dropAllTable();
        DbHelper.createAllTable();
    }

    public void checkVersionInfo(){
    }

    public List<Norm> getNormListById(String fatherId){
        if (TextUtils.isEmpty(fatherId)){
            fatherId = "0";
        }

        NormController normController = new NormController();
        return normController.getNormListByFatherId(fatherId);
    }

    public Norm getNormById(String normId){
        NormController normController = new NormController();
        return normController.getNormById(normId);
    }

    /**
     * Flattens the tree depth first. Each node is inserted before its children, which are then
     * saved with the node's value as their fatherValue, and a null fatherId marks top-level nodes
     * with "0". hasChildren follows whether getChildren is non-null, so a node with an empty list
     * is flagged true though no rows follow it.
     */
    public void saveNormToSql(String fatherId, List<AddressTree> normTree){
        if (normTree == null || normTree.size()==0)
            return;
        NormController normController = new NormController();
        for (AddressTree tree : normTree){
            Norm norm = new Norm();
            norm.setValue(tree.getValue());
            norm.setName(tree.getLabel());
            if (fatherId == null)
                norm.setFatherValue("0");
            else
                norm.setFatherValue(fatherId);
            if (tree.getChildren()!=null){
                norm.setHasChildren(true);
                normController.insertNorm(norm);

                saveNormToSql(tree.getValue(), tree.getChildren());
            }else{
                norm.setHasChildren(false);
                normController.insertNorm(norm);
            }
        }
    }

    /**
     * Same flattening as saveNormToSql, writing Address rows through one AddressController per
     * level.
     */
    public void saveAddressToSql(String fatherId, List<AddressTree> allTree){
        if (allTree == null || allTree.size()==0)
            return;
        AddressController addressController = new AddressController();
        for (AddressTree tree : allTree){
            Address address = new Address();
            address.setValue(tree.getValue());
            address.setName(tree.getLabel());
            if (fatherId == null)
                address.setFatherValue("0");
            else
                address.setFatherValue(fatherId);
            if (tree.getChildren()!=null){
                address.setHasChildren(true);
                addressController.insertAddress(address);

                saveAddressToSql(tree.getValue(), tree.getChildren());
            }else{
                address.setHasChildren(false);
                addressController.insertAddress(address);
            }
        }
    }

    /**
     * Compares the stored "addressVersion" with addressVerCode. A stored 1 is below 2, so it
     * returns true. Once setNoNeedUpdateAddress has stored 2, it returns false until
     * addressVerCode is raised.
     */
    public boolean getNeedUpdateAddress(){

        boolean needUpdate = false;

        int addressVersion = sharesPrefrence.getInt("addressVersion");
        if (addressVersion < addressVerCode){
            logger.e("需要更新地址");
            needUpdate = true;
        }else{
            logger.e("不需要更新地址");
        }

        return needUpdate;
    }

    public void setNoNeedUpdateAddress(){
        sharesPrefrence.putInt("addressVersion", addressVerCode);
    }

    /**
     * Same check as getNeedUpdateAddress, using "normVersion" and normVerCode.
     */
    public boolean getNeedUpdateNorm(){
        boolean needUpdate = false;
        int normVersion = sharesPrefrence.getInt("normVersion");
        if (normVersion < normVerCode){
            logger.e("需要更新指标");
            needUpdate = true;
        }else{
            logger.e("不需要更新指标");
        }

        return needUpdate;
    }

    public void setNoNeedUpdateNorm(){
        sharesPrefrence.putInt("normVersion", normVerCode);
    }

    /**
     *  保存拍照图片到数据库
     * @param taskId  任务id
     * @param addressId 地址id
     * @param outfile 地址
     */
    public void saveImgToSQL(int taskId, String addressId, String outfile){
        ImageController imgController = new ImageController();
        imgController.insertImage(taskId, addressId, outfile);
    }

    /**
     * 根据taskId 和 addressId 获取图片列表
     * @param taskId
     * @param addressId
     * @return
     */
    public List<ImageData> getImgListByAddressId(int taskId, String addressId){
        ImageController imgController = new ImageController();
        return imgController.getImgListByAddressId(taskId, addressId);
    }

    /**
     * 根据taskId 获取存在图片的地址id列表(去重)
     * @param taskId
     * @return
     */
    public List<String> getAddressIdListHasImg(int taskId){
        ImageController imgController = new ImageController();
        return imgController.getNoRepeatAddressIds(taskId);
    }

    /**
     * 某个地址拍摄的图片数量和上传图片的数量
     * @param taskId
     * @param addressId
     * @return
     */
    public  int[] countImageByAddressId(int taskId, String addressId){
        ImageController imgController = new ImageController();
        return imgController.countImageByAddressId(taskId, addressId);
    }

    public ImageData getImgDataByPath(String path){
        ImageController imgController = new ImageController();
        return imgController.getItemByPath(path);
    }

    public ImageData getImgDataByImageId(String imageId){
        ImageController imgController = new ImageController();
        return imgController.getItemByImageId(imageId);
    }

    /**
     * Looks up the image row by file path, sets its imageId and writes it back through insertItem;
     * a path with no row is ignored.
     */
    public void savaImageIdByPath(String path, String imageId){
        ImageController imgController = new ImageController();
        ImageData itemData = imgController.getItemByPath(path);
        if (itemData != null){
            itemData.setImageId(imageId);
            imgController.insertItem(itemData);
        }
    }

    /**
     * Remembers the last address used in a task under "taskId_" plus the id, e.g. "taskId_7".
     */
    public void saveLastAddressId4TaskId(String addressId, int taskId){
        sharesPrefrence.putString("taskId_" + taskId, addressId);
    }

    public String getLastAddressId4TaskId(int taskId){
        return sharesPrefrence.getString("taskId_" + taskId);
    }


    /**
     * Tasks are stored with the current token as their user id, and each TaskInfo is serialized
     * whole to JSON; a null list does nothing.
     */
    public void updateUserTask(List<TaskInfo> taskInfos){
        if (taskInfos != null) {
            List<UserTask> userTaskList = new ArrayList<>();
            String userId = getToken();
            Gson gson = new Gson();
            for (TaskInfo taskInfo : taskInfos) {
                UserTask userTask = new UserTask();
                userTask.setUserId(userId);
                userTask.setTaskId(taskInfo.getId());
                userTask.setTaskJson(gson.toJson(taskInfo));
                userTaskList.add(userTask);
            }
            UserTaskController userTaskController = new UserTaskController();
            userTaskController.insertList(userTaskList);
        }
    }

    /**
     * Rows are chosen by getToken, so calling this after clearUserInfo no longer targets the
     * previous user's rows.
     */
    public void deleteCurrentUserTasks(){
        String userId = getToken();
        UserTaskController userTaskController = new UserTaskController();
        userTaskController.deleteItemsByUserId(userId);
    }

    /**
     * Returns null, not an empty list, when the current token has no stored tasks; rows whose JSON
     * parses to null are skipped.
     */
    public List<TaskInfo> getUserTaskList(){
        List<TaskInfo> list = null;
        String userId = getToken();
        UserTaskController userTaskController = new UserTaskController();
        List<UserTask> userTasks = userTaskController.getUserTaskListByUserId(userId);
        if (userTasks != null && userTasks.size()!=0){
            list = new ArrayList<>();
            for (UserTask usertask : userTasks){
                String json = usertask.getTaskJson();
                Gson gson = new Gson();
                TaskInfo taskInfo = gson.fromJson(json, TaskInfo.class);
                if (taskInfo != null)
                    list.add(taskInfo);
            }
        }
        return list;
    }

    /**
     * Finds the task by id among the current token's rows and parses its JSON; null when no row
     * matches.
     */
    public TaskInfo getTaskByTaskId(int taskId){
        TaskInfo taskInfo = null;
        String userId = getToken();
        UserTaskController userTaskController = new UserTaskController();
        UserTask userTask = userTaskController.getUserTaskById(userId, taskId);
        if (userTask!=null){
            Gson gson = new Gson();
            taskInfo = gson.fromJson(userTask.getTaskJson(), TaskInfo.class);
        }
        return  taskInfo;
    }

}
