/*
 * Lets the user pick an address on a map and returns it to the caller as an activity result.
 * Starting location (in onStart, or from the relocate and refresh icons) delivers a fix to
 * mListener, which stops the service, stores the coordinates and a street-level address, centres
 * the map and draws a draggable marker with a text label. Dragging the marker sends its new
 * position to the reverse geocoder, whose callback replaces the address and redraws the marker.
 * The confirm button hands the current address back under the MAP_ADDRESS result code;
 * mCurrentLat, mCurrentLon, address and isLocateed are the state these callbacks share.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltevo.saas.R;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.locations.LocationService;

public class NewMapActivity extends WebActivity implements
        OnGetGeoCoderResultListener {
    /**
     * Result code passed to setResult, together with an "address" extra, when the user confirms;
     * the caller recognises this result by the value.
     */
    public static final int MAP_ADDRESS = 1024;
    /**
     * Reverse geocoder created in onCreate and destroyed in onDestroy; its results arrive at the
     * two OnGetGeoCoderResultListener methods below.
     */
    GeoCoder mSearch = null;
    MapView mMapView;
    BaiduMap mBaiduMap;
    /**
     * The current draggable marker, replaced each time addMarker runs; the marker click handler
     * reacts only to this instance.
     */
    Marker markerLocate;
    BitmapDescriptor bdRed;
    Button btnBack;
    Button btnOk;
    private ImageView ivReLocate;
    private ImageView ivRefresh;
    private ImageView ivcloseTishi;
    private LinearLayout llClose;
    private TextView tvTitle;

    /**
     * Text returned to the caller; null until a fix with a street or a successful reverse geocode,
     * and the confirm button will not finish while it is null.
     */
    private String address;
    /**
     * Coordinates of the chosen point, written by location fixes and marker drags and read by
     * addMarker, addText and changeCenterToLocation; 0.0 until the first fix.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    /**
     * Set by the relocate icon and cleared by a marker drag; a reverse geocode result recentres
     * the map only while this is true.
     */
    private boolean isLocateed = false;

    private LocationService locationService;
    AppContext app = AppContext.getInstance();
    /***
     * 定义侦听器
     */
    private BDLocationListener mListener = new BDLocationListener() {

        // The service is stopped as soon as a fix arrives, so each start yields one fix; the
        // mMapView check drops fixes delivered after onDestroy has nulled the view.
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (null != location && mMapView != null) {
                locationService.stop();
                mCurrentLat = location.getLatitude();
                mCurrentLon = location.getLongitude();
                Address locationAddress = location.getAddress();
                // A fix without a street has no address: the confirm button then refuses it.
                address = locationAddress.street == null ? null : locationAddress.district + locationAddress.street + locationAddress.streetNumber;
                LatLng cenpt = new LatLng(mCurrentLat, mCurrentLon);

                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom 18 is also used in changeCenterToLocation, so a fix and a recentre show the
                // same scale.
                builder.target(cenpt).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                        .build()));
                // addMarker draws nothing when address is null or empty, so a fix without a street
                // still moves the camera but leaves no marker.
                addMarker();
                // Brings back the tip bar after each fix if the user had closed it with the close
                // icon.
                if (llClose.getVisibility() == View.GONE) {
                    llClose.setVisibility(View.VISIBLE);
                }
                return;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_new);

        findView();

        // Marks in the shared AppContext that the map screen is open; onDestroy clears the flag
        // again.
        AppContext.getInstance().setIntentMap(true);
        addListener();
        setTitleText("选择定位");
        showBackButton("back");
        // The service is built and configured here but only started in onStart, after the listener
        // is registered there.
        locationService = new LocationService(app);
        //设置定位的相关配置
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册监听（onStop 注销）
        locationService.registerListener(mListener);
        // Later starts from the relocate or refresh icons reuse the listener registered here.
        locationService.start();
    }

    @Override
    protected void onPause() {
        // The map view is driven by the activity lifecycle: onPause, onResume and onDestroy are
        // forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();


        super.onResume();
    }

    @Override
    protected void onStop() {
        //退出时销毁定位
        locationService.unregisterListener(mListener);
        // Stopping as well as unregistering means no fix is handled while the screen is hidden;
        // onStart registers and starts again.
        locationService.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // With the view nulled, mListener ignores any fix still delivered after destruction.
        mMapView = null;
        mSearch.destroy();
        // Pairs with setIntentMap(true) in onCreate.
        AppContext.getInstance().setIntentMap(false);
        super.onDestroy();
    }

    //-------------------------------------------------------
    private void findView() {
        mMapView = (MapView) findViewById(R.id.activity_map_main_new);
        ivReLocate = (ImageView) findViewById(R.id.activity_map_iv_locate_new);
        ivRefresh = (ImageView) findViewById(R.id.activity_map_iv_refresh_new);
        bdRed = BitmapDescriptorFactory
                .fromResource(R.mipmap.marker_red);
        ivcloseTishi = (ImageView) findViewById(R.id.activity_map_iv_close_tishi_new);
        llClose = (LinearLayout) findViewById(R.id.activity_map_ll_close_new);
        btnBack = (Button) findViewById(R.id.activity_map_btn_back_new);
        btnOk = (Button) findViewById(R.id.activity_map_btn_confirm_new);
        tvTitle = (TextView) findViewById(R.id.activity_map_title_tv_new);
        tvTitle.setSelected(true);
        // mBaiduMap only exists once mMapView has been found, so the map settings below must
        // follow this lookup.
        mBaiduMap = mMapView.getMap();

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 隐藏缩放控件
        mMapView.showZoomControls(false);
        // 隐藏比例尺
        mMapView.showScaleControl(false);
    }

    private void addListener() {
        // 关闭定位提示
        ivcloseTishi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llClose.setVisibility(View.GONE);
            }
        });
        // 定位按钮，重新定位并回到中心
        ivReLocate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag lets the next reverse geocode result recentre the map; the fix itself
                // is recentred in mListener regardless.
                isLocateed = true;
                locationService.start();
            }
        });
        // 顶部 返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default cancelled result.
                NewMapActivity.this.finish();
            }
        });
        // 顶部 确定按钮
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null address means no usable fix or geocode has been received yet.
                if (address != null) {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    setResult(MAP_ADDRESS, intent);
                    NewMapActivity.this.finish();
                } else {
                    Toast.makeText(NewMapActivity.this, "地址错误，请退出重进", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 刷新按钮 ， 定位当前位置
        ivRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the relocate icon, this leaves isLocateed unchanged.
                locationService.start();
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the location marker shows its address; returning true consumes every marker
                // click.
                if (marker == markerLocate) {
                    Bundle data = marker.getExtraInfo();
                    // The text comes from the extra bundle attached in addMarker, so it is the
                    // address as it was when the marker was drawn.
                    Toast.makeText(NewMapActivity.this, data.getString("address"), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });

        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

                // Dragging stops location updates so a fresh fix cannot move the marker away, and
                // clears isLocateed so the geocode result will not recentre the map.
                locationService.stop();
                isLocateed = false;
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The result reaches onGetReverseGeoCodeResult, which redraws the marker at
                // mCurrentLat and mCurrentLon, so those are set to the dropped position here.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(marker.getPosition()));
                mCurrentLat = marker.getPosition().latitude;
                mCurrentLon = marker.getPosition().longitude;
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });
    }

    /**
     * Animates the camera to the stored coordinates at zoom 18; called only after a reverse
     * geocode while isLocateed is set.
     */
    private void changeCenterToLocation() {
        LatLng cenpt = new LatLng(mCurrentLat, mCurrentLon);

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(cenpt).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
    }

    private void addMarker() {
        // 当地址内容有值的时候显示
        if (!TextUtils.isEmpty(address)) {
            // Clearing removes every overlay, so at most one marker and one label are on the map
            // at a time.
            mBaiduMap.clear(); // 清除原有覆盖物
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            LatLng latlng = new LatLng(mCurrentLat, mCurrentLon);
            OverlayOptions options = new MarkerOptions().position(latlng)
                    .icon(bdRed).extraInfo(bundle);
            markerLocate = (Marker) mBaiduMap.addOverlay(options);
            // Making the marker draggable is what feeds the drag listener and, through it, the
            // reverse geocode path.
            markerLocate.setDraggable(true);
            addText(address);
        }
    }

    private void addText(String address) {
        // Three spaces on each side pad the text inside its coloured background.
        address = "   " + address + "   ";
        LatLng latlng = new LatLng(mCurrentLat, mCurrentLon);
        // Alpha 179 of 255 gives a background about 70% opaque; the label sits at the same
        // coordinates as the marker.
        OverlayOptions overlayOptions = new TextOptions().bgColor(Color.argb(179, 252, 144, 142)).fontSize(50)
                .fontColor(Color.parseColor("#ffffff")).text(address).typeface(Typeface.SANS_SERIF).position(latlng);
        mBaiduMap.addOverlay(overlayOptions);
    }

    // Base64 编码
    private String codingWithBASE(String code) {
        // Encodes the string's default-charset bytes; Base64.DEFAULT wraps long output into lines
        // and ends it with a newline.
        String parameter = Base64.encodeToString(code.getBytes(), Base64.DEFAULT);
        return parameter;
    }

    private void onOpenUrl(String url) {
        Intent intent = new Intent();
        // Opens the given URL in WebviewInfoActivity, passed under the INTENT_KEY_URL extra.
        intent.setClass(this, WebviewInfoActivity.class);
        intent.putExtra("INTENT_KEY_URL", url);
        startActivity(intent);
    }

    // 正向地理编码
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Only a failed lookup is handled: it is reported with a toast and a successful result is
        // not used.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(NewMapActivity.this, "抱歉，未能找到结果",
                    Toast.LENGTH_LONG).show();
            return;
        }
    }

    // 反向地理编码
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(NewMapActivity.this, "抱歉，未能找到结果",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Old overlays are cleared before addMarker, so if the new address is empty the map is
        // left without a marker.
        mBaiduMap.clear();
        Log.i("jerryTest", "onGetReverseGeoCodeResult: " + result.getAddress());
        address = result.getAddress();
        // When the text contains that city name, its first three characters are dropped; for an
        // address that starts with the city, this removes the city prefix.
        if (address.contains("上海市")) {
            address = address.substring(3, address.length());
        }
        addMarker();
        // Recentres only if the relocate icon was used since the last drag; after a drag the map
        // stays where the user left it.
        if (isLocateed) {
            changeCenterToLocation();
        }
    }

    /**
     * Network changes need no handling on this screen.
     */
    @Override
    public void onNetChanges(int type) {
    }
}
