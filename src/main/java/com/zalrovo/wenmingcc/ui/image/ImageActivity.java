/*
 * Shows the photos stored for one task and address in a grid and, depending on the "type" extra,
 * either takes new photos or returns a selection to the caller. onCreate reads addressId, taskId
 * and type, then runs initDir, inittitle and initData in that order: the photo directory is
 * derived from the address, the title bar and submit button are set up for the mode, and the
 * directory is created before the stored image list is loaded. A capture writes to tempPhotoPath,
 * and onActivityResult compresses that file, records it in DataController, appends it to the grid
 * and writes location EXIF. Choosing another area reruns the three init steps.
 */
package com.zalrovo.wenmingcc.ui.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.utils.ModifyExif;
import com.zalrovo.wenmingcc.common.utils.baidumap.LocationManager;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.Address;
import com.zalrovo.wenmingcc.entity.ImageData;
import com.zalrovo.wenmingcc.ui.address.SelectAddressActivity;
import com.zalrovo.wenmingcc.ui.image.adapter.ImageListAdapter;
import com.telsatix.lib.utils.Logger;
import com.telsatix.lib.utils.TimeUtil;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    Logger logger = Logger.getLogger(ImageActivity.class);

    /**
     * Every photo directory sits under this folder on external storage.
     */
    String rootdir = Environment.getExternalStorageDirectory() + "/wenmingcc/";
    /**
     * Used as it is only when no addressId is passed; initDir replaces it otherwise.
     */
    String dir = rootdir + "海淀区/xx街道/xx小区/";
    TextView tv_title;
    Button btn_submit;
    GridView gridview;
    ImageListAdapter listAdapter;
    List<ImageData> imageList = null;
    String tempPhotoPath;
    /**
     * TYPE_SHOW lets the user shoot photos and switch areas, while TYPE_SELECT and TYPE_CASE_EDIT
     * both show checkable images and return the chosen paths, differing only in the submit button
     * text.
     */
    public static final int TYPE_SHOW = 0;//通过addressId和taskID显示图片墙
    public static final int TYPE_SELECT = 1;
    public static final int TYPE_CASE_EDIT = 2;//通过addressId和taskID显示图片墙
    int showType = TYPE_SHOW;
    int taskId;
    String addressId;
    /**
     * Request codes that onActivityResult uses to tell the camera result from the address picker
     * result.
     */
    static final int TYPE_CAPTURE_IMAGE = 99;//拍照
    static final int TYPE_CHANGE_ADDRESS = 98;//切换地址
    TextView tv_no_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        addressId = getIntent().getStringExtra("addressId");
        // A missing taskId extra falls back to 0.
        taskId = getIntent().getIntExtra("taskId", 0);
        showType = getIntent().getIntExtra("type", TYPE_SHOW);
        gridview = (GridView) findViewById(R.id.gridview);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        tv_no_task = (TextView)findViewById(R.id.tv_no_task);

        // inittitle relies on btn_submit having been found above, and initData relies on the dir
        // set by initDir.
        initDir();
        inittitle();



        initData();
    }

    private void initDir(){
        if(!TextUtils.isEmpty(addressId)){
            // The relative folder from DataController is placed under rootdir with a trailing
            // separator, so "a/b" becomes rootdir + "a/b/" and file names can be appended
            // directly.
            dir = DataController.getInstance().getImgDirByAddressId(addressId);
            dir = rootdir + dir + File.separator;
        }
        logger.e(dir);
    }

    private void inittitle(){
        View.OnClickListener titleListener = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                switch(v.getId()){

                    case R.id.btn_back:
                        ImageActivity.this.onBackPressed();
                        break;
                    case R.id.relative_next:
                        // In TYPE_SHOW the right-hand button opens the address picker; in the
                        // other modes it returns the selected images exactly as the submit button
                        // does.
                        if(showType == TYPE_SHOW){
                            selectAddress();
                        }else{
                            // The result carries the selected paths under "images" along with the
                            // current addressId; with nothing selected, a toast is shown and the
                            // activity stays open.
                            if(listAdapter != null && listAdapter.getSelectImages() != null && listAdapter.getSelectImages().size() > 0){
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("images", listAdapter.getSelectImages());
                                intent.putExtra("addressId", addressId);
                                setResult(RESULT_OK, intent);
                                finish();
                            }else{
                                showToast("请先选择照片");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.iv_avator).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(titleListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        Address address = DataController.getInstance().getAddressById(addressId);
        // The generic title stays when the address can't be found.
        tv_title.setText("图片管理");
        if(address != null){
            tv_title.setText(address.getName());
        }
        RelativeLayout relative_next = (RelativeLayout)findViewById(R.id.relative_next);
        TextView tv_right_text = (TextView)findViewById(R.id.tv_right_text);
        relative_next.setOnClickListener(titleListener);
        // Only TYPE_SHOW shows the area switch; the other two modes hide it and relabel the submit
        // button.
        if(showType == TYPE_SHOW){
            relative_next.setVisibility(View.VISIBLE);
            tv_right_text.setText("切换区域");
        }else if(showType == TYPE_CASE_EDIT){
            relative_next.setVisibility(View.GONE);
            btn_submit.setText("添加图片");
        }else{
            relative_next.setVisibility(View.GONE);
            btn_submit.setText("创建问题");
        }
    }

    private void selectAddress(){
        Intent intent = new Intent();
        intent.setClass(this, SelectAddressActivity.class);
        startActivityForResult(intent, TYPE_CHANGE_ADDRESS);
    }

    private void initData(){
        // The directory is created up front so that startCameraAct can create the output file
        // inside it.
        if(dir != null){
            File dirFile = new File(dir);
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
        }

        // Loads the stored images for the current task and address pair.
        imageList = DataController.getInstance().getImgListByAddressId(taskId, addressId);
        setAdapter(imageList);
    }

    private void setAdapter(List<ImageData> datas){
        // The empty-list hint is toggled only in TYPE_SHOW; the selection modes use the adapter's
        // check display mode instead.
        if(showType == TYPE_SHOW){
            if(datas != null && datas.size() != 0){
                tv_no_task.setVisibility(View.GONE);
            }else{
                tv_no_task.setVisibility(View.VISIBLE);
            }
            listAdapter = new ImageListAdapter(this, datas, gridview);
        }else{
            listAdapter = new ImageListAdapter(this, datas, ImageListAdapter.TYPE_SHOW_CHECK, gridview);
        }
        gridview.setAdapter(listAdapter);
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_submit:
                // In TYPE_SHOW the button launches the camera; otherwise it returns the selection,
                // as the title's right button does.
                if(showType == TYPE_SHOW){
                    startCameraAct();
                }else{
                    if(listAdapter != null && listAdapter.getSelectImages() != null && listAdapter.getSelectImages().size() > 0){
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("images", listAdapter.getSelectImages());
                        intent.putExtra("addressId", addressId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        showToast("请先选择照片");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动照相机
     */
    private void startCameraAct() {
        //设置拍照后文件的存储
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.SIMPLIFIED_CHINESE);
        // The name has one-second resolution, dir + "IMG_" + yyyyMMdd_HHmmss + ".jpg"; if a file
        // with that name already exists, the camera is not started.
        tempPhotoPath = dir + "IMG_" + sdf.format(new Date()) + ".jpg";
        File tempfile = new File(tempPhotoPath);

        if (!tempfile.exists()) {
            try {
                // A failure here is shown, and the camera is not launched.
                tempfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("照片文件创建失败");
                return;
            }
            Uri tempUri = Uri.fromFile(tempfile);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                //临时允许访问接口fileprovider
                tempUri = FileProvider.getUriForFile(this, "com.zalrovo.wenmingcc.fileprovider", tempfile);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 将拍照结果保存至tempUri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // Grants the camera app read access to the URI passed as output.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(intent, TYPE_CAPTURE_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // tempPhotoPath is set in startCameraAct, so an empty value means no capture was prepared.
        if(requestCode == TYPE_CAPTURE_IMAGE && resultCode == RESULT_OK){
            if(!TextUtils.isEmpty(tempPhotoPath)){

                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // overrideSource makes Tiny write the compressed image over the captured file
                // instead of a new one.
                options.overrideSource = true;
                Tiny.getInstance().source(tempPhotoPath).asFile().withOptions(options).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile) {
                        if(isSuccess){
                            logger.e("生成的图片路径" + outfile);
                            // Without an addressId, the compressed file stays in the folder but is
                            // neither recorded nor added to the grid.
                            if(addressId != null){
                                DataController.getInstance().saveImgToSQL(taskId, addressId, outfile);

                                addDataToAdapter(outfile);
                                // When no location is available at all, no EXIF data is written.
                                BDLocation location = LocationManager.getInstance().getLocation();
                                if(location != null){
                                    // A location with an address string writes coordinates, time
                                    // and "address（description）"; one with a latitude above 0.1
                                    // writes coordinates and time only; otherwise only the current
                                    // formatted time is written and the user is told that location
                                    // failed.
                                    if(location.getAddrStr() != null){
                                        String address = location.getAddrStr() + "（" + location.getLocationDescribe() + "）";
                                        ModifyExif.setExif(outfile, location.getLongitude() + "", location.getLatitude() + "", location.getTime(), address);
                                    }else if(location.getLatitude() > 0.1){
                                        ModifyExif.setExif(outfile, location.getLongitude() + "", location.getLatitude() + "", location.getTime(), null);
                                    }else{
                                        String timeStamp = getBeijingDate(System.currentTimeMillis());
                                        ModifyExif.setTimeExif(outfile, timeStamp);
                                        showToast("无法获取您的定位信息及地理位置，请确保设备网络正常");
                                    }

                                    // These checks only log which kind of fix was obtained.
                                    if(location.getLocType() == BDLocation.TypeGpsLocation){
                                        logger.e("gps定的位");
                                    }

                                    if(location.getLocType() == BDLocation.TypeOffLineLocation){
                                        logger.e("离线定的位");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }else if(requestCode == TYPE_CHANGE_ADDRESS && resultCode == RESULT_OK){
            // On RESULT_OK the picker is expected to return an Intent with an "addressId" extra.
            addressId = data.getStringExtra("addressId");
            if(addressId != null){

                // Uses the same order as onCreate, so the directory, title and grid all follow the
                // new address.
                initDir();
                inittitle();

                initData();
                //记录最新的地址
                DataController.getInstance().saveLastAddressId4TaskId(addressId, taskId);
            }
        }
    }

    /**
     * Builds an ImageData for the new file under the current task and address.
     */
    private void addDataToAdapter(String newfile){
        ImageData imageData = new ImageData();
        imageData.setImagePath(newfile);
        imageData.setAddressId(addressId);
        imageData.setTaskId(taskId);

        // An empty or null list gets a fresh list and a new adapter, so the empty hint is hidden;
        // otherwise the existing adapter is told that the shared list grew.
        if(imageList == null || imageList.size() == 0){
            imageList = new ArrayList<>();
            imageList.add(imageData);
            setAdapter(imageList);
        }else{
            imageList.add(imageData);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates run from onStart until onStop stops them again.
        LocationManager.getInstance().startService(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationManager.getInstance().stopService();
    }

    /**
     * Formats epoch milliseconds with "yyyy-MM-dd HH:mm:ss", returning an empty string if TimeUtil
     * throws a ParseException.
     */
    private String getBeijingDate(long time){
        String result = "";
        try{
            result = TimeUtil.longToString(time, "yyyy-MM-dd HH:mm:ss");
        }catch (ParseException e){
            e.printStackTrace();
        }
        return result;
    }

}
