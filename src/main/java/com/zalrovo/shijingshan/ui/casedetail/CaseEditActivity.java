/*
 * Screen for creating a new case, or re-submitting an existing one, from photos, chosen norms, an
 * address and a map location. For a new report it starts from photo paths passed in and reads time
 * and place from their EXIF data. For a re-edit it starts from a case passed in as JSON. Norms,
 * the location and extra photos come back from other activities through onActivityResult. The
 * latLng field is the shared location: it holds the unconverted pair, while the map is always
 * given the gcj02_To_Bd09 result. Submitting uploads pending images one at a time through
 * callbacks, then validates the form and posts the case.
 */
package com.zalrovo.shijingshan.ui.casedetail;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.BaseActivity;
import com.zalrovo.shijingshan.common.utils.ModifyExif;
import com.zalrovo.shijingshan.common.utils.baidumap.GPSUtil;
import com.zalrovo.shijingshan.common.utils.http.HttpRequest;
import com.zalrovo.shijingshan.common.utils.http.ObservableDecorator;
import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.ImageData;
import com.zalrovo.shijingshan.entity.Norm;
import com.zalrovo.shijingshan.entity.request.Ucase;
import com.zalrovo.shijingshan.entity.response.BaiduAddressRsp;
import com.zalrovo.shijingshan.entity.response.BaseRsp;
import com.zalrovo.shijingshan.entity.response.Case;
import com.zalrovo.shijingshan.entity.response.UploadImgRsp;
import com.zalrovo.shijingshan.ui.BaiduMapActivity;
import com.zalrovo.shijingshan.ui.image.ImageActivity;
import com.zalrovo.shijingshan.ui.image.adapter.GridViewUtil;
import com.zalrovo.shijingshan.ui.image.adapter.ImageListAdapter;
import com.zalrovo.shijingshan.ui.norm.SelectNormActivity;
import com.telsatix.lib.utils.CipherUtil;
import com.telsatix.lib.utils.DateUtils;
import com.telsatix.lib.utils.TimeUtil;
import com.telsatix.lib.utils.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Listens for clicks on the location icon, the norm label and the submit button. Keeps the form
 * state in fields that the setup paths, the activity results and the submit chain all share.
 */
public class CaseEditActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so
     * each pair must stay distinct.
     */
    public static final int REQUEST_CODE_SELECT_NORM = 88;
    private static final int REQUEST_CODE_SET_LOCATION = 99;
    private static final int REQUEST_CODE_ADD_PHOTO = 98;

    /**
     * Values of the "showType" extra; TYPE_REEDIT also changes which reportCase overload report()
     * calls.
     */
    public static final int TYPE_REPORT = 0;
    public static final int TYPE_REEDIT = 1;

    private int showType = TYPE_REPORT;

    TextView tv_title;
    TextView tv_address;
    TextView tv_checktime;
    TextView tv_location;
    TextView tv_norm;
    EditText et_describe;
    EditText et_area_text;

    GridView gridview;
    MapView baiduMapView;
    Button btn_submit;

    ScrollView scrollView;
    LinearLayout linear_norm_content;
    ImageListAdapter listAdapter;

    ImageView iv_location;
    GeoCoder geoCoder;

    /**
     * Address id whose record supplies the displayed address and, in collectionAnswers, the area
     * id list sent with the case.
     */
    String addressId;
    ArrayList<String> images;
    int taskId;
    String caseUrl;

    /**
     * Ids of images already uploaded, rebuilt by getUnuploadImagePaths on every pass of the upload
     * chain and read by collectionAnswers; being a set, an id shared by two grid entries is sent
     * once.
     */
    HashSet<String> imageIdSet = new HashSet<>();
    /**
     * Case location in the unconverted system; every map call converts it with gcj02_To_Bd09
     * first, and collectionAnswers sends it as [longitude, latitude].
     */
    LatLng latLng = null;
    /**
     * Only set in re-edit mode; collectionAnswers reads its task id when showType is TYPE_REEDIT.
     */
    Case caseEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views below must be looked up before initTitleView, initBaidu and the data binding
        // run, since all of them write into these fields.
        setContentView(R.layout.activity_case_report);
        showType = getIntent().getIntExtra("showType", TYPE_REPORT);
        tv_address = findViewById(R.id.tv_address);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);

        tv_checktime = findViewById(R.id.tv_checktime);
        tv_location = findViewById(R.id.tv_location);
        tv_norm = findViewById(R.id.tv_norm);
        et_describe = findViewById(R.id.et_describe);
        et_area_text = findViewById(R.id.et_area_text);
        gridview = findViewById(R.id.gridview);
        baiduMapView = findViewById(R.id.baiduMapView);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        tv_norm.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        linear_norm_content = findViewById(R.id.linear_norm_content);

        initTitleView();
        initBaidu();

        // Giving the norm label focus at startup, also in touch mode, keeps the two EditTexts from
        // taking the initial focus.
        tv_norm.setFocusable(true);
        tv_norm.requestFocus();
        tv_norm.setFocusableInTouchMode(true);
        tv_norm.requestFocusFromTouch();

        // A new report needs "addressId", "images" and "taskId" extras. A re-edit needs a "case"
        // JSON and a "caseUrl" extra.
        if (showType == TYPE_REPORT) {
            addressId = getIntent().getStringExtra("addressId");
            images = getIntent().getStringArrayListExtra("images");
            taskId = getIntent().getIntExtra("taskId", 0);
            initData();
        } else if (showType == TYPE_REEDIT) {
            String caseJson = getIntent().getStringExtra("case");
            caseEdit = new Gson().fromJson(caseJson, Case.class);
            caseUrl = getIntent().getStringExtra("caseUrl");
            tv_title.setText("修改案件信息");
            btn_submit.setText("重新上报案件");
            // The case must have at least one area id; for an empty list this index is -1 and get
            // throws.
            this.addressId = caseEdit.getArea_ids().get(caseEdit.getArea_ids().size() - 1);
            taskId = caseEdit.getTask_id();
            bindCaseToUI(caseEdit);
        }
    }

    /**
     * Copies each present field of a loaded case into the form and skips missing ones, so the
     * layout defaults stay. Images without a local record are shown from the remote URL.
     */
    private void bindCaseToUI(Case caseInfo) {
        if (caseInfo != null) {

            if (caseInfo.getArea_ids() != null && caseInfo.getArea_ids().size() > 0) {
                this.addressId = caseInfo.getArea_ids().get(caseInfo.getArea_ids().size() - 1);
                // The stored directory path is shown with each separator replaced by " - ", e.g.
                // "a/b" becomes "a - b".
                String address = DataController.getInstance().getImgDirByAddressId(addressId);
                address = address.replaceAll(File.separator, " - ");
                tv_address.setText(address);
            }

            if (caseInfo.getStandard_ids() != null && caseInfo.getStandard_ids().length > 0) {
                // Each row is one norm chain, and only its last non-null id is turned into a view.
                // For example, ["a","b",null] adds a view for "b"; a row of only nulls adds
                // nothing.
                for (String[] normIterm : caseInfo.getStandard_ids()) {
                    if (normIterm != null && normIterm.length > 0) {
                        int index = getLastIndex(normIterm);
                        if (index >= 0) {
                            addNormView(normIterm[index]);
                        }
                    }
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
                // The case stores longitude at index 0 and latitude at index 1, while LatLng takes
                // latitude first, hence the swapped indexes.
                latLng = new LatLng(caseInfo.getLnglat().get(1), caseInfo.getLnglat().get(0));
                double[] d = GPSUtil.gcj02_To_Bd09(caseInfo.getLnglat().get(1), caseInfo.getLnglat().get(0));
                bindMarkerToMap(new LatLng(d[0], d[1]));
            }

            if (caseInfo.getImages() != null && caseInfo.getImages().size() > 0) {
                List<ImageData> list = new ArrayList<ImageData>();
                for (String imageId : caseInfo.getImages()) {
                    ImageData imageData = DataController.getInstance().getImgDataByImageId(imageId);
                    if (imageData == null) {
                        imageData = new ImageData();
                        imageData.setTaskId(caseInfo.getTask_id());
                        imageData.setImageId(imageId);
                        // No local record for this id, so the path becomes the case's OSS URL plus
                        // the id. Because the image id is set, getUnuploadImagePaths counts it as
                        // uploaded and never re-uploads it.
                        imageData.setImagePath(caseInfo.getOss_url() + imageId);
                    }
                    list.add(imageData);
                }
                setAdapter(list, ImageListAdapter.TYPE_SHOW_DELETE);
            }
        }
    }

    private void initBaidu() {
        // The listener goes on the map's first child view and returns false, so the map still
        // receives every gesture. Only the parent ScrollView's interception is switched.
        baiduMapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    //当手指离开屏幕时候将mMapView.requestDisallowInterceptTouchEvent设回false，使得ScrollView可以滚动。否则只要手指接触过mMapView， ScrollView就无法滚动。
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                }
                // A touch on the map moves focus to it, which takes the keyboard focus away from
                // the text fields.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    baiduMapView.setFocusable(true);
                    baiduMapView.requestFocus();
                    baiduMapView.setFocusableInTouchMode(true);
                    baiduMapView.requestFocusFromTouch();
                }
                return false;
            }
        });

        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                double[] d = GPSUtil.bd09_To_Gcj02(result.getLocation().latitude, result.getLocation().longitude);
                latLng = new LatLng(d[0], d[1]);
                tv_location.setText(result.getAddress() + result.getSematicDescription());
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * New-report setup: runs only when an addressId was passed. Images with no local record are
     * left out of the grid but still feed updateCaseLocation.
     */
    private void initData() {
        if (!TextUtils.isEmpty(addressId)) {
            String address = DataController.getInstance().getImgDirByAddressId(addressId);
            // Unlike bindCaseToUI, the separator is replaced by "-" without spaces.
            address = address.replaceAll(File.separator, "-");
            tv_address.setText(address);

            List<ImageData> datas = new ArrayList<ImageData>();

            for (String path : images) {
                ImageData data = DataController.getInstance().getImgDataByPath(path);
                if (data != null) {
                    datas.add(data);
                }
            }

            updateCaseLocation(images);

            //描述上次记录
            String desc = DataController.getInstance().getLastDescribe(taskId);
            if (!TextUtils.isEmpty(desc)) {
                et_area_text.setText(desc);
            }
            setAdapter(datas, ImageListAdapter.TYPE_SHOW_DELETE);
        }
    }

    /**
     * Scans every photo's EXIF data. For each tag the last photo with a non-null value wins: if A
     * has a time and B has one too, B's is shown. The time falls back to now, and the address
     * falls back to an online lookup from the GPS values.
     */
    private void updateCaseLocation(List<String> paths) {

        String checkTime = null, longitude = null, latitude = null, location = null;
        for (String path : paths) {
            ExifInterface exif = ModifyExif.getExif(path);
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                checkTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }

            // The strings under the longitude and latitude ref tags are parsed as decimal degrees
            // further down.
            if (exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
                longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            }

            if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
                latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            }

            if (exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION) != null) {
                // The image description tag holds a Base64 text that decryptWithBase64 turns back
                // into an address string.
                location = CipherUtil.decryptWithBase64(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
            }

        }

        if (checkTime != null) {
            tv_checktime.setText(checkTime);
        } else {
            checkTime = getBeijingDate(System.currentTimeMillis());
            tv_checktime.setText(checkTime);
        }

        // Only the longitude value is checked; the latitude is parsed alongside it on the same
        // condition.
        if (longitude != null) {
            logger.e("经度" + longitude);
            logger.e("纬度" + latitude);
            latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            double[] d = GPSUtil.gcj02_To_Bd09(Double.parseDouble(latitude), Double.parseDouble(longitude));
            bindMarkerToMap(new LatLng(d[0], d[1]));
        }

        // A decoded description containing "null" is treated as having no address and goes to the
        // online lookup. The lookup needs GPS values, otherwise the location text is left
        // unchanged.
        if (location == null || location.contains("null")) {
            if (longitude != null) {
                latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                double[] d = GPSUtil.gcj02_To_Bd09(Double.parseDouble(latitude), Double.parseDouble(longitude));
                // The lookup is sent the converted pair, and a status of 0 in the reply is read as
                // success.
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
        } else {
            tv_location.setText(location);
        }
    }

    /**
     * Centres the map on the point at zoom 18 and replaces any earlier overlay with a single
     * marker. The point must already be in the map's system, so callers pass gcj02_To_Bd09 output.
     */
    private void bindMarkerToMap(LatLng latLng) {
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker);
//构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .draggable(false)  //设置是否可拖拽
                .icon(bitmap);

        // Dragging a marker ends in a reverse-geocode request, whose listener from initBaidu
        // updates latLng and the location text.
        baiduMapView.getMap().setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng point = marker.getPosition();
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });

        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(18)
                .build();

        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMapView.getMap().setMapStatus(mMapStatusUpdate);
        // Clearing before adding keeps exactly one marker on the map across repeated calls.
        baiduMapView.getMap().clear();
        baiduMapView.getMap().addOverlay(option);
    }

    /**
     * Creates a fresh adapter over the given list, replacing any earlier one, so the grid shows
     * only this list afterwards. The delete mode also gets the add-photo callback.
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
        // Sets the grid's height from its children after it gets new content.
        GridViewUtil.setGridViewHeightByChildren(gridview);
    }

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
        // The default title; re-edit mode overwrites it in onCreate after this call.
        tv_title.setText("创建案件");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                Intent intent = new Intent();
                intent.setClass(this, BaiduMapActivity.class);
                if (latLng != null) {
                    // The picker is given the converted pair as a double array in [latitude,
                    // longitude] order.
                    double[] d = GPSUtil.gcj02_To_Bd09(latLng.latitude, latLng.longitude);
                    intent.putExtra("location", d);
                }
                intent.putExtra("showType", BaiduMapActivity.TYPE_SELECT_LOCATION);
                startActivityForResult(intent, REQUEST_CODE_SET_LOCATION);
                break;

            //选择指标

            case R.id.tv_norm:
                intent = new Intent();
                intent.setClass(this, SelectNormActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_NORM);
                break;

            case R.id.btn_submit:
                // Clearing the ids first keeps them from carrying over into a new submit attempt.
                imageIdSet.clear();
                prepareUploadData();
                break;
        }
    }


    /**
     * Entry point of the submit chain and the place every successful step comes back to. It shows
     * a progress dialog, recomputes the pending images from the adapter, and uploads the first one
     * or moves on to the form. For example, three pending images make three round trips before
     * collectionAnswers runs.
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
     * Finds an address and capture time for the first pending path and uploads it. The time comes
     * from EXIF or else the shown time. The address comes from the EXIF description, else from the
     * location text when it is non-empty, else from an online lookup from the photo's GPS values.
     */
    private void uploadImage(List<String> list) {
        if (list == null || list.size() == 0) return;

        String checkTime, address = "";

        String path = list.get(0);
        ExifInterface exif = ModifyExif.getExif(path);
        if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
            checkTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
        } else {
            checkTime = tv_checktime.getText().toString();
        }

        // With a description present, address is always filled from it, so the upload below runs
        // straight away.
        if (exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION) != null) {
            address = CipherUtil.decryptWithBase64(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        } else {
            if (TextUtils.isEmpty(tv_location.getText().toString())) {
                if (exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
                    String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

                    double[] d = GPSUtil.gcj02_To_Bd09(Double.parseDouble(latitude), Double.parseDouble(longitude));

                    // In this branch address stays empty, so nothing is uploaded in this pass.
                    // Instead the looked-up address is written into the photo's EXIF, and
                    // prepareUploadData runs again and finds it in the description tag.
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
                                ModifyExif.setAddressExif(path, address);
                                prepareUploadData();
                            } else {
                                dismissProgressDialog();
                                ToastUtils.showToast(getBaseContext(), "逆地理编码解析服务器异常，请稍后尝试");
                            }
                        }
                    });
                } else {
                    // No EXIF address, no GPS values and no location text: the chain stops here
                    // and the dialog is closed.
                    dismissProgressDialog();
                    showToast("请先设定案件所在位置");
                    return;
                }
            } else {
                address = tv_location.getText().toString();
            }
        }

        if (!TextUtils.isEmpty(address)) {
            uploadImage(list.get(0), address, checkTime);
        }
    }

    /**
     * Uploads one file with its address and time. On code 200 the returned key is stored against
     * the path, so the next pass of getUnuploadImagePaths finds it and does not upload it again.
     */
    private void uploadImage(String path, String address, String checkTime) {
        Observable<UploadImgRsp> observable = HttpRequest.getInstance().uploadImage(new File(path), address, checkTime, null);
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
                    // Continues the chain, which either uploads the next pending image or reaches
                    // collectionAnswers.
                    prepareUploadData();
                } else {
                    dismissProgressDialog();
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }

        });
    }


    /**
     * Splits the adapter's images into ones already uploaded and pending ones. An entry counts as
     * uploaded if it carries an id, or if the local record for its path has a non-empty one. Ids
     * go into imageIdSet and the pending paths are returned.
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
     * Builds the request from the form. It checks for norms first and the location text second,
     * and each failure closes the dialog and stops the chain. Empty description or area text leave
     * those fields unset.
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
            // An unparseable time text leaves the timestamp at 0, and that 0 is still sent.
            timestamp = DateUtils.dateToStamp(tv_checktime.getText().toString(), "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        List<String> ImageIds = new ArrayList<String>();
        for (String str : imageIdSet) {
            ImageIds.add(str);
        }

        // With no uploaded images the field is set to null instead of an empty list.
        if (ImageIds.size() != 0) {
            ucase.setImages(ImageIds);
        } else {
            ucase.setImages(null);
        }


        // Norms are validated before the address, so with both missing only the norm message is
        // shown.
        String[][] normIds = getNormIds();
        if (normIds == null || normIds.length == 0) {
            dismissProgressDialog();
            showToast("请选择指标");
            return;
        }

        ucase.setStandard_ids(normIds);

        ucase.setTask_id(taskId);
        ucase.setAddress(location);
        ucase.setArea_ids(addressIds);
        ucase.setStandard_ids(normIds);

        if (TextUtils.isEmpty(location)) {
            dismissProgressDialog();
            showToast("请设置案件地址");
        } else {
            if (!TextUtils.isEmpty(describe)) {
                ucase.setDescribe(describe);
            }
            if (!TextUtils.isEmpty(area_text)) {
                ucase.setArea_text(area_text);
            }

            if (latLng != null) {
                // Same [longitude, latitude] order that bindCaseToUI reads back from a case.
                double[] lntlat = new double[2];
                lntlat[0] = latLng.longitude;
                lntlat[1] = latLng.latitude;
                ucase.setLnglat(lntlat);
            }
            ucase.setInspected_at(timestamp);
            report(ucase);
        }
    }

    /**
     * Posts the case, using the caseUrl overload in re-edit mode. Success on code 200 saves the
     * area text for initData to reuse and closes the screen; any other code shows the code and
     * message and leaves the form open.
     */
    private void report(Ucase ucase) {
        Observable<BaseRsp> observable = HttpRequest.getInstance().reportCase(ucase);
        if (showType == TYPE_REPORT) {
        } else if (showType == TYPE_REEDIT) {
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
                ToastUtils.showToast(getBaseContext(), "提交修改案件失败");
            }

            @Override
            public void onNext(BaseRsp rsp) {
                dismissProgressDialog();
                if (rsp.getCode() == 200) {
                    showToast("案件提交成功");
                    DataController.getInstance().saveDescribe(ucase.getArea_text(), taskId);
                    finish();
                } else {
                    showToast("[" + rsp.getCode() + "]:" + rsp.getMsg());
                }
            }

        });
    }

    /**
     * Adds a removable row for a norm that has a local record, and does nothing otherwise. The row
     * shows the names of its whole id chain joined by " - ", with the raw id used for any link
     * that has no record.
     */
    private void addNormView(final String normId) {

        final Norm norm = DataController.getInstance().getNormById(normId);

        if (norm != null) {
            final View view = LayoutInflater.from(this).inflate(R.layout.layout_case_norm, null);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            TextView tv_norm = (TextView) view.findViewById(R.id.tv_norm);

            List<String> normIdList = DataController.getInstance().getNormIdsById(normId);

            StringBuffer normNames = new StringBuffer();
            for (String s : normIdList) {
                Norm normItem = DataController.getInstance().getNormById(s);
                if (normItem != null) {
                    s = normItem.getName();
                }
                normNames.append(s + " - ");
            }
            // This trims the last " -" of the trailing separator but keeps its final space, e.g.
            // "A - B - " becomes "A - B ".
            normNames.delete(normNames.length() - 3, normNames.length() - 1);

            tv_norm.setText(normNames.toString());
            // The tag holds the norm's value. getNormIds and the duplicate check in
            // onActivityResult later read it back as the norm id.
            view.setTag(norm.getValue());
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linear_norm_content.removeView(view);
                }
            });
            linear_norm_content.addView(view);
            int count = linear_norm_content.getChildCount();

            logger.e("指标个数：" + count);
        }
    }

    /**
     * Returns null when no norm rows exist. Otherwise it returns one row per child view, each
     * holding the full id chain from getNormIdsById for that view's tag. For example, two views
     * with chains of 3 and 2 ids give rows of length 3 and 2.
     */
    private String[][] getNormIds() {

        String[][] result;
        int count = linear_norm_content.getChildCount();
        if (count <= 0) {
            result = null;
        } else {
            List<String[]> tempResult = new ArrayList<>();
            int maxChildLength = 0;//最大子数量
            for (int i = 0; i < count; ++i) {
                View view = linear_norm_content.getChildAt(i);
                if (view != null && view.getTag() != null) {
                    String normId = view.getTag().toString();
                    List<String> normIds = DataController.getInstance().getNormIdsById(normId);
                    if (normIds != null) {
                        if (normIds.size() > maxChildLength) {
                            maxChildLength = normIds.size();
                        }
                        String[] temp = new String[normIds.size()];
                        for (int x = 0; x < normIds.size(); ++x) {
                            temp[x] = normIds.get(x);
                        }
                        tempResult.add(temp);
                    }
                }
            }
            // The rows filled from tempResult are replaced outright, so maxChildLength only sizes
            // rows that no tagged view filled.
            result = new String[count][maxChildLength];
            for (int j = 0; j < tempResult.size(); ++j) {
                result[j] = tempResult.get(j);
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view and the geocoder are released with the activity, because both are created
        // for this screen only.
        baiduMapView.onDestroy();
        geoCoder.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A selected norm is added unless a row's tag already matches it, ignoring case.
        if (requestCode == REQUEST_CODE_SELECT_NORM && resultCode == RESULT_OK) {
            String normId = data.getStringExtra("normId");
            int count = linear_norm_content.getChildCount();
            if (count > 0) {
                boolean isExits = false;
                for (int i = 0; i < count; ++i) {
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
            // The picker returns [latitude, longitude] in the unconverted system, which is stored
            // as is and converted only for the marker.
            double[] d = data.getDoubleArrayExtra("location");

            if (address == null || d == null) return;
            latLng = new LatLng(d[0], d[1]);

            tv_location.setText(address);

            d = GPSUtil.gcj02_To_Bd09(d[0], d[1]);
            bindMarkerToMap(new LatLng(d[0], d[1]));
        } else if (requestCode == REQUEST_CODE_ADD_PHOTO && resultCode == RESULT_OK) {
            // Each addition only appends to the adapter; the existing images stay in the grid.
            ArrayList<String> images = data.getStringArrayListExtra("images");

            // The returned photos update time and location, and then each one with a record is added
            // to the grid, with the height re-measured afterwards.
            if (images == null || images.size() <= 0) return;
            updateCaseLocation(images);

            List<ImageData> list = new ArrayList<ImageData>();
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

    /**
     * Index of the last non-null entry, or -1 for a null array, an empty array or one that holds
     * only nulls. For example, {"x", null} gives 0.
     */
    private int getLastIndex(String[] data) {
        int result = -1;
        if (data == null) return result;

        for (int i = data.length - 1; i >= 0; --i) {
            if (data[i] != null) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Formats epoch milliseconds with the same pattern collectionAnswers parses back. A
     * ParseException yields an empty string.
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
