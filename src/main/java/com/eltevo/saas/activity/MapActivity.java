/*
 * Shows a Baidu map centred on the device's position, marks it with a draggable red marker
 * labelled with an address, and opens a web page for that address. onCreate binds the views, wires
 * the listeners and reads the entry tag, which picks the title, the button image and which page
 * URL the main button builds. Location fixes arrive in mListener and reverse-geocode results
 * arrive in onGetReverseGeoCodeResult. Both write the shared address and coordinate fields and
 * then call addMarker, which redraws the map from those fields. Dragging the marker stops locating
 * and asks for the address of the drop point.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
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
import com.bumptech.glide.Glide;

public class MapActivity extends WebActivity implements OnGetGeoCoderResultListener {

    /**
     * Entry tags compared against the INTENT_TAG extra in dealIntent; they are also used directly
     * as the title text.
     */
    public static final String INTENT_DECORATE = "装修巡视";
    public static final String INTENT_EXPOSURE = "我要曝光";
    public static final String INTENT_TAG = "intent.tag";

    /**
     * Message code the handler reacts to by hiding the grey refresh overlay.
     */
    private static final int CHANGE_NORMAL = 200;
    /**
     * Page opened in the exposure mode; the Base64 form of address is appended straight after
     * "address=".
     */
    private static final String BASE_URL = baseUrl + "pages/bgpt/bgpt_index.html?address=";
    /**
     * Page opened in the decorate mode; its query is built the same way as BASE_URL.
     */
    private static final String BASE_DECORATE_URL = baseUrl + "pages/housecheck/housecheck_index.html?address=";
    MapView mMapView;
    BaiduMap mBaiduMap;
    GeoCoder mSearch = null;
    private ImageView ivBtnBg;
    private ImageView ivBtn;
    //标志当前入口
    private boolean openToDecorate = false;
    private ImageView ivCloseBtn;
    private ImageView ivOpenBtn;
    private ImageView ivBtnCloseBg;

    private ImageView ivReLocate;
    private ImageView ivRefresh;

    private TextView tvTitle;

    /**
     * Coordinates that addMarker, addText and changeCenterToLocation read. They start at 0.0 and
     * are overwritten by each location fix and each marker drag end.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    /**
     * Current address text. It is null until a fix with a street arrives, and it is replaced by
     * reverse-geocode results. The main button toasts instead of navigating while it is null.
     */
    private String address;
    /**
     * Set by the relocate button and cleared by a marker drag. onGetReverseGeoCodeResult
     * re-centres the map only while it is true.
     */
    private boolean isLocateed = false;

    //红色Marker
    BitmapDescriptor bdRed;
    /**
     * Handle to the last marker added by addMarker. Marker clicks compare against it by reference,
     * so a cleared and re-added marker replaces it.
     */
    Marker markerLocate;

    private LinearLayout llGrey;

    private ImageView ivcloseTishi;
    private LinearLayout llClose;

    AppContext app = AppContext.getInstance();

    /**
     * Runs on the thread that created the activity. Only CHANGE_NORMAL, sent 1500 ms after a
     * refresh tap, does anything.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_NORMAL:
                    llGrey.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };

    private LocationService locationService;
    private MyLocationData locData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before addListener and dealIntent, because both use the views and
        // mBaiduMap it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        findView();
        // This flag stays true in AppContext from here until onDestroy resets it.
        AppContext.getInstance().setIntentMap(true);
        addListener();
        dealIntent();


        showBackButton("back");

        llTitleHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //定位
        locationService = new LocationService(app);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());


        //地理编码搜索
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    private void dealIntent() {
        String intentTag = getIntent().getStringExtra(INTENT_TAG);
        // Any tag other than the two constants leaves the title and button image unchanged and
        // openToDecorate false, so the main button then builds the BASE_URL page.
        if (intentTag.equals(INTENT_DECORATE)) {
            setTitleText(intentTag);
            ivBtn.setBackgroundResource(R.mipmap.map_btn);
            openToDecorate = true;
        } else if (intentTag.equals(INTENT_EXPOSURE)) {
            setTitleText(intentTag);
            ivBtn.setBackgroundResource(R.mipmap.map_btn_baoguang);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start yields one fix, because the listener stops the service as soon as a location
        // arrives. The listener is registered here because onStop removes it.
        locationService.registerListener(mListener);
        locationService.start();
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's pause and resume forwarded to it.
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
        // Unregistering here pairs with the registration in onStart, so a restart does not leave
        // two listeners on the service.
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes mListener ignore any location that is still delivered after
        // destruction, because of its mMapView != null check.
        mMapView = null;
        mSearch.destroy();
        AppContext.getInstance().setIntentMap(false);
        super.onDestroy();
    }

    private void findView() {
        mMapView = (MapView) findViewById(R.id.activity_map_main);
        ivBtnBg = (ImageView) findViewById(R.id.activity_map_btn_bg);
        ivBtn = (ImageView) findViewById(R.id.activity_map_iv_btn);
        ivCloseBtn = (ImageView) findViewById(R.id.activity_map_iv_close_btn);
        ivOpenBtn = (ImageView) findViewById(R.id.activity_map_iv_open_btn);
        ivBtnCloseBg = (ImageView) findViewById(R.id.activity_map_iv_btn_close_bg);
        ivReLocate = (ImageView) findViewById(R.id.activity_map_iv_locate);
        ivRefresh = (ImageView) findViewById(R.id.activity_map_iv_refresh);

        // One descriptor is reused as the icon of every marker addMarker creates.
        bdRed = BitmapDescriptorFactory.fromResource(R.mipmap.marker_red);

        llGrey = (LinearLayout) findViewById(R.id.activity_map_ll_grey);
        ivcloseTishi = (ImageView) findViewById(R.id.activity_map_iv_close_tishi);
        llClose = (LinearLayout) findViewById(R.id.activity_map_ll_close);

        tvTitle = (TextView) findViewById(R.id.activity_map_title_tv);
        tvTitle.setSelected(true);


        ImageView ivPB = (ImageView) findViewById(R.id.activity_map_iv_pb);
        // Loads an animated GIF from the app's assets into the refresh progress image.
        Glide.with(this).load("file:///android_asset/refresh.gif").into(ivPB);


        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);    //设置是否显示缩放控件；true为显示，false为隐藏
        mMapView.showScaleControl(false);    //设置是否显示比例尺控件，true为显示，false为隐藏
    }

    private void addListener() {
        ivcloseTishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the hint bar until the next location fix, which makes it visible again.
                llClose.setVisibility(View.GONE);
            }
        });


        // The open/close controls come in pairs: each pair calls either showBtn or hideBtn, so the
        // two view groups always switch together.
        ivOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBtn();
            }
        });
        ivCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBtn();
            }
        });
        ivBtnCloseBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBtn();
            }
        });
        ivBtnBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBtn();
            }
        });
        ivReLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fix still arrives through mListener. This flag only matters for a later
                // reverse-geocode result.
                isLocateed = true;
                locationService.start();
            }
        });
        ivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the decorate mode the address goes into BASE_DECORATE_URL, otherwise into
                // BASE_URL. In both cases it is Base64-encoded first.
                if (address != null) {
                    if (openToDecorate) {
                        String url = BASE_DECORATE_URL + codingWithBASE(address);
                        onOpenUrl(url);
                    } else {
                        String url = BASE_URL + codingWithBASE(address);
                        onOpenUrl(url);

                    }
                } else {

                    Toast.makeText(MapActivity.this, "未知地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener registered in onStart is still attached, so the new fix goes
                // through mListener. The grey overlay is shown for 1500 ms by the delayed
                // CHANGE_NORMAL message.
                locationService.start();
                llGrey.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(CHANGE_NORMAL, 1500);

            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {

                // Only the location marker shows its stored address. Returning true consumes
                // clicks on every marker.
                if (marker == markerLocate) {
                    Bundle extraInfo = marker.getExtraInfo();
                    String address = extraInfo.getString("address");
                    Toast.makeText(MapActivity.this, address, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                                            /**
                                             * 地图单击事件回调函数
                                             * @param point 点击的地理坐标
                                             */
                                            public void onMapClick(LatLng point) {

                                            }

                                            /**
                                             * 地图内 Poi 单击事件回调函数
                                             * @param poi 点击的 poi 信息
                                             */
                                            public void onMapPoiClick(MapPoi poi) {

                                            }
                                        }

        );

        //地图上马克的拖动监听
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
                // Stopping the service keeps a pending fix from moving the marker back while the
                // user drags it.
                locationService.stop();
                isLocateed = false;

            }

            public void onMarkerDragEnd(Marker marker) {
                //马克结束拖动后搜索该地址的详细信息
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(marker.getPosition()));
                mCurrentLat = marker.getPosition().latitude;
                mCurrentLon = marker.getPosition().longitude;

            }

            public void onMarkerDragStart(Marker marker) {

            }
        });
    }

    /**
     * 改变地图的中心为定位到的地址
     */
    private void changeCenterToLocation() {
        // Same zoom level 18 as the location listener uses, so re-centring does not change the
        // scale.
        LatLng center = new LatLng(mCurrentLat, mCurrentLon);
        MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(18).build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    /**
     * 添加标记，和文字
     */
    private void addMarker() {
        // An empty or null address returns before clear(), so whatever overlays are already on the
        // map stay as they are.
        if (TextUtils.isEmpty(address)) {
            return;
        }

        // clear() removes every overlay, including the previous marker and its text label, before
        // both are added again.
        mBaiduMap.clear();
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        LatLng locPoint = new LatLng(mCurrentLat, mCurrentLon);
        OverlayOptions option = new MarkerOptions()
                .position(locPoint)
                .icon(bdRed).extraInfo(bundle);
        // The marker carries the address in its extra Bundle, and that is what the marker click
        // listener reads back.
        markerLocate = (Marker) mBaiduMap.addOverlay(option);
        markerLocate.setDraggable(true);

        addText(address);
    }

    /**
     * 为马克同时添加提示文字
     */
    private void addText(String textStr) {
        // Three spaces on each side widen the coloured background around the label, for example
        // "AB1" becomes "   AB1   ".
        textStr = "   " + textStr + "   ";
        //定义文字所显示的坐标点
        LatLng llText = new LatLng(mCurrentLat, mCurrentLon);
        //构建文字Option对象，用于在地图上添加文字
        OverlayOptions textOption = new TextOptions()
                .bgColor(Color.argb(179, 252, 144, 142))
                .fontSize(50)
                .fontColor(Color.parseColor("#ffffff"))
                .text(textStr)
                .typeface(Typeface.SANS_SERIF)
                .position(llText);
        mBaiduMap.addOverlay(textOption);
    }

    private void showBtn() {
        // showBtn and hideBtn set the same five views to opposite visibilities, so exactly one of
        // the two groups is on screen.
        ivBtn.setVisibility(View.VISIBLE);
        ivCloseBtn.setVisibility(View.VISIBLE);
        ivBtnBg.setVisibility(View.VISIBLE);

        ivOpenBtn.setVisibility(View.GONE);
        ivBtnCloseBg.setVisibility(View.GONE);

    }

    private void hideBtn() {
        ivBtn.setVisibility(View.GONE);
        ivCloseBtn.setVisibility(View.GONE);
        ivBtnBg.setVisibility(View.GONE);

        ivOpenBtn.setVisibility(View.VISIBLE);
        ivBtnCloseBg.setVisibility(View.VISIBLE);

    }

    /**
     * 百度定位监听
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopping on the first accepted fix means each start() call yields at most one marker
            // update.
            if (location != null && mMapView != null) {
                locationService.stop();
                mCurrentLat = location.getLatitude();
                mCurrentLon = location.getLongitude();


                Address address = location.getAddress();
                // The parts are joined with no separator, e.g. district "A", street "B", number
                // "1" gives "AB1". A fix without a street has no address.
                MapActivity.this.address = address.street == null ? null : address.district + address.street + address.streetNumber;

                //设置中心点
                LatLng point = new LatLng(mCurrentLat, mCurrentLon);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(point).zoom(18.0f);
                // The map is centred on the fix at zoom 18 whether or not an address was found.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                //标记位置
                addMarker();
                if (llClose.getVisibility() == View.GONE) {
                    llClose.setVisibility(View.VISIBLE);
                }
            }
        }

    };


    /**
     * 字符串BASE64转码
     */
    private String codingWithBASE(String address) {
        // getBytes uses the platform default charset. Base64.DEFAULT output uses '+' and '/' and
        // ends with a line terminator. For example, "AB1" becomes "QUIx" followed by a newline.
        return Base64.encodeToString(address.getBytes(), Base64.DEFAULT);
    }

    /**
     * 新开WebView跳转
     *
     * @param url 要打开的地址
     */
    private void onOpenUrl(String url) {
        Intent intent = new Intent();
        intent.setClass(MapActivity.this, WebviewInfoActivity.class);
        // WebviewInfoActivity receives the full URL under the "INTENT_KEY_URL" extra.
        intent.putExtra("INTENT_KEY_URL", url);
        startActivity(intent);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // Only failures produce feedback here. A successful forward-geocode result is ignored.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //未找到结果
            Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }


    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //未找到结果
            Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The map is cleared before addMarker. If the stripped address ends up empty, addMarker
        // returns early and the map is left without a marker.
        mBaiduMap.clear();
        Log.i("devTest", "onGetReverseGeoCodeResult: " + result.getAddress());
        address = result.getAddress();
        //去掉地址中的“上海市”
        if (address.contains("上海市")) {
            // substring(3) drops the first three characters, which is the length of the checked
            // prefix.
            address = address.substring(3, address.length());
        }
        addMarker();
        // After a drag, isLocateed is false, so the map stays where the user left it and only the
        // marker and label are redrawn.
        if (isLocateed) {
            changeCenterToLocation();
        }
    }


    @Override
    public void onNetChanges(int netState) {

    }
}
