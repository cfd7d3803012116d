/*
 * Tests the home map screen and the city picker for a signed-in account. Each test stores a token
 * with signIn, feeds GPS fixes through Robolectric's LocationManager shadow, and starts
 * LoginActivity so that the saved token leads straight to MainActivity. It then waits for the
 * loading dialog to close while the server answers. The checks read the city label, the BaiduMap's
 * location, status and marker overlays, the screens the home entries start, and the CityActivity
 * list and side bar. The fields home and map hold what startHome built for the current test.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velvatia.errands.activities.CityActivity;
import com.velvatia.errands.activities.HelpSendActivity;
import com.velvatia.errands.activities.LoginActivity;
import com.velvatia.errands.activities.MainActivity;
import com.velvatia.errands.activities.OrdersActivity;
import com.velvatia.errands.activities.UserCentralActivity;
import com.velvatia.errands.views.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home map (MainActivity) and the city choice (CityActivity). */
public class HomeCityTest extends AppTest {
    /**
     * Set by startHome. label, markers and the tests read them, so startHome must run first.
     */
    private MainActivity home;
    private BaiduMap map;

    @Before
    public void freshProcess() {
        // MainActivity keeps the located city and its area code in static fields: a new process starts without them
        MainActivity.city = null;
        MainActivity.citycode = null;
    }

    @Test
    public void homeShowsRidersOfOpenCounty() throws Exception {
        signIn("13800000001");
        openHome(39.9376, 116.4550); // 三里屯, 北京市朝阳区

        assertEquals("北京市朝阳区", label());
        assertEquals(39.9376, map.getMyLocationData().latitude, 1e-9);
        assertEquals(116.4550, map.getMyLocationData().longitude, 1e-9);
        assertEquals(39.9376, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(116.4550, map.getMapStatus().target.longitude, 1e-9);
        // The map centres on the first fix at zoom level 18.
        assertEquals(18, map.getMapStatus().zoom, 0);
        // Asks the server which riders it has for this spot and area code, so the markers can be
        // compared with the server's own answer.
        Map<String, Object> near = new HashMap<>();
        near.put("lat", "39.9376");
        near.put("lng", "116.455");
        near.put("areaCode", 110105);
        JsonArray riders = call("user/getDeliversPosition", near).getAsJsonArray("data");
        assertEquals(3, riders.size());
        // Each rider becomes a "lat,lng" string built from doubles, the same form markers
        // produces, so the two lists must match in order as well as content.
        List<String> expected = new ArrayList<>();
        for (JsonElement r : riders) {
            expected.add(r.getAsJsonObject().get("lat").getAsDouble() + "," + r.getAsJsonObject().get("lng").getAsDouble());
        }
        assertEquals(expected, markers());
    }

    @Test
    public void fixBeforeTheOpenAreasIsCheckedAgainAtTheNextFix() throws Exception {
        signIn("13800000001");
        synchronized (server) { // the open areas answer only after the first fix
            // Inside the block the screen starts and its first fix arrives before the open areas
            // have answered, so no area code is set yet.
            startHome(39.9376, 116.4550);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(MainActivity.citycode);
        }
        // Once the block ends, the delayed reply arrives and the loading dialog closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Advances the looper six seconds, then sends a fix stamped six seconds after the current
        // time, so the second fix is later than the first by the same interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fix(39.9376, 116.4550, System.currentTimeMillis() + 6000);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The second fix, checked against the areas now loaded, sets the area code and draws the
        // three riders.
        assertEquals("110105", MainActivity.citycode);
        assertEquals(3, map.getOverlays().size());
    }

    @Test
    public void notOpenCountySaysSo() throws Exception {
        signIn("13800000001");
        openHome(39.1145, 117.1958); // 五大道, 天津市和平区

        assertEquals("该地区没有开通", ShadowToast.getTextOfLatestToast());
        // The label still names the district and the map still centres there, but no rider markers
        // are drawn.
        assertEquals("天津市和平区", label());
        assertEquals(39.1145, map.getMapStatus().target.latitude, 1e-9);
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void noFixSaysLocatingFailed() throws Exception {
        signIn("13800000001");
        // With 0 no fix is sent. showedToast looks through every toast shown, not only the latest.
        openHome(0, 0);

        assertTrue(ShadowToast.showedToast("定位失败，请查看手机是否开启了定位权限"));
        // The map's location data is expected to keep latitude Double.MIN_VALUE rather than any
        // coordinate.
        assertEquals(Double.MIN_VALUE, map.getMyLocationData().latitude, 0);
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void recentreMovesTheMapToTheLatestFix() throws Exception {
        signIn("13800000001");
        openHome(39.9376, 116.4550);
        // the user pans the map away, then walks to 国贸
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(39.95, 116.40)).zoom(12).build()));
        Location walked = new Location(LocationManager.GPS_PROVIDER);
        walked.setLatitude(39.9087);
        walked.setLongitude(116.4603);
        // Stamped six seconds ahead to match the six seconds the looper is advanced next, so this
        // fix is later than the one openHome sent.
        walked.setTime(System.currentTimeMillis() + 6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(walked);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39.95, map.getMapStatus().target.latitude, 1e-9); // later fixes don't move the map

        // The self-location button recentres on the latest fix and restores zoom 18, undoing the
        // pan and the zoom of 12.
        home.findViewById(R.id.iv_self_location).performClick();
        assertEquals(39.9087, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(116.4603, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(18, map.getMapStatus().zoom, 0);
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        signIn("13800000001");
        openHome(39.9376, 116.4550);

        // The first back press only shows a warning toast. The second, with no looper time passing
        // in between, finishes the screen.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        signIn("13800000001");
        openHome(39.9376, 116.4550);

        // The two arrays line up by index: entry i opens HelpSendActivity with type i + 1 (1, 2,
        // 3) and that screen shows title i.
        int[] entries = {R.id.ll_help_buy, R.id.ll_help_get, R.id.ll_help_send};
        String[] titles = {"帮我买", "帮我取", "帮我送"};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent, so each loop pass sees only the intent
            // from its own click.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(HelpSendActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(i + 1, started.getIntExtra("type", -1));
            Activity form = Robolectric.buildActivity(HelpSendActivity.class, started).setup().get();
            assertEquals(titles[i], ((TextView) form.findViewById(R.id.title_name)).getText().toString());
        }
        home.findViewById(R.id.iv_orders).performClick();
        Intent orders = shadowOf(home).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        // The orders icon opens the list on tab 0.
        assertEquals(0, orders.getIntExtra("number", -1));
        assertFalse(Robolectric.buildActivity(OrdersActivity.class, orders).setup().get().isFinishing());
        home.findViewById(R.id.v_user_central).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserCentralActivity.class.getName(), profile.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(UserCentralActivity.class, profile).setup().get().isFinishing());
    }

    /**
     * The h240dp qualifier makes the screen too short for all nine rows, so the side bar's jumps
     * change which rows are visible.
     */
    @Test
    @Config(qualifiers = "h240dp")
    public void chooseCityFromTheOpenAreas() throws Exception {
        signIn("13900000002");
        openHome(30.2467, 120.1503); // 西湖, 杭州市西湖区
        assertEquals("杭州市西湖区", label());
        assertEquals(2, map.getOverlays().size());

        home.findViewById(R.id.ll_select_city).performClick();
        // The city button starts CityActivity for a result, so its intent comes from the
        // for-result list and the reply is passed back to home below.
        Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
        CityActivity city = Robolectric.buildActivity(CityActivity.class, choose).setup().get();
        RecyclerView list = (RecyclerView) city.findViewById(R.id.rv_city);
        // The rows are the current place, a heading, then each letter followed by its open
        // districts. Position 2 is B, position 4 is 北京市海淀区 and position 8 is the last row.
        assertEquals(Arrays.asList("当前：西湖区杭州市", "已开通城市", "B", "北京市朝阳区", "北京市海淀区", "H", "杭州市西湖区",
                "S", "上海市浦东新区"), rows(list));

        // the side bar jumps to a letter's row: to S (the list's end), then back up to B
        SideBar bar = (SideBar) city.findViewById(R.id.sidebar);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Touching S shows the letter overlay and scrolls toward the end, so position 8 becomes
        // visible.
        touch(bar, "S", MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("S", ((TextView) city.findViewById(R.id.tv_letter)).getText().toString());
        assertEquals(8, rows.findLastVisibleItemPosition());
        // Moving to B and lifting scrolls back until B's heading at position 2 is the first
        // visible row.
        touch(bar, "B", MotionEvent.ACTION_MOVE);
        touch(bar, "B", MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.findFirstVisibleItemPosition());

        // Clicking the row at position 4 finishes CityActivity with RESULT_OK. Its result intent,
        // handed back to home, switches the label to that district.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_city).performClick();
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        shadowOf(home).receiveResult(choose, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertEquals("北京市海淀区", label());
    }

    private static void touch(SideBar bar, String letter, int action) {
        // Aims at the vertical centre of the letter's band: the index plus one half, times the bar
        // height divided by the number of letters. With 10 letters on a 200-pixel bar, index 2
        // gives (2 + 0.5) * 200 / 10 = 50.
        float y = (Arrays.asList(SideBar.letters).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.letters.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
    }

    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is bound into a new holder of view type 0, so rows off screen are read
            // too. This relies on every row layout having tv_city.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.tv_city)).getText().toString());
        }
        return texts;
    }

    private void fix(double lat, double lng, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(time);
        // simulateLocation hands the fix to the listeners registered with the shadowed
        // LocationManager.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** The launcher, with the device at the place (0: no fix); its first fix comes a second later. */
    private void startHome(double lat, double lng) {
        // A latitude of 0 marks the no-fix case, so nothing is simulated.
        if (lat != 0) {
            fix(lat, lng, System.currentTimeMillis());
        }
        // a saved token takes the launcher straight to the home screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // MainActivity is built from the intent LoginActivity started, so signIn must have stored
        // a token before this.
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        map = ((MapView) home.findViewById(R.id.mMapView)).getMap();
    }

    private void openHome(double lat, double lng) throws Exception {
        startHome(lat, lng);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the open areas have answered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first fix
        // Waits a second time because the fix can bring up the loading dialog again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String label() {
        return ((TextView) home.findViewById(R.id.city_name)).getText().toString();
    }

    private List<String> markers() {
        List<String> list = new ArrayList<>();
        // Every overlay is cast to Marker. Positions come out as "lat,lng" in overlay order.
        for (Overlay o : map.getOverlays()) {
            LatLng p = ((Marker) o).getPosition();
            list.add(p.latitude + "," + p.longitude);
        }
        return list;
    }
}
