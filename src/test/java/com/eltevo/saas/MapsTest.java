/*
 * Drives a page's plugin.show bridge call in WebviewInfoActivity and checks what the location
 * features do with it: answering the current address and coordinates, opening the map screens and
 * the pages they lead to, and posting fixes while background tracking runs. Before each test both
 * location permissions are granted, an empty config is saved and a page is opened, and every show
 * call goes through that page's SaasWebView. After each test the started activities are destroyed.
 * Fixes come in through Bridge.deviceAt and addresses through the shadowed geocoders, so each test
 * sets the geocoder's answer before the fix that should use it.
 */
package com.eltevo.saas;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.eltevo.saas.activity.MapActivity;
import com.eltevo.saas.activity.NewMapActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.view.SaasWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J37–J40: a page's plugin.show call on a WebviewInfoActivity, the device's fix and the geocoder's address. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Endpoint read back by keptFixes; the tracking tests look for the JSON of their posted fixes
     * as substrings of its body.
     */
    private static final String FIXES = "http://127.0.0.1:8101/Web/AppBack/UI/JieKo/WebServiceHandler.ashx";

    /**
     * Set in openPage before every test; activities the page starts are read from its shadow, and
     * show sends every call through web.
     */
    private WebviewInfoActivity page;
    private SaasWebView web;

    @Before
    public void openPage() {
        // Granted before the page opens so the location code finds both permissions; the one test
        // that needs them missing denies them again itself.
        shadowOf(AppContext.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Bridge.saveEmptyConfig();
        page = Bridge.openPage(Bridge.PAGE);
        web = Bridge.saasWebView(page);
    }

    @After
    public void destroy() {
        Bridge.destroyStarted();
    }

    /**
     * code names the feature and functionCode the step, and the callback id is cb- plus the code,
     * so j37 waiting for cb-getCurrentLocation in the last URL means the answer to this very call
     * arrived. A null params makes JSONObject.put remove the key, so the arguments then carry no
     * params entry at all.
     */
    private String show(String code, String action, String params) throws Exception {
        JSONObject args = new JSONObject().put("code", code).put("functionCode", action).put("params", params);
        return Bridge.call(web, "plugin", "show", "cb-" + code, args.toString());
    }

    /** The address the platform geocoder gives, to the location SDK and to the map's search. */
    private static void geocoderSays(String line, String district, String street, String number) {
        // The same single address is given to both geocoders, so either lookup yields it; the
        // answers the tests expect drop the leading 上海市 of the address line.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setSubLocality(district);
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        // The location SDK's geocoder sits in a static field of LocationClient and is reached by
        // reflection.
        shadowOf((Geocoder) ReflectionHelpers.getStaticField(LocationClient.class, "geocoder"))
                .setFromLocation(Collections.singletonList(address));
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));
    }

    /** The location SDK's geocoder (one for the process) knows no address for any place. */
    private static void geocoderKnowsNothing() {
        // Only the location SDK's geocoder is emptied here; the map search geocoder keeps whatever
        // answer it had.
        shadowOf((Geocoder) ReflectionHelpers.getStaticField(LocationClient.class, "geocoder")).setFromLocation(Collections.emptyList());
    }

    /** Taps the map screen's main button and returns the address its page is opened with. */
    private static String openedAddress(MapActivity map, String pagePath) {
        // Returns null when the tap starts no activity, which is how the unknown-address test sees
        // the button refuse; Bridge.until callers retry the tap until an address page opens.
        map.findViewById(R.id.activity_map_iv_btn).performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(WebviewInfoActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("INTENT_KEY_URL");
        assertTrue(url, url.startsWith("http://127.0.0.1:8101/app/Web/App/" + pagePath + "?address="));
        // Adding 8 skips the eight characters of address=, so only the Base64 value after it is
        // decoded; for ...?address=XYZ the decoded text comes from XYZ.
        return new String(Base64.decode(url.substring(url.indexOf("address=") + 8), Base64.DEFAULT));
    }

    private static String keptFixes() throws Exception {
        try (InputStream in = new URL(FIXES).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Down at (100,100), a move halfway, then up, 50 ms apart; with dx 120 and dy 80 the move is
     * at (160,140) and the up at (220,180).
     */
    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void j37_currentLocationAnswersAddressAndFix() throws Exception {
        // A network fix here must come back with the geocoded address and the exact coordinates,
        // compared within 1e-9.
        geocoderSays("上海市黄浦区南京东路100号", "黄浦区", "南京东路", "100号");
        Bridge.deviceAt(LocationManager.NETWORK_PROVIDER, 31.2353, 121.4846);
        show("getCurrentLocation", "main", null);
        assertTrue(Bridge.until(() -> Bridge.lastUrl(web).contains("cb-getCurrentLocation"), 5000));
        JSONObject data = new JSONObject(Bridge.answerData(web));
        assertEquals("黄浦区南京东路100号", data.getString("address"));
        assertEquals(31.2353, data.getDouble("mCurrentLat"), 1e-9);
        assertEquals(121.4846, data.getDouble("mCurrentLon"), 1e-9);
    }

    @Test
    public void j38_mapLocatesDragsAndOpensTheHousecheckAndExposurePages() throws Exception {
        geocoderSays("上海市黄浦区南京东路100号", "黄浦区", "南京东路", "100号");
        Bridge.deviceAt(LocationManager.NETWORK_PROVIDER, 31.2353, 121.4846);
        show("housecheck", "main", null);
        // The controller is kept so this map can later be paused, stopped and restarted in the
        // same test.
        ActivityController<MapActivity> controller = Bridge.startController(MapActivity.class, shadowOf(page).getNextStartedActivity());
        final MapActivity map = controller.get();
        final String housecheck = "pages/housecheck/housecheck_index.html";
        // The first taps may come before the fix and its address arrive, so the tap repeats until
        // the housecheck page opens with the expected address.
        assertTrue(Bridge.until(() -> "黄浦区南京东路100号".equals(openedAddress(map, housecheck)), 5000));

        // The new answer is set before the drag, so an address from it after the drag shows the
        // drag made the map look the address up again.
        geocoderSays("上海市静安区南京西路1号", "静安区", "南京西路", "1号");
        drag(map.findViewById(R.id.activity_map_main), 120, 80);
        assertTrue(Bridge.until(() -> "静安区南京西路1号".equals(openedAddress(map, housecheck)), 5000));

        // While the map is stopped, the device moves and the geocoder changes; after restart the
        // locate button must take the fix at 31.2397, 121.4998 and its address.
        controller.pause().stop();
        geocoderSays("上海市浦东新区世纪大道8号", "浦东新区", "世纪大道", "8号");
        Bridge.deviceAt(LocationManager.NETWORK_PROVIDER, 31.2397, 121.4998);
        controller.restart().resume();
        map.findViewById(R.id.activity_map_iv_locate).performClick();
        assertTrue(Bridge.until(() -> "浦东新区世纪大道8号".equals(openedAddress(map, housecheck)), 5000));

        // bgpt opens a second MapActivity, which opens bgpt_index.html with the address of the
        // latest fix.
        show("bgpt", "main", null);
        final MapActivity exposure = Bridge.start(MapActivity.class, shadowOf(page).getNextStartedActivity());
        assertTrue(Bridge.until(() -> "浦东新区世纪大道8号".equals(openedAddress(exposure, "pages/bgpt/bgpt_index.html")), 5000));
    }

    @Test
    public void j38_withoutLocationPermissionTheMapWaitsForIt() throws Exception {
        shadowOf(AppContext.getInstance()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        show("bgpt", "main", null);
        // With permissions denied the map is not started: the only started activity is the system
        // permission request, and nothing follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void mapButtonBeforeAnyFixOrAfterOneWithoutAddressSaysUnknownAddress() throws Exception {
        // Before any fix the tap opens no page and toasts 未知地址; after a GPS fix the geocoder has
        // no address for, the close view shows the fix was taken, yet the tap still opens no page.
        show("housecheck", "main", null);
        final MapActivity map = Bridge.start(MapActivity.class, shadowOf(page).getNextStartedActivity());
        assertNull(openedAddress(map, "pages/housecheck/housecheck_index.html"));
        assertEquals("未知地址", ShadowToast.getTextOfLatestToast());
        geocoderKnowsNothing();
        Bridge.deviceAt(LocationManager.GPS_PROVIDER, 31.2353, 121.4846);
        assertTrue(Bridge.until(() -> map.findViewById(R.id.activity_map_ll_close).getVisibility() == View.VISIBLE, 5000));
        assertNull(openedAddress(map, "pages/housecheck/housecheck_index.html"));
    }

    @Test
    public void j39_showMapSignAnswersThePickedAddressAndLeavesTrackingOn() throws Exception {
        geocoderSays("上海市徐汇区漕溪北路88号", "徐汇区", "漕溪北路", "88号");
        show("showMap", "sign", null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        ActivityController<NewMapActivity> controller = Bridge.startController(NewMapActivity.class, started.intent);
        final NewMapActivity map = controller.get();
        // No fix is known when the map opens: the next one the device reports is taken.
        Bridge.deviceAt(LocationManager.GPS_PROVIDER, 31.1880, 121.4370);
        // The close view turns visible once the fix is in, and isIntentMap stays set while this
        // map is open.
        assertTrue(Bridge.until(() -> map.findViewById(R.id.activity_map_ll_close_new).getVisibility() == View.VISIBLE, 5000));
        assertTrue(AppContext.getInstance().isIntentMap());

        map.findViewById(R.id.activity_map_btn_confirm_new).performClick();
        assertTrue(map.isFinishing());
        controller.pause().stop().destroy();
        // Only after destroy is the flag cleared; finishing alone leaves it set until then.
        assertFalse(AppContext.getInstance().isIntentMap());
        // The finished map's result is handed to the page, whose answer data is the picked address
        // text alone.
        Bridge.returnResult(page, started.intent, map);
        assertEquals("徐汇区漕溪北路88号", Bridge.answerData(web));
    }

    @Test
    public void showMapRefusesAFixWithoutAddress() throws Exception {
        // With no address for the fix, confirm keeps the map open and toasts instead of returning
        // a result.
        geocoderKnowsNothing();
        show("showMap", "sign", null);
        final NewMapActivity map = Bridge.start(NewMapActivity.class, shadowOf(page).getNextStartedActivityForResult().intent);
        Bridge.deviceAt(LocationManager.GPS_PROVIDER, 31.1880, 121.4370);
        assertTrue(Bridge.until(() -> map.findViewById(R.id.activity_map_ll_close_new).getVisibility() == View.VISIBLE, 5000));
        map.findViewById(R.id.activity_map_btn_confirm_new).performClick();
        assertFalse(map.isFinishing());
        assertEquals("地址错误，请退出重进", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j40_trackingPostsEachNetworkFixUntilClosed() throws Exception {
        // A per-run user id means only fixes posted in this run can match the substrings checked
        // below.
        String user = "h6-" + System.nanoTime();
        NotificationManager notifications = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Bridge.deviceAt(LocationManager.NETWORK_PROVIDER, 31.2001, 121.5001);
        show("gktx", "main", "{\"interval\":60000,\"userID\":\"" + user + "\"}");
        // Notification id 1 carries the tracking text from the moment tracking starts.
        assertEquals("正在后台定位", String.valueOf(shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The posted JSON holds userUid, longitude and latitude in that order, the coordinates as
        // strings.
        assertTrue(Bridge.until(() -> keptFixes().contains("{\"userUid\":\"" + user + "\",\"longitude\":\"121.5001\",\"latitude\":\"31.2001\"}"), 5000));

        Bridge.deviceAt(LocationManager.NETWORK_PROVIDER, 31.2002, 121.5002);
        // Advancing the main looper by the 60000 ms interval lets the next post go out with the
        // new network fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(Bridge.until(() -> keptFixes().contains("\"latitude\":\"31.2002\""), 5000));

        // close stops the location service and cancels notification 1.
        show("gktx", "close", null);
        assertFalse(AppContext.getInstance().locationService.isStart());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void trackingPostsNoGpsFix() throws Exception {
        String user = "h6-gps-" + System.nanoTime();
        // This GPS fix comes before tracking starts; only the network fix after one interval is
        // posted, and 31.3001 never appears in the record.
        Bridge.deviceAt(LocationManager.GPS_PROVIDER, 31.3001, 121.6001);
        show("gktx", "main", "{\"interval\":60000,\"userID\":\"" + user + "\"}");
        Bridge.deviceAt(LocationManager.NETWORK_PROVIDER, 31.3002, 121.6002);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(Bridge.until(() -> keptFixes().contains("\"latitude\":\"31.3002\""), 5000));
        assertFalse(keptFixes().contains("\"latitude\":\"31.3001\""));
    }
}
