/*
 * Lets a user create a new case report or re-edit an existing one: area, one or more norms, check
 * time, location on a map, area text, description and photos. onCreate reads showType from the
 * intent; report mode fills the form from photo paths and their EXIF tags through initData and
 * updateCaseLocation, while re-edit mode decodes a Case from JSON and fills the form through
 * bindCaseToUI. Submitting runs a chain: prepareUploadData uploads one pending photo per pass and
 * calls itself again after each success, and once none are pending, collectionAnswers builds a
 * Ucase and report sends it. latLng holds the coordinate pair sent as lnglat, and every map
 * display first passes that pair through GPSUtil.gcj02_To_Bd09. imageIdSet and the norm rows in
 * linear_norm_content are the other state read at submit time.
 */
package com.zalrovo.wenmingcc.ui.casedetail;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.utils.ModifyExif;
import com.zalrovo.wenmingcc.common.utils.baidumap.GPSUtil;
import com.zalrovo.wenmingcc.common.utils.http.HttpRequest;
import com.zalrovo.wenmingcc.common.utils.http.ObservableDecorator;
import com.zalrovo.wenmingcc.db.DataController;
import com.zalrovo.wenmingcc.entity.ImageData;
import com.zalrovo.wenmingcc.entity.Norm;
import com.zalrovo.wenmingcc.entity.request.Ucase;
import com.zalrovo.wenmingcc.entity.response.BaiduAddressRsp;
import com.zalrovo.wenmingcc.entity.response.BaseRsp;
import com.zalrovo.wenmingcc.entity.response.Case;
import com.zalrovo.wenmingcc.entity.response.UploadImgRsp;
import com.zalrovo.wenmingcc.ui.BaiduMapActivity;
import com.zalrovo.wenmingcc.ui.image.ImageActivity;
import com.zalrovo.wenmingcc.ui.image.adapter.GridViewUtil;
import com.zalrovo.wenmingcc.ui.image.adapter.ImageListAdapter;
import com.zalrovo.wenmingcc.ui.norm.SelectNormActivity;
import com.telsatix.lib.utils.CipherUtil;
import com.telsatix.lib.utils.DateUtils;
import com.telsatix.lib.utils.TimeUtil;
import com.telsatix.lib.utils.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Acts as the grid's item-click listener and as the shared click handler for the submit button,
 * the norm label and the location icon.
 */
public class CaseEditActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The request codes tell apart the three child screens whose results arrive in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_PHOTO = 98;
    private static final int REQUEST_CODE_SET_LOCATION = 99;
    public static final int REQUEST_CODE_SELECT_NORM = 88;
    /**
     * showType decides which intent extras onCreate reads and which reportCase overload report
     * uses.
     */
    public static final int TYPE_REPORT = 0;
    public static final int TYPE_REEDIT = 1;
    private int showType = TYPE_REPORT;

    EditText et_area_text;
    EditText et_describe;
    GridView gridview;
    MapView baiduMapView;
    ImageListAdapter listAdapter;
    TextView tv_title;
    Button btn_submit;
    TextView tv_norm;
    TextView tv_location;
    ImageView iv_location;
    GeoCoder geoCoder;
    TextView tv_address;
    TextView tv_checktime;

    /**
     * Holds the last, most specific area id. It feeds the address label, the extras sent to the
     * image picker and the getAddressIdsById lookup at submit.
     */
    String addressId;
    /**
     * Photo paths passed in by the caller; only report mode reads them.
     */
    ArrayList<String> images;
    int taskId;
    ScrollView scrollView;
    LinearLayout linear_norm_content;
    /**
     * Filled by getUnuploadImagePaths with the ids of photos that already have a server id;
     * collectionAnswers sends exactly this set.
     */
    HashSet<String> imageIdSet = new HashSet<>();
    /**
     * Coordinates sent as lnglat; null means no location has been set yet, and then lnglat is left
     * out of the request.
     */
    LatLng latLng = null;
    /**
     * Only set in re-edit mode, where collectionAnswers reads its task id.
     */
    Case caseEdit = null;
    /**
     * Passed to the two-argument reportCase overload when re-editing.
     */
    String caseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_report);

        // A missing extra falls back to TYPE_REPORT.
        showType = getIntent().getIntExtra("showType", TYPE_REPORT);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_location = findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);
        tv_checktime = (TextView) findViewById(R.id.tv_checktime);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_norm = (TextView) findViewById(R.id.tv_norm);
        et_describe = findViewById(R.id.et_describe);
        et_area_text = findViewById(R.id.et_area_text);
        gridview = (GridView) findViewById(R.id.gridview);
        baiduMapView = findViewById(R.id.baiduMapView);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        tv_norm.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollview);
        linear_norm_content = findViewById(R.id.linear_norm_content);

        initTitleView();
        initBaidu();
        // Puts the initial focus on the norm label instead of leaving it to the layout's default.
        tv_norm.setFocusable(true);
        tv_norm.requestFocus();
        tv_norm.setFocusableInTouchMode(true);
        tv_norm.requestFocusFromTouch();
        if (showType == TYPE_REPORT) {
            addressId = getIntent().getStringExtra("addressId");
            images = getIntent().getStringArrayListExtra("images");
            // A missing taskId extra becomes 0.
            taskId = getIntent().getIntExtra("taskId", 0);
            initData();
        } else if (showType == TYPE_REEDIT) {
            String caseJson = getIntent().getStringExtra("case");
            caseEdit = new Gson().fromJson(caseJson, Case.class);
            caseUrl = getIntent().getStringExtra("caseUrl");
            tv_title.setText("修改问题信息");
            btn_submit.setText("重新上报问题");
            // Requires the decoded case to carry a non-empty area_ids list, because this reads
            // index size()-1 directly, e.g. ["1","12","123"] gives "123".
            addressId = caseEdit.getArea_ids().get(caseEdit.getArea_ids().size()-1);
            taskId = caseEdit.getTask_id();
            // Runs after the title was set by initTitleView, so the re-edit title and button text
            // set just above are not overwritten.
            bindCaseToUI(caseEdit);
        }
    }

    /**
     * Copies every filled field of the case into the form; fields that are null or empty leave
     * their views unchanged.
     */
    private void bindCaseToUI(Case caseInfo) {
        if (caseInfo != null) {
            if (caseInfo.getArea_ids() != null && caseInfo.getArea_ids().size() > 0) {
                addressId = caseInfo.getArea_ids().get(caseInfo.getArea_ids().size()-1);
                String address = DataController.getInstance().getImgDirByAddressId(addressId);
                // File.separator is used as a regex, so an area directory "a/b/c" is shown as "a -
                // b - c".
                address = address.replaceAll(File.separator, " - ");
                tv_address.setText(address);
            }

            // Each standard_ids row is a norm path; the last non-null entry is the selected norm,
            // e.g. {"5","17",null} gives index 1 and norm "17". Rows that are all null give -1 and
            // are skipped.
            if (caseInfo.getStandard_ids() != null && caseInfo.getStandard_ids().length > 0) {
                for (String[] normIterm : caseInfo.getStandard_ids()) {
                    if (normIterm == null || normIterm.length <= 0) continue;
                    int index = getLastIndex(normIterm);
                    if (index >= 0) addNormView(normIterm[index]);
                }
            }

            tv_checktime.setText(getBeijingDate(caseInfo.getInspected_at()));
            tv_location.setText(caseInfo.getAddress());
            String desc = caseInfo.getArea_text();
            if (!TextUtils.isEmpty(desc)) {
                et_area_text.setText(desc);
            }

            if (caseInfo.getDescribe() != null) {
                et_describe.setText(caseInfo.getDescribe());
            }
            if (caseInfo.getLnglat() != null && caseInfo.getLnglat().size() > 0) {
                // lnglat is stored as [longitude, latitude], so index 1 is the latitude. latLng
                // keeps the stored pair, and only the marker gets the converted pair.
                latLng = new LatLng(caseInfo.getLnglat().get(1), caseInfo.getLnglat().get(0));
                double d[] = GPSUtil.gcj02_To_Bd09(caseInfo.getLnglat().get(1), caseInfo.getLnglat().get(0));
                bindMarkerToMap(new LatLng(d[0], d[1]));
            }
            if (caseInfo.getImages() != null && caseInfo.getImages().size() > 0) {
                List<ImageData> list = new ArrayList<>();
                // Images with no local record become remote entries whose path is oss_url +
                // imageId. Because their imageId is set, getUnuploadImagePaths counts them as
                // uploaded.
                for (String imageId : caseInfo.getImages()) {
                    ImageData imageData = DataController.getInstance().getImgDataByImageId(imageId);
                    if (imageData == null) {
                        imageData = new ImageData();
                        imageData.setTaskId(caseInfo.getTask_id());
                        imageData.setImageId(imageId);
                        imageData.setImagePath(caseInfo.getOss_url() + imageId);
                    }
                    list.add(imageData);
                }
                setAdapter(list, ImageListAdapter.TYPE_SHOW_DELETE);
            }
        }
    }

    /**
     * Wires map touch handling and the reverse geocoder that is used after a marker drag.
     */
    private void initBaidu() {
        // While a finger is down or moving on the map surface, the ScrollView is told not to
        // intercept, so map gestures are not taken over by scrolling. ACTION_UP gives scrolling
        // back. Returning false still lets the map handle the event.
        baiduMapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    baiduMapView.setFocusable(true);
                    baiduMapView.requestFocus();
                    baiduMapView.setFocusableInTouchMode(true);
                    baiduMapView.requestFocusFromTouch();
                }
                return false;
            }
        });
        // 创建地理编码检索实例
        geoCoder = GeoCoder.newInstance();
        // 创建地理编码检索监听者
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            // 返回地理编码检索结果
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }

            // 返回反地理编码检索结果
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
                // The reverse-geocode location is passed through bd09_To_Gcj02 before it is
                // stored, so latLng stays in the same form as the values loaded from EXIF or from
                // the case.
                double d[] = GPSUtil.bd09_To_Gcj02(result.getLocation().latitude, result.getLocation().longitude);
                CaseEditActivity.this.latLng = new LatLng(d[0], d[1]);
                CaseEditActivity.this.tv_location.setText(result.getAddress() + result.getSematicDescription());
            }
        };
        // 设置地理编码检索监听者
        geoCoder.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Report-mode setup. It does nothing when addressId is empty, and it needs images to be
     * non-null otherwise.
     */
    private void initData() {
        if (!TextUtils.isEmpty(addressId)) {
            String address = DataController.getInstance().getImgDirByAddressId(addressId);
            address = address.replaceAll(File.separator, "-");
            tv_address.setText(address);

            List<ImageData> datas = new ArrayList<>();
            // Paths with no local image record are left out of the grid, but all paths still go to
            // updateCaseLocation.
            for (String path : images) {
                ImageData data = DataController.getInstance().getImgDataByPath(path);
                if (data != null) {
                    datas.add(data);
                }
            }
            updateCaseLocation(images);
            // Prefills the area text with the text saved by the last successful report for this
            // task.
            String desc = DataController.getInstance().getLastDescribe(taskId);
            if (!TextUtils.isEmpty(desc)) {
                et_area_text.setText(desc);
            }
            setAdapter(datas, ImageListAdapter.TYPE_SHOW_DELETE);
        }
    }

    /**
     * Scans the EXIF of every path. Each tag is kept independently and a later path overwrites an
     * earlier one, so with photo 1 having only a time and photo 2 only GPS, the time comes from
     * photo 1 and the coordinates from photo 2.
     */
    private void updateCaseLocation(List<String> paths) {
        String checkTime = null;
        String longitude = null;
        String latitude = null;
        String location = null;

        for (String path : paths) {
            ExifInterface exif = ModifyExif.getExif(path);
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                checkTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            // The values under the GPS _REF tags are later parsed with Double.parseDouble, so
            // these images must carry plain numeric strings there.
            if (exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
                longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            }

            if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
                latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            }
            if (exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION) != null) {
                // The image description tag holds Base64 text that CipherUtil turns into the
                // stored address.
                location = CipherUtil.decryptWithBase64(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
            }
        }
        if (checkTime != null) {
            tv_checktime.setText(checkTime);
        } else {
            // Without any EXIF time, the current time is shown as the check time.
            checkTime = getBeijingDate(System.currentTimeMillis());
            tv_checktime.setText(checkTime);
        }

        // A longitude is assumed to come with a latitude; the two are parsed as a pair.
        if (longitude != null) {
            logger.e("经度" + longitude);
            logger.e("纬度" + latitude);
            latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            double d[] = GPSUtil.gcj02_To_Bd09(Double.parseDouble(latitude), Double.parseDouble(longitude));
            bindMarkerToMap(new LatLng(d[0], d[1]));
        }
        // A decoded address containing "null" counts as missing. The code then asks the Baidu
        // address service using the converted coordinates, and only a status of 0 updates the
        // label.
        if (location != null && !location.contains("null")) {
            tv_location.setText(location);
        } else {
            if (longitude != null) {
                latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                double d[] = GPSUtil.gcj02_To_Bd09(Double.parseDouble(latitude), Double.parseDouble(longitude));
                Observable<BaiduAddressRsp> observable = HttpRequest.getInstance().getBaiduAddressByLatLng(d[0], d[1]);
                ObservableDecorator.decorate(observable).subscribe(new Subscriber<BaiduAddressRsp>() {
                    @Override
                    public void onCompleted() {
                        logger.e("完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.e("异常" + e.getMessage());
                        dismissProgressDialog();
                        ToastUtils.showToast(getBaseContext(), "获取图片逆地理编码失败");
                    }

                    @Override
                    public void onNext(BaiduAddressRsp rsp) {
                        if (rsp.getStatus() == 0) {
                            String address = rsp.getResult().getFormatted_address();
                            tv_location.setText(address);
                        }
                    }
                });
            }
        }
    }

    /**
     * Expects already converted coordinates. It centers the map there at zoom 18 and shows a
     * single marker. Each call installs a new drag listener, and that listener starts a reverse
     * geocode when a drag ends.
     */
    private void bindMarkerToMap(LatLng latLng) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker);
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .draggable(false)//设置是否可拖动标志
                .icon(bitmap);
        baiduMapView.getMap().setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
            }

            public void onMarkerDragEnd(Marker marker) {
                // 获取marker的当前经纬度
                LatLng point = marker.getPosition();
                //使用新经纬度查询地址详情
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            }

            public void onMarkerDragStart(Marker marker) {
            }
        });
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(18)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        baiduMapView.getMap().setMapStatus(mMapStatusUpdate);
        // Clearing before adding makes repeated calls replace the marker rather than stack
        // markers.
        baiduMapView.getMap().clear();
        baiduMapView.getMap().addOverlay(option);
    }

    /**
     * Builds a new adapter on every call, replacing the previous list. In delete mode, only onAdd
     * does anything, opening ImageActivity for this area and task. The grid height is then
     * recomputed from its children.
     */
    private void setAdapter(List<ImageData> datas, int showType) {
        listAdapter = new ImageListAdapter(this, datas, showType, gridview);
        gridview.setAdapter(listAdapter);
        gridview.setOnItemClickListener(this);
        if (showType == ImageListAdapter.TYPE_SHOW_DELETE) {
            ImageListAdapter.OnItemClickListener listener = new ImageListAdapter.OnItemClickListener() {
                @Override
                public void onCheck(int position) {

                }

                @Override
                public void onDelete(int position) {

                }

                @Override
                public void onAdd() {
                    Intent intent = new Intent();
                    intent.setClass(CaseEditActivity.this, ImageActivity.class);
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("type", ImageActivity.TYPE_CASE_EDIT);
                    startActivityForResult(intent, REQUEST_CODE_ADD_PHOTO);
                }
            };
            listAdapter.setListener(listener);
        }
        GridViewUtil.setGridViewHeightByChildren(gridview);
    }


    /**
     * Hides the avatar, shows a back button that calls onBackPressed, and sets the default create
     * title. onCreate calls this before the re-edit branch, so the re-edit title can override it.
     */
    private void initTitleView() {
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        onBackPressed();
                        break;
                }
            }
        };
        findViewById(R.id.iv_avator).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(titleListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("创建问题");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_submit:
                // Clears the previous submit's ids before the upload chain refills them.
                imageIdSet.clear();
                prepareUploadData();
                break;
            case R.id.tv_norm:
                intent = new Intent();
                intent.setClass(this, SelectNormActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_NORM);
                break;
            case R.id.iv_location:
                intent = new Intent();
                intent.setClass(this, BaiduMapActivity.class);
                // Passes the converted current location, when there is one, so the picker can
                // start from it.
                if (latLng != null) {
                    double d[] = GPSUtil.gcj02_To_Bd09(latLng.latitude, latLng.longitude);
                    intent.putExtra("location", d);
                }
                intent.putExtra("showType", BaiduMapActivity.TYPE_SELECT_LOCATION);
                startActivityForResult(intent, REQUEST_CODE_SET_LOCATION);
                break;
            default:
                break;
        }
    }


    /**
     * Entry point of the submit chain, and also its re-entry point. Each pass recomputes the
     * pending photos, and each successful upload records an id and calls back here. With 3 pending
     * photos there are 3 uploads, and the 4th pass finds none and moves on to collectionAnswers.
     */
    private void prepareUploadData() {
        showProgressDialog("正在提交...");
        List<String> list = getUnuploadImagePaths();
        if (list.size() > 0) {
            uploadImage(list);
        } else {
            collectionAnswers();
        }
    }

    /**
     * Handles only the first pending path. The address comes from the EXIF description first, then
     * from the location label, and if the label is empty it comes from a reverse geocode of the
     * photo's EXIF coordinates.
     */
    private void uploadImage(List<String> list) {
        if (list == null || list.size() == 0) {
        } else {
            final String path = list.get(0);
            final ExifInterface exif = ModifyExif.getExif(path);
            String checkTime = null;
            // The check time comes from the photo's EXIF time, or from the form's check time when
            // the photo has none.
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                checkTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            } else {
                checkTime = tv_checktime.getText().toString();
            }

            String address = null;
            if (exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION) != null) {
                address = CipherUtil.decryptWithBase64(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
            } else {
                if (TextUtils.isEmpty(tv_location.getText().toString())) {
                    if (exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
                        String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        double d[] = GPSUtil.gcj02_To_Bd09(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        Observable<BaiduAddressRsp> observable = HttpRequest.getInstance().getBaiduAddressByLatLng(d[0], d[1]);
                        ObservableDecorator.decorate(observable).subscribe(new Subscriber<BaiduAddressRsp>() {
                            @Override
                            public void onCompleted() {
                                logger.e("完成");
                            }

                            @Override
                            public void onError(Throwable e) {
                                logger.e("异常" + e.getMessage());
                                dismissProgressDialog();
                                ToastUtils.showToast(getBaseContext(), "获取图片逆地理编码失败");
                            }

                            @Override
                            public void onNext(BaiduAddressRsp rsp) {
                                if (rsp.getStatus() == 0) {
                                    String address = rsp.getResult().getFormatted_address();
                                    // Writes the resolved address into the photo's EXIF and
                                    // restarts the chain, so the next pass finds it in the
                                    // description tag.
                                    ModifyExif.setAddressExif(path, address);
                                    prepareUploadData();
                                } else {
                                    dismissProgressDialog();
                                    ToastUtils.showToast(getBaseContext(), "逆地理编码解析服务器异常，请稍后尝试");
                                }
                            }
                        });
                    } else {
                        // A photo with no address, no GPS and an empty location label ends the
                        // submit here.
                        dismissProgressDialog();
                        showToast("请先设定问题所在位置");
                        return;
                    }
                } else {
                    address = tv_location.getText().toString();
                }
            }
            // On the geocode path the address is still null here, so no upload starts now; the
            // geocode callback restarts the chain.
            if (!TextUtils.isEmpty(address)) {
                uploadImage(list.get(0), address, checkTime);
            }

        }
    }

    /**
     * Uploads one file with its address and check time. A 200 code stores the returned key against
     * the path, which is how the next getUnuploadImagePaths pass sees the photo as done. Any other
     * code or error dismisses the dialog and ends the chain.
     */
    private void uploadImage(final String path, final String address, final String checkTime) {
        File file = new File(path);
        Observable<UploadImgRsp> observable = HttpRequest.getInstance().uploadImage(file, address, checkTime, null);
        ObservableDecorator.decorate(observable).subscribe(new Subscriber<UploadImgRsp>() {
            @Override
            public void onCompleted() {
                logger.e("完成");
            }

            @Override
            public void onError(Throwable e) {
                logger.e("异常" + e.getMessage());
                dismissProgressDialog();
                ToastUtils.showToast(getBaseContext(), "上传图片失败");
            }

            @Override
            public void onNext(UploadImgRsp rsp) {
                if (rsp.getCode() == 200) {
                    String imageId = rsp.getData().getKey();
                    DataController.getInstance().savaImageIdByPath(path, imageId);
                    prepareUploadData();
                } else {
                    dismissProgressDialog();
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }
        });
    }

    /**
     * Replaces imageIdSet and sorts each grid image: an id on the item is used directly, otherwise
     * an id stored for its path in DataController is used, and otherwise the path counts as
     * pending. Duplicate ids collapse in the set.
     */
    private List<String> getUnuploadImagePaths() {
        List<String> unUploadImg = new ArrayList<>();
        imageIdSet = new HashSet<>();
        List<ImageData> images = listAdapter.getAllImageData();
        if (images != null && images.size() > 0) {
            for (ImageData imageData : images) {
                if (imageData.getImageId() != null) {
                    imageIdSet.add(imageData.getImageId());
                } else {
                    ImageData data = DataController.getInstance().getImgDataByPath(imageData.getImagePath());
                    if (data != null && !TextUtils.isEmpty(data.getImageId())) {
                        imageIdSet.add(data.getImageId());
                    } else {
                        unUploadImg.add(imageData.getImagePath());
                    }
                }
            }
        }
        return unUploadImg;
    }

    /**
     * Checks norms first and the location second, stopping with a toast at the first one missing.
     * When parsing fails, the check time stays 0.
     */
    private void collectionAnswers() {
        Ucase ucase = new Ucase();
        if (showType == TYPE_REEDIT) {
            ucase.setTask_id(caseEdit.getTask_id());
        }

        List<String> addressIds = DataController.getInstance().getAddressIdsById(addressId);
        String location = tv_location.getText().toString();
        String describe = et_describe.getText().toString().trim();
        String area_text = et_area_text.getText().toString().trim();
        long timestamp = 0;
        try {
            // The pattern matches the one getBeijingDate uses to fill the check time label.
            timestamp = DateUtils.dateToStamp(tv_checktime.getText().toString(), "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<String> ImageIds = new ArrayList<>();
        Iterator<String> it = imageIdSet.iterator();
        while (it.hasNext()) {
            ImageIds.add(it.next());
        }
        if (ImageIds.size() != 0) {
            ucase.setImages(ImageIds);
        } else {
            // An empty image set is sent as null rather than as an empty list.
            ucase.setImages(null); //没有图片
        }
        String[][] normIds = getNormIds();
        if (normIds == null || normIds.length == 0) {
            dismissProgressDialog();
            showToast("请选择指标");
            return;
        } else {
            if (normIds.length == 0) {

            } else {
                ucase.setStandard_ids(normIds);
            }
        }
        // This task id is written last, so it is the one sent in both modes; in re-edit mode
        // taskId was already taken from the case in onCreate.
        ucase.setTask_id(taskId);
        ucase.setAddress(location);
        ucase.setArea_ids(addressIds);
        ucase.setStandard_ids(normIds);
        if (TextUtils.isEmpty(location)) {
            dismissProgressDialog();
            showToast("请设置问题地址");
            return;
        }
        if (!TextUtils.isEmpty(describe)) {
            ucase.setDescribe(describe);
        }
        if (!TextUtils.isEmpty(area_text)) {
            ucase.setArea_text(area_text);
        }
        if (latLng != null) {
            // Sent as [longitude, latitude], the same order bindCaseToUI reads back from lnglat.
            double lntlat[] = {latLng.longitude, latLng.latitude};
            ucase.setLnglat(lntlat);
        }
        ucase.setInspected_at(timestamp);
        report(ucase);
    }

    /**
     * Re-edit mode sends to caseUrl instead. On a 200 code it saves the area text for this task,
     * which initData reads back on the next report, and then closes the screen.
     */
    private void report(final Ucase ucase) {
        Observable<BaseRsp> observable = HttpRequest.getInstance().reportCase(ucase);
        if (showType == TYPE_REEDIT) {
            observable = HttpRequest.getInstance().reportCase(caseUrl, ucase);
        }

        ObservableDecorator.decorate(observable).subscribe(new Subscriber<BaseRsp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                logger.e("异常" + e.getMessage());
                ToastUtils.showToast(getBaseContext(), "提交修改问题失败");
            }

            @Override
            public void onNext(BaseRsp rsp) {
                dismissProgressDialog();
                if (rsp.getCode() == 200) {
                    showToast("问题提交成功");
                    DataController.getInstance().saveDescribe(ucase.getArea_text(), taskId);
                    finish();
                } else {
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }
        });
    }

    /**
     * Adds one removable norm row, and only when the id resolves to a norm. The label joins the
     * names along the norm's id path, using the raw id for any level with no record. The path list
     * must be non-empty, or the trailing trim below gets negative indexes.
     */
    private void addNormView(final String normId) {
        Norm norm = DataController.getInstance().getNormById(normId);
        if (norm != null) {
            final View view = LayoutInflater.from(this).inflate(R.layout.layout_case_norm, null);
            ImageView iv_delete = view.findViewById(R.id.iv_delete);
            TextView tv_norm = view.findViewById(R.id.tv_norm);

            List<String> normIdList = DataController.getInstance().getNormIdsById(normId);
            StringBuffer normNames = new StringBuffer();
            for (String id:normIdList) {
                Norm normItem = DataController.getInstance().getNormById(id);
                if (normItem != null) {
                    id = normItem.getName();
                }
                normNames.append(id + " - ");
            }
            // Removes the last " -" but keeps the final space, e.g. "A - B - " (length 8) with
            // delete(5,7) becomes "A - B ".
            normNames.delete(normNames.length() -3, normNames.length()-1);
            tv_norm.setText(normNames.toString());

            // The tag is what the duplicate check in onActivityResult and getNormIds read back as
            // the norm id.
            view.setTag(norm.getValue());
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the row also drops the norm from the next submit, since getNormIds
                    // reads the current children.
                    linear_norm_content.removeView(view);
                }
            });
            linear_norm_content.addView(view);
            int count = linear_norm_content.getChildCount();
            logger.e("指标个数：" + count);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view and the geocoder created in initBaidu.
        baiduMapView.onDestroy();
        geoCoder.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_NORM && resultCode == RESULT_OK) {
            String normId = data.getStringExtra("normId");
            int count = linear_norm_content.getChildCount();
            // Compares the returned id with each row tag, ignoring case, so the same norm is added
            // only once.
            if (count > 0) {
                boolean isExits = false;
                for (int i = 0; i < count; i++) {
                    View view = linear_norm_content.getChildAt(i);
                    if (view != null && view.getTag() != null) {
                        String temp = view.getTag().toString();
                        if (temp != null && temp.equalsIgnoreCase(normId)) {
                            isExits = true;
                            break;
                        }
                    }
                }
                if (!isExits) {
                    addNormView(normId);
                } else {
                    showToast("该指标已存在");
                }
            } else {
                addNormView(normId);
            }
        } else if (requestCode == REQUEST_CODE_SET_LOCATION && resultCode == RESULT_OK) {
            String address = data.getStringExtra("address");
            // The picker returns the unconverted pair in d; it is stored as latLng and only
            // converted for the marker.
            double[] d = data.getDoubleArrayExtra("location");
            if (address != null && d != null) {
                latLng = new LatLng(d[0], d[1]);
                tv_location.setText(address);
                d = GPSUtil.gcj02_To_Bd09(d[0], d[1]);
                bindMarkerToMap(new LatLng(d[0], d[1]));
            }
        } else if (requestCode == REQUEST_CODE_ADD_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("images");
            if (images != null && images.size() > 0) {
                // Check time and location are re-derived from the newly added photos only,
                // overwriting what the form showed. Paths with no local record are not added to
                // the grid.
                updateCaseLocation(images);
                List<ImageData> list = new ArrayList<>();
                for (String path : images) {
                    ImageData imageData = DataController.getInstance().getImgDataByPath(path);
                    if (imageData != null) {
                        list.add(imageData);
                        listAdapter.addData(imageData);
                    }
                    listAdapter.notifyDataSetInvalidated();
                }
                GridViewUtil.setGridViewHeightByChildren(gridview);
            }
        }
    }

    /**
     * Scans from the end for the first non-null entry, e.g. {"x","y",null} gives 1. An all-null or
     * null array gives -1.
     */
    private int getLastIndex(String[] data) {
        int result = -1;
        if (data != null) {
            for (int i = data.length -1; i >=0; i--) {
                if (data[i] != null) {
                    result  = i;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Turns each norm row into its full id path. Rows keep their own lengths, because each
     * preallocated row is replaced, e.g. paths of length 2 and 3 give rows of length 2 and 3. A
     * row skipped for a missing tag or path stays an all-null array at the end. With no rows, the
     * result is null.
     */
    private String[][] getNormIds() {
        String[][] result;
        int count = linear_norm_content.getChildCount();
        if (count <= 0) {
            result = null;
        } else {
            List<String[]> tempResult = new ArrayList<>();
            int maxChildLength = 0;
            for (int i = 0; i < count; i++) {
                View view = linear_norm_content.getChildAt(i);
                if (view != null && view.getTag() != null) {
                    String normId = view.getTag().toString();
                    List<String> normIds = DataController.getInstance().getNormIdsById(normId);
                    if (normIds != null) {
                        if (normIds.size() > maxChildLength) {
                            maxChildLength = normIds.size();
                        }
                        String[] temp = new String[normIds.size()];
                        for (int x = 0; x < normIds.size(); x++) {
                            temp[x] = normIds.get(x);
                        }
                        tempResult.add(temp);
                    }
                }
            }
            result = new String[count][maxChildLength];
            for (int j = 0; j < tempResult.size(); j++) {
                result[j] = tempResult.get(j);
            }
        }
        return result;
    }

    /**
     * Formats a time with the same pattern collectionAnswers parses, and gives "" when the
     * conversion throws.
     */
    private String getBeijingDate(long time) {
        String result = "";
        try {
            result = TimeUtil.longToString(time, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
