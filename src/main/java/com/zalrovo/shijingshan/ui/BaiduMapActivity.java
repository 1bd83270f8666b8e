/*
 * Shows a case location on a Baidu map, or lets the user pick one and hands it back. The intent
 * extras "showType" and "location" (a latitude, longitude pair) choose the mode and the starting
 * point. While the screen is resumed, it is registered on RxBus and location fixes arrive under
 * the tag "baiduLocation". In show mode each fix redraws the user's own position beside a fixed
 * marker. In select mode a draggable marker is placed from the passed point or from the first fix.
 * Each drag end is reverse geocoded through GeoCoder, which rewrites latLng and address, and the
 * confirm button returns both as the result extras "location" and "address".
 */
package com.zalrovo.shijingshan.ui;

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
import com.zalrovo.shijingshan.R;
import com.zalrovo.shijingshan.common.base.BaseActivity;
import com.zalrovo.shijingshan.common.utils.baidumap.GPSUtil;
import com.zalrovo.shijingshan.common.utils.baidumap.LocationManager;

public class BaiduMapActivity extends BaseActivity {

    MapView mMapView;

    BaiduMap mBaiduMap;

    TextView tv_address;

    RelativeLayout relative_next;

    TextView tv_title;

    TextView tv_right_text;

    /**
     * Mode read from the "showType" extra; it is TYPE_SHOW_LOCATION when the extra is missing.
     */
    int showType = TYPE_SHOW_LOCATION;
    public static final int TYPE_SHOW_LOCATION = 0;
    public static final int TYPE_SELECT_LOCATION = 1;

    GeoCoder geoCoder;//地理编码

    /**
     * Current case point: it comes from the intent, the first fix in select mode, or a reverse
     * geocode after a drag. While it is null the confirm button refuses to finish.
     */
    LatLng latLng;
    /**
     * Text returned as the "address" extra. It is filled by the first fix or by a reverse geocode,
     * so it is still null when the point came only from the intent and no drag has finished.
     */
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidumap);
        showType = getIntent().getIntExtra("showType",TYPE_SHOW_LOCATION);
        // The array holds latitude at index 0 and longitude at index 1, the same order this screen
        // uses when it returns its result.
        double[] temp = getIntent().getDoubleArrayExtra("location");
        if(temp != null){
            latLng = new LatLng(temp[0],temp[1]);
        }
        // The order matters: inittitle finds relative_next, tv_title and tv_right_text, and
        // initView obtains mBaiduMap, and initData uses all of them.
        inittitle();
        initView();
        initData();
    }

    private void initData() {
        // Only the two declared modes are handled; any other value keeps the title defaults and
        // places no marker.
        switch (showType){
            case TYPE_SHOW_LOCATION:
                relative_next.setVisibility(View.GONE);
                // If no location was passed, setMarker skips the marker and only the user's own
                // position from later fixes appears.
                setMarker(latLng,false);
                break;
            case TYPE_SELECT_LOCATION:
                relative_next.setVisibility(View.VISIBLE);
                tv_title.setText("选择案件位置");
                tv_right_text.setText("确认");
                // When a point was passed in, latLng is already set, so updateUserLocation never
                // places a second marker. Without one, the marker and the drag handling wait for
                // the first fix.
                if(latLng != null){
                    initMarkerDragListener();
                    setMarker(latLng,true);
                }
                break;
        }
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.baidumapView);
        mBaiduMap = mMapView.getMap();
        tv_address = (TextView) findViewById(R.id.tv_address);
    }

    private void inittitle() {
        // One listener serves both the back button and the confirm area, and it branches on the
        // clicked view's id.
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.btn_back:
                        onBackPressed();
                        break;
                    case R.id.relative_next:
                        // The location is returned latitude first, matching the layout of the
                        // incoming "location" extra.
                        if(latLng == null)showToast("请先定义案件位置");
                        else {
                            Intent intent = new Intent();
                            intent.putExtra("location",new double[]{latLng.latitude,latLng.longitude});
                            intent.putExtra("address",address);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        findViewById(R.id.iv_avator).setVisibility(View.GONE);
        ImageButton btn_back = ((ImageButton)findViewById(R.id.btn_back));
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(titleListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("案件位置");
        relative_next = (RelativeLayout) findViewById(R.id.relative_next);
        tv_right_text = (TextView) findViewById(R.id.tv_right_text);
        // The confirm area stays hidden until initData turns it on for select mode.
        relative_next.setVisibility(View.GONE);
        relative_next.setOnClickListener(titleListener);
    }


    //响应标记点的拖拽事件
    private void initMarkerDragListener() {
        //实例化一个地理编码查询对象
        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            /**
             * 地理编码查询结果回调函数
             * @param result  地理编码查询结果
             */
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址获取失败
                } else {
                    //详细地址获取成功
                }
            }

            /**
             * 反地理编码查询结果回调函数
             * @param result  反地理编码查询结果
             */
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址获取失败
                    return;
                } else {
                    //详细地址获取成功
                }
                // The reverse-geocode point is converted with GPSUtil.bd09_To_Gcj02, the opposite
                // direction from the conversion used to draw the marker. This keeps latLng the
                // same kind of coordinate as a point taken from a location fix.
                double[] d = GPSUtil.bd09_To_Gcj02(result.getLocation().latitude,result.getLocation().longitude);
                latLng = new LatLng(d[0],d[1]);
                // The street address and the semantic description are joined with no separator.
                // The first-fix format instead puts the description in full-width parentheses.
                address = result.getAddress() + result.getSematicDescription();
                // The label is revealed by the first successful reverse geocode if the layout had
                // it hidden.
                if(tv_address.getVisibility() != View.VISIBLE)
                    tv_address.setVisibility(View.VISIBLE);
                tv_address.setText(address);
            }
        };
        //设置地理编码查询监听者,就是查询结果回调函数
        geoCoder.setOnGetGeoCodeResultListener(listener);

        // Only the end of a drag is acted on; the start and in-progress callbacks are empty.
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            //拖拽中
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            //拖拽结束
            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng point = marker.getPosition();
                // The reply arrives asynchronously in onGetReverseGeoCodeResult above. A failed or
                // null reply leaves latLng and address unchanged.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            }

            //开始拖拽
            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });
    }

    /**
     * @param location 经纬度
     * @param draggable 是否可拖动
     */
    private void setMarker(LatLng location,boolean draggable) {
        // A null location adds nothing and leaves the camera where it was.
        if(location != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.location_marker);
            OverlayOptions option = new MarkerOptions()
                    .position(location)
                    .draggable(draggable)
                    .icon(bitmap);
            // The camera is centred on the marker at zoom level 16 before the marker overlay is
            // added.
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(location)
                    .zoom(16)
                    .build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            //改变地图状态
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // geoCoder exists only if initMarkerDragListener ran, which happens in select mode once a
        // point is known.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Registering and starting the location service only while resumed, and undoing both in
        // onPause, means no fixes are delivered or handled while the screen is in the background.
        RxBus.get().register(this);
        LocationManager.getInstance().startService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        RxBus.get().unregister(this);
        LocationManager.getInstance().stopService();
    }

    /**
     * Called on the main thread for each BDLocation posted under the tag "baiduLocation".
     */
    @Subscribe(tags = @Tag("baiduLocation"),thread = EventThread.MAIN_THREAD)
    public void updateUserLocation(BDLocation location) {
        switch (showType){
            case TYPE_SHOW_LOCATION:
                double[] temp = new double[]{location.getLatitude(),location.getLongitude()};
                // In show mode the fix is converted with gcj02_To_Bd09 before it is drawn, the
                // same conversion select mode applies to its marker.
                temp = GPSUtil.gcj02_To_Bd09(temp[0],temp[1]);
                // The accuracy circle uses the fix's radius, and the heading is a constant 100.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100)
                        .latitude(temp[0])
                        .longitude(temp[1])
                        .build();
                mBaiduMap.setMyLocationData(locData);
                // Each fix overwrites the previous my-location data, so the dot follows the latest
                // fix.
                mBaiduMap.setMyLocationEnabled(true);
                break;
            case TYPE_SELECT_LOCATION:
                // Only the first fix places the marker. Later fixes never move it; after that,
                // only dragging changes latLng. latLng keeps the fix's GCJ-02 point for the result;
                // the marker is drawn at it converted with GPSUtil.gcj02_To_Bd09, as in show mode.
                if(latLng == null) {
                    latLng = new LatLng(location.getLatitude(),location.getLongitude());
                    // For example, an address string A and a description B give "A（B）".
                    address = location.getAddrStr() + "（" + location.getLocationDescribe() + "）";
                    // initData skipped the drag setup because latLng was null, so it is set up
                    // here; across the two paths it runs at most once.
                    initMarkerDragListener();
                    double[] bd = GPSUtil.gcj02_To_Bd09(latLng.latitude,latLng.longitude);
                    setMarker(new LatLng(bd[0],bd[1]),true);
                }
                break;
        }
    }
}
