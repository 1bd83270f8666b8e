/*
 * Shows a map point passed in the intent or, in selection mode, lets the user pick one and returns
 * it. onCreate reads the mode and the optional starting point, then builds the title bar and the
 * map before initData places a marker. While resumed, the activity listens on RxBus for
 * "baiduLocation" fixes. Show mode draws the user's own position; select mode uses the first fix
 * as the point when none was given. In select mode a draggable marker triggers reverse geocoding,
 * whose callback updates latLng and address, and the confirm button returns both as the activity
 * result.
 */
package com.zalrovo.wenmingcc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.zalrovo.wenmingcc.R;
import com.zalrovo.wenmingcc.common.base.BaseActivity;
import com.zalrovo.wenmingcc.common.utils.baidumap.GPSUtil;
import com.zalrovo.wenmingcc.common.utils.baidumap.LocationManager;

public class BaiduMapActivity extends BaseActivity {

    /**
     * Map widgets and title views are looked up in initView and inittitle, and they stay null
     * until onCreate has run those methods.
     */
    MapView mMapView;
    BaiduMap mBaiduMap;
    TextView tv_address;
    TextView tv_title;
    TextView tv_right_text;
    RelativeLayout relative_next;

    /**
     * Read from the "showType" extra; a value other than the two constants below matches neither
     * branch in initData or updateUserLocation, so nothing is drawn.
     */
    int showType = TYPE_SHOW_LOCATION;//默认显示地图是"查看地点"
    public static final int TYPE_SHOW_LOCATION = 0;
    public static final int TYPE_SELECT_LOCATION = 1;

    /**
     * Holds the point returned on confirm; while it is null, confirm is refused.
     */
    LatLng latLng; // 当前位置
    String address; // 当前位置详细地址
    /**
     * Created only in initMarkerDragListener, so in show mode it stays null, and onDestroy checks
     * for that.
     */
    GeoCoder geoCoder;//地址搜索编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidumap);

        showType = getIntent().getIntExtra("showType",TYPE_SHOW_LOCATION);
        // The "location" extra is a two-element array with latitude at index 0 and longitude at
        // index 1, the same layout the confirm button returns.
        double[] temp = getIntent().getDoubleArrayExtra("location");
        if(temp != null){
            latLng = new LatLng(temp[0],temp[1]);
        }

        // Order matters: inittitle finds the title views and initView finds the map, and initData
        // uses both.
        inittitle();
        initView();
        initData();
    }

    private void initData(){
        switch(showType){
            case TYPE_SHOW_LOCATION:{
                // Show mode hides confirm and places a fixed marker; setMarker does nothing when
                // no location came in the intent.
                relative_next.setVisibility(View.GONE);
                setMarker(latLng,false);
                break;
            }
            case TYPE_SELECT_LOCATION:{
                relative_next.setVisibility(View.VISIBLE);
                tv_title.setText("选择问题位置");
                tv_right_text.setText("确认");
                // Without a starting point, the marker and drag listener are created later by the
                // first location fix in updateUserLocation.
                if (latLng != null) {
                    initMarkerDragListener();
                    setMarker(latLng, true);
                }
                break;
            }
        }

    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.baidumapView);
        mBaiduMap = mMapView.getMap();
        tv_address = (TextView) findViewById(R.id.tv_address);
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
                        // Confirm needs a point, which comes from the intent, the first fix or a
                        // marker drag.
                        if(latLng == null){
                            showToast("请先定义问题位置");
                            break;
                        }
                        Intent intent = new Intent();
                        // Returns the point as {latitude, longitude}; address stays null if the
                        // point came from the intent and the marker was never dragged.
                        intent.putExtra("location", new double[]{latLng.latitude, latLng.longitude});
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        };
        findViewById(R.id.iv_avator).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(titleListener);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("问题位置");
        relative_next = (RelativeLayout) findViewById(R.id.relative_next);
        tv_right_text = (TextView) findViewById(R.id.tv_right_text);
        // Confirm starts hidden; initData shows it only in select mode.
        relative_next.setVisibility(View.GONE);
        relative_next.setOnClickListener(titleListener);
    }

    /**
     * Sets up reverse geocoding for marker drags. Each drag end sends the marker's position to
     * geoCoder, and the asynchronous reply replaces latLng and address and shows the address text.
     */
    private void initMarkerDragListener(){
        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址解析失败
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On a failed or empty lookup, latLng and address keep their previous values.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //逆地址解析失败
                    return;
                }
                // The reply's position is converted with bd09_To_Gcj02, so latLng stays in the
                // same system as a point taken from a location fix.
                double[] d = GPSUtil.bd09_To_Gcj02(result.getLocation().latitude,result.getLocation().longitude);
                latLng = new LatLng(d[0],d[1]);
                // The formatted address and the semantic description are joined directly, with no
                // separator.
                address = result.getAddress() + result.getSematicDescription();
                if(tv_address.getVisibility() != View.VISIBLE){
                    tv_address.setVisibility(View.VISIBLE);
                }
                tv_address.setText(address);


            }
        };

        geoCoder.setOnGetGeoCodeResultListener(listener);
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(final Marker marker) {
                // Only the drop position is looked up; onMarkerDrag and onMarkerDragStart do
                // nothing.
                final LatLng point = marker.getPosition();
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            }

            @Override
            public void onMarkerDragStart(Marker marker) {

            }
        });
    }

    /**
     * 在百度地图上添加标记
     *
     * @param drag 标记是否可以拖动
     */
    private void setMarker(LatLng latLng, boolean drag) {
        // A null point adds no marker and leaves the camera where it was.
        if (latLng != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
            OverlayOptions option = new MarkerOptions()
                    .position(latLng)
                    .draggable(drag)
                    .icon(bitmap);
            // Centres the camera on the point at zoom level 16 before the marker overlay is added.
            MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(16f).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            // The returned overlay is not kept, so nothing in this class removes the marker later.
            mBaiduMap.addOverlay(option);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // geoCoder exists only after initMarkerDragListener has run, so it may be null here.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

        // Registration is tied to onResume and onPause, so fixes reach updateUserLocation only
        // while the screen is in front.
        RxBus.get().register(this);
        LocationManager.getInstance().startService();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

        RxBus.get().unregister(this);
        // Stops location updates while paused; onResume starts them again.
        LocationManager.getInstance().stopService();
    }

    /**
     * Fixes are delivered on the main thread, so this method may touch the map and views directly.
     */
    @Subscribe(tags = {@Tag("baiduLocation")},thread = EventThread.MAIN_THREAD)
    public void updateUserLocation(BDLocation location){
        switch(showType){
            case TYPE_SHOW_LOCATION:{
                double[] temp = {location.getLatitude(),location.getLongitude()};
                // The fix is converted with gcj02_To_Bd09 before it is drawn as the user's
                // location dot.
                temp = GPSUtil.gcj02_To_Bd09(temp[0],temp[1]);
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(temp[0])
                        .longitude(temp[1]).build();
                mBaiduMap.setMyLocationData(locData);
                // Each later fix replaces the location dot, and it shows once location display is
                // enabled.
                mBaiduMap.setMyLocationEnabled(true);
                break;
            }
            case TYPE_SELECT_LOCATION:{
                // Only the first fix is used; later fixes never move a point already set or
                // dragged. latLng keeps the fix's GCJ-02 point for the result; the marker is drawn
                // at it converted with gcj02_To_Bd09, as in show mode.
                if(latLng == null){
                    latLng = new LatLng(location.getLatitude(),location.getLongitude());
                    // The address joins the street address with the location description inside
                    // full-width parentheses.
                    address = location.getAddrStr() + "（" + location.getLocationDescribe() + "）";
                    initMarkerDragListener();
                    double[] bd = GPSUtil.gcj02_To_Bd09(latLng.latitude,latLng.longitude);
                    setMarker(new LatLng(bd[0],bd[1]),true);

                }

                break;
            }
        }

    }

}
