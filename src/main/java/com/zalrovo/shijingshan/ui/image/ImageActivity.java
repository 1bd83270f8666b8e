/*
 * Shows the photos stored for one address within a task in a grid and, depending on the type
 * extra, either takes new photos or returns a selection. onCreate reads the extras, then runs
 * initDir, inittitle and initData in that order; choosing another address reruns the same three
 * steps. A captured photo is written into the address directory and compressed in place. It is
 * then saved to the database, added to the grid and stamped with location or time EXIF. In the
 * select and edit types, the chosen image paths go back to the caller together with the address
 * id.
 */
package com.zalrovo.shijingshan.ui.image;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.BaseActivity;
import com.zalrovo.shijingshan.common.utils.ModifyExif;
import com.zalrovo.shijingshan.common.utils.baidumap.LocationManager;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.Address;
import com.zalrovo.shijingshan.entity.ImageData;
import com.zalrovo.shijingshan.ui.address.SelectAddressActivity;
import com.zalrovo.shijingshan.ui.image.adapter.ImageListAdapter;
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

public class ImageActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    Logger logger = Logger.getLogger(ImageActivity.class);
    GridView gridview;
    ImageListAdapter listAdapter;
    /**
     * Every photo directory lives under this folder on external storage. dir starts at a fixed
     * subpath, and initDir replaces it whenever an addressId is present.
     */
    String rootdir = Environment.getExternalStorageDirectory() + "/shijingshan/";
    String dir = rootdir + "海淀区/xx街道/xx小区/";
    /**
     * Request codes that let onActivityResult tell camera results from address-picker results.
     */
    static final int TYPE_CAPTURE_IMAGE = 99;
    static final int TYPE_CHANGE_ADDRESS = 98;
    String tempPhotoPath;
    String addressId;
    Button btn_submit;
    TextView tv_title;
    List<ImageData> imageList = null;
    int taskId;
    /**
     * TYPE_SHOW browses and takes photos. TYPE_SELECT and TYPE_CASE_EDIT both show a checkable
     * grid and return the selection, differing only in the submit button label.
     */
    public static final int TYPE_SHOW = 0;
    public static final int TYPE_SELECT = 1;
    public static final int TYPE_CASE_EDIT = 2;
    int showType = TYPE_SHOW;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        addressId = getIntent().getStringExtra("addressId");
        // A missing taskId defaults to 0, and a missing type defaults to TYPE_SHOW.
        taskId = getIntent().getIntExtra("taskId", 0);
        showType = getIntent().getIntExtra("type",TYPE_SHOW);
        gridview = (GridView) findViewById(R.id.gridview);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        initDir();
        inittitle();
        initData();
    }

    private void initDir() {

        if (!TextUtils.isEmpty(addressId)) {
            // The database's directory for the address is appended to rootdir with a trailing
            // separator, so file names can be joined straight onto dir.
            dir = DataController.getInstance().getImgDirByAddressId(addressId);
            dir = rootdir + dir + File.separator;
        }
        logger.e(dir);
    }

    private void inittitle() {
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        onBackPressed();
                        break;
                    case R.id.relative_next:
                        // Only TYPE_SHOW shows this button, and there it switches the address; its
                        // result comes back under TYPE_CHANGE_ADDRESS.
                        if (showType == TYPE_SHOW){
                            selectAddress();
                        }else{
                            if (listAdapter != null  && listAdapter.getSelectImages() != null && listAdapter.getSelectImages().size() > 0) {
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("images",listAdapter.getSelectImages());
                                intent.putExtra("addressId",addressId);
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
        // The title ends up as the address name; the fixed text set first is replaced straight
        // away.
        Address address = DataController.getInstance().getAddressById(addressId);
        tv_title.setText("图片管理");
        tv_title.setText(address.getName());

        RelativeLayout relative_next = (RelativeLayout) findViewById(R.id.relative_next);
        TextView tv_right_text = (TextView) findViewById(R.id.tv_right_text);
        relative_next.setOnClickListener(titleListener);

        if (showType == TYPE_SHOW){
            relative_next.setVisibility(View.VISIBLE);
            tv_right_text.setText("切换区域");
        }else if(showType == TYPE_CASE_EDIT){
            relative_next.setVisibility(View.GONE);
            btn_submit.setText("添加图片");
        }else{
            relative_next.setVisibility(View.GONE);
            btn_submit.setText("创建案件");
        }
    }

    private void selectAddress() {
        Intent intent = new Intent();
        intent.setClass(this, SelectAddressActivity.class);
        startActivityForResult(intent, TYPE_CHANGE_ADDRESS);
    }

    private void initData() {
        // The directory and any missing parents are created before the list loads, so a later
        // photo can be written into it.
        if (dir != null) {
            File dirFile  = new File(dir);
            if (!dirFile.exists()){
                dirFile.mkdirs();
            }
        }
        // Images are looked up by both task id and address id, and the grid adapter is rebuilt
        // from them.
        imageList = DataController.getInstance().getImgListByAddressId(taskId,addressId);
        setAdapter(imageList);
    }

    private void setAdapter(List<ImageData> datas) {
        // Outside TYPE_SHOW the adapter is built with TYPE_SHOW_CHECK, and its getSelectImages
        // list is what both click handlers return.
        if ( showType == TYPE_SHOW) {
            listAdapter = new ImageListAdapter(this, datas,gridview);
        }else{
            listAdapter = new ImageListAdapter(this, datas,ImageListAdapter.TYPE_SHOW_CHECK,gridview);
        }
        gridview.setAdapter(listAdapter);
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // In TYPE_SHOW the submit button opens the camera. In the other types a non-empty
                // selection is returned with RESULT_OK under the images and addressId extras and
                // the activity finishes. An empty selection only shows a toast.
                if ( showType == TYPE_SHOW ) {
                    startCameraAct();
                }else{
                    if (listAdapter != null  && listAdapter.getSelectImages() != null && listAdapter.getSelectImages().size() > 0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("images",listAdapter.getSelectImages());
                        intent.putExtra("addressId",addressId);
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
     * 调用系统相机拍照
     */
    private void startCameraAct() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.SIMPLIFIED_CHINESE);
        // The name is IMG_ plus a date-time stamp to the second, so two taps within the same
        // second yield the same path.
        tempPhotoPath = dir + "IMG_" + sdf.format(new Date()) + ".jpg";

        File tempfile = new File(tempPhotoPath);
        // The camera is launched only when this file does not exist yet. If it already exists, or
        // creating it fails, no photo is taken.
        if (!tempfile.exists()) {
            try {
                tempfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("照片文件创建失败");
                return;
            }
            Uri tempUri = Uri.fromFile(tempfile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tempUri = FileProvider.getUriForFile(ImageActivity.this, "com.zalrovo.shijingshan.fileprovider", tempfile);
            }
            //拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // Lets the camera app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, TYPE_CAPTURE_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //相机待处理事务
        if (requestCode == TYPE_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // tempPhotoPath holds the file created in startCameraAct.
            if (!TextUtils.isEmpty(tempPhotoPath)) {
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // overrideSource makes Tiny write the compressed image over the source file.
                options.overrideSource = true;
                Tiny.getInstance().source(tempPhotoPath).asFile().withOptions(options).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess,String outfile) {
                        if (isSuccess){
                            logger.e("生成的图片路径"+outfile);
                            // Nothing is saved or shown unless compression succeeded and an
                            // address is set, and the record is stored before the grid is updated.
                            if (addressId != null) {
                                DataController.getInstance().saveImgToSQL(taskId, addressId, outfile);
                                addDataToAdapter(outfile);
                                BDLocation location = LocationManager.getInstance().getLocation();
                                String address;
                                // The EXIF written depends on the fix. With an address string it
                                // holds the coordinates, fix time and "address（description）". With
                                // no address but latitude above 0.1 it holds the coordinates and
                                // time only. Otherwise only the current formatted time is written
                                // and a toast warns the user. A fix with no address and latitude
                                // 0.0 therefore falls to the time-only case, and with no location
                                // at all no EXIF is written.
                                if (location != null) {
                                    if (location.getAddrStr() != null) {

                                        address = location.getAddrStr() + "（" + location.getLocationDescribe() + "）";
                                        ModifyExif.setExif(outfile, location.getLongitude() + "", location.getLatitude() + "", location.getTime(), address);
                                    }else{
                                        if (location.getLatitude() > 0.1){
                                            ModifyExif.setExif(outfile, location.getLongitude() + "", location.getLatitude() + "", location.getTime(), null);
                                        }else{
                                            //时间戳
                                            String timeStamp = getBeijingDate(System.currentTimeMillis());
                                            ModifyExif.setTimeExif(outfile, timeStamp);
                                            showToast("无法获取您的定位信息及地理位置，请确保设备网络正常");
                                        }
                                    }
                                    // The location type checks only log whether the fix came from
                                    // GPS or from offline positioning.
                                    if (location.getLocType() == BDLocation.TypeGpsLocation) {
                                        logger.e("gps定的位");
                                    }

                                    if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                                        logger.e("离线定的位");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else if (requestCode == TYPE_CHANGE_ADDRESS && resultCode == RESULT_OK) {
            //地址改变
            addressId = data.getStringExtra("addressId");
            // A null addressId leaves the directory, title and grid unchanged. Otherwise the setup
            // steps rerun for the new address, and it is saved as the task's last address.
            if (addressId != null) {
                initDir();
                inittitle();
                initData();
                DataController.getInstance().saveLastAddressId4TaskId(addressId,taskId);
            }
        }
    }

    /**
     * Builds a record matching the one just saved to the database. A non-empty list gets the entry
     * appended and the adapter notified. A null or empty list is replaced by a new list holding
     * it, and a new adapter is built around that list.
     */
    private void addDataToAdapter(String newfile) {
        ImageData imageData = new ImageData();
        imageData.setImagePath(newfile);
        imageData.setAddressId(addressId);
        imageData.setTaskId(taskId);
        if (imageList != null && imageList.size() != 0) {
            imageList.add(imageData);
            listAdapter.notifyDataSetChanged();
        } else {
            imageList = new ArrayList<ImageData>();
            imageList.add(imageData);
            setAdapter(imageList);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates run only while the activity is started. The EXIF step reads whatever
        // fix LocationManager holds when compression finishes.
        LocationManager.getInstance().startService(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationManager.getInstance().stopService();
    }

    /**
     * Produces the time used for the time-only EXIF. On ParseException the stack trace is printed
     * and an empty string is returned.
     */
    private String getBeijingDate(long time){
        String result = "";
        try {
            result = TimeUtil.longToString(time, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
