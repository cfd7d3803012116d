/*
 * Tests the orders flow against the test server. Orders are created directly through
 * userOrder/createOrder and moved through their states with the server's paid, take, pickUp and
 * deliver hooks. OrdersActivity, OrderDetailActivity, OrderToPayActivity, MapviewSuperfly and
 * CommendActivity are then built with Robolectric and read through their views. shows and
 * openDetail poll with waitFor because lists and details load asynchronously, while next and
 * follow take the intents the screens started so each test can check where a tap leads. The tall
 * screen qualifier keeps many list rows laid out at once.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.velvatia.errands.activities.CommendActivity;
import com.velvatia.errands.activities.MainActivity;
import com.velvatia.errands.activities.MapviewSuperfly;
import com.velvatia.errands.activities.OrderDetailActivity;
import com.velvatia.errands.activities.OrderToPayActivity;
import com.velvatia.errands.activities.OrdersActivity;
import com.velvatia.errands.model.DeliverSpositionModel;
import com.velvatia.errands.util.PreferencesUtils;
import com.velvatia.errands.views.PullToRefreshView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The orders list and its tabs, paging, cancel and pay, the order's detail, the rider on the map, rating. */
@Config(qualifiers = "w360dp-h1400dp")
public class OrdersFlowTest extends AppTest {
    // 朝阳区 and 海淀区 places of the Baidu stand-in
    private static final double[] SANLITUN = {39.9376, 116.4550}, GUOMAO = {39.9087, 116.4603};
    /**
     * Each pair is latitude then longitude, as order reads from[0] and from[1] and to[0] and
     * to[1].
     */
    private static final double[] ZHONGGUANCUN = {39.9834, 116.3162}, WUDAOKOU = {39.9925, 116.3375};

    @After
    public void forgetCity() {
        // The payment test sets this static code, and clearing it keeps later tests from
        // inheriting it.
        MainActivity.citycode = null;
    }

    /** Places an order through the server as HelpSendActivity's map puts it; type 1 (buy) has no start point. */
    private int order(int type, String start, double[] from, String end, double[] to, int tip) throws Exception {
        // Type 1 blanks the start address and coordinates, so from may be null for it. Only type 3
        // carries a sender name and phone. userId is the account signIn stored last, so the order
        // belongs to that user.
        Map<String, Object> m = new HashMap<>();
        m.put("goodsRemark", "文件袋"); m.put("goodsType", 1); m.put("dispatchPrice", "0"); m.put("remark", "轻放");
        m.put("endAddress", end); m.put("endLat", to[0]); m.put("endLng", to[1]);
        m.put("endName", "李四"); m.put("endPhone", 13900000002L);
        m.put("startAddress", type == 1 ? "" : start); m.put("startLat", type == 1 ? 0 : from[0]); m.put("startLng", type == 1 ? 0 : from[1]);
        m.put("startName", type == 3 ? "张三" : ""); m.put("startPhone", type == 3 ? 13900000001L : "0");
        m.put("orderType", type); m.put("sourceType", 1); m.put("tipPrice", tip); m.put("weight", 2);
        m.put("userId", PreferencesUtils.get(RuntimeEnvironment.getApplication(), "userid", -1));
        // Returns the new order's id from the server's reply.
        return call("userOrder/createOrder", m).getAsJsonObject("data").get("orderId").getAsInt();
    }

    private int send() throws Exception {
        // A type-3 order with a tip of 5, which the list shows at 15.00.
        return order(3, "北京市朝阳区三里屯", SANLITUN, "北京市朝阳区国贸", GUOMAO, 5);
    }

    private JsonObject detail(int id) throws Exception {
        return call("userOrder/getOrderDetails", Collections.singletonMap("orderId", id)).getAsJsonObject("data");
    }

    private String riderScore(int id) throws Exception {
        // The score is read as a string, so tests compare it in the rounded form the server
        // returns.
        return call("userOrder/getDeliveryInfo", Collections.singletonMap("deliveryId", id)).getAsJsonObject("data").get("serviceScore").getAsString();
    }

    private OrdersActivity orders(int tab, int rows) throws Exception {
        // The number extra picks the starting tab; the call returns only once the given number of
        // rows is laid out.
        OrdersActivity a = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("number", tab)).setup().get();
        shows(a, rows);
        return a;
    }

    private void shows(Activity a, final int rows) throws Exception {
        final ListView list = a.findViewById(R.id.recycler);
        // Waits until the adapter holds exactly rows items, no layout is pending, and the children
        // match the visible range. With 20 rows and positions 0 to 9 visible, min(20, 10) - 0 = 10
        // children are expected.
        waitFor(() -> list.getAdapter().getCount() == rows && !list.isLayoutRequested()
                && list.getChildCount() == Math.min(rows, list.getLastVisiblePosition() + 1) - list.getFirstVisiblePosition());
    }

    private View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.recycler);
        // Children are indexed from the first visible position, so i works as an adapter position
        // only while that row is on screen.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Looks the id up in the window's decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row's type, addresses, price and status as the user reads them. */
    private static String line(View row) {
        return text(row, R.id.typedongzhuo) + "|" + text(row, R.id.startbeginname) + "|" + text(row, R.id.endbeginname)
                + "|" + text(row, R.id.moneyzng) + "|" + text(row, R.id.ordertype);
    }

    /** A finger drags over the pull view from one height to another. */
    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Sends a down at from, a move a third of the way, a move at to and an up there, 20 ms
        // apart. From 600 to 200 this gives 600, about 466.7, 200 and 200.
        float[] ys = {from, from + (to - from) / 3, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The class of the screen started last, as the app's started activities are kept for the whole run. */
    private static String next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started; getNextStartedActivity also removes the intent it
        // returns.
        return i == null ? null : i.getComponent().getClassName();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails unless the last screen that from started has the expected class, then builds that
        // screen through setup.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private OrderDetailActivity openDetail(Activity list, int i, final String status) throws Exception {
        row(list, i).performClick();
        final OrderDetailActivity d = follow(list, OrderDetailActivity.class);
        // The detail loads asynchronously, so the status text shows that it has arrived.
        waitFor(() -> status.equals(text(d, R.id.isok)));
        return d;
    }

    @Test
    public void eachTabShowsTheUsersOrdersOfItsStatus() throws Exception {
        // Another account places an order first, and it must not appear in the second account's
        // list.
        signIn("13800000002");
        order(2, "", ZHONGGUANCUN, "北京市海淀区中关村", ZHONGGUANCUN, 0);
        signIn("13800000001");
        int unpaid = send();
        int waiting = order(1, "", null, "北京市朝阳区国贸", GUOMAO, 0);
        int taken = order(2, "北京市朝阳区三里屯", SANLITUN, "北京市朝阳区国贸", GUOMAO, 0);
        int picked = send();
        int cancelled = send();
        // Server hooks move four of the orders into different states; the user's own request
        // cancels the fifth.
        server.paid(waiting);
        server.paid(taken);
        server.take(taken, 1);
        server.paid(picked);
        server.take(picked, 2);
        server.pickUp(picked);
        call("userOrder/cancelOrder", Collections.singletonMap("orderId", cancelled));

        // Five rows, newest first: the cancelled order is row 0 and the unpaid one is row 4.
        OrdersActivity a = orders(0, 5);
        assertEquals("帮我送|北京市朝阳区三里屯|北京市朝阳区国贸|15.00|订单取消", line(row(a, 0)));
        assertEquals("帮我送|北京市朝阳区三里屯|北京市朝阳区国贸|15.00|待收货", line(row(a, 1)));
        assertEquals("帮我取|北京市朝阳区三里屯|北京市朝阳区国贸|10.00|待取货", line(row(a, 2)));
        // A buy order has no start point, so its row shows a fixed placeholder and the purchase
        // caption instead of the pickup one.
        assertEquals("帮我买|就近购买|北京市朝阳区国贸|8.00|待抢单", line(row(a, 3)));
        assertEquals("[购买地址]", text(row(a, 3), R.id.biaoti));
        assertEquals("帮我送|北京市朝阳区三里屯|北京市朝阳区国贸|15.00|待支付", line(row(a, 4)));

        // Tapping a cancelled order only shows a toast; no screen starts.
        row(a, 0).performClick();
        assertEquals("只有骑手接单以后才有详细信息！！", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // The tabs, their expected status and the order each tab should show line up by index.
        int[] tabs = {R.id.ll_unreceive, R.id.ll_unpay, R.id.ll_running, R.id.ll_unget};
        String[] expected = {"待抢单", "待支付", "待收货", "待取货"};
        int[] ids = {waiting, unpaid, picked, taken};
        View buyRow = null;
        for (int t = 0; t < tabs.length; t++) {
            a.findViewById(tabs[t]).performClick();
            shows(a, 1);
            assertEquals(expected[t], text(row(a, 0), R.id.ordertype));
            if (t == 0) {
                buyRow = row(a, 0);
            } else if (t == 1) { // the send row is shown in the view that held the buy row
                assertSame(buyRow, row(a, 0));
                assertEquals("[取货地址]", text(row(a, 0), R.id.biaoti));
            }
            // cancel offered before a rider takes the order, pay only while unpaid
            assertEquals(t < 2 ? View.VISIBLE : View.GONE, row(a, 0).findViewById(R.id.clecnt).getVisibility());
            assertEquals(t < 2 ? View.VISIBLE : View.GONE, row(a, 0).findViewById(R.id.Line).getVisibility());
            assertEquals(t == 1, row(a, 0).findViewById(R.id.goplay).isShown());
            row(a, 0).performClick();
            // The tapped row passes its order id; taking the intent also clears it for the next
            // pass.
            assertEquals(ids[t], shadowOf(a).getNextStartedActivity().getIntExtra("orderid", -1));
        }
        // After the loop the last tab's underline shows and the all tab's underline is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_unget).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_all).getVisibility());
    }

    @Test
    public void pullingRefreshesAtTheTopAndLoadsTheNextPageAtTheBottom() throws Exception {
        signIn("13800000003");
        // 23 orders fill a first page of 20 and leave three for the next page.
        for (int i = 0; i < 23; i++) {
            order(3, "北京市海淀区中关村" + i + "号", ZHONGGUANCUN, "北京市海淀区五道口", WUDAOKOU, 0);
        }
        OrdersActivity a = orders(0, 20);
        PullToRefreshView pull = a.findViewById(R.id.refreshview);
        ListView list = a.findViewById(R.id.recycler);
        // Newest first, so the last one created, 22号, heads the list.
        assertEquals("北京市海淀区中关村22号", text(row(a, 0), R.id.startbeginname));

        drag(pull, 600, 200); // not at the bottom yet: the list scrolls, nothing is loaded
        assertEquals(0, pull.getScrollY());
        // Selecting row 19 brings the list to its end, where the same upward drag loads the second
        // page.
        list.setSelection(19);
        shows(a, 20);
        drag(pull, 600, 200);
        shows(a, 23);
        // The oldest order, 0号, ends the combined list at index 22.
        assertEquals("北京市海淀区中关村0号", ((DeliverSpositionModel.Data) list.getAdapter().getItem(22)).getStartAddress());

        // A new order is placed before the downward pull at the top. The pull reloads only the
        // first page, so there are 20 rows with the new order first.
        order(2, "北京市海淀区五道口", WUDAOKOU, "北京市海淀区中关村", ZHONGGUANCUN, 0);
        list.setSelection(0);
        shows(a, 23);
        drag(pull, 100, 500);
        shows(a, 20);
        // A tip-free pickup over this route costs 8.00.
        assertEquals("帮我取|北京市海淀区五道口|北京市海淀区中关村|8.00|待支付", line(row(a, 0)));
    }

    @Test
    public void cancelAsksFirstAndIsRefusedOnceARiderHasTheOrder() throws Exception {
        signIn("13800000001");
        int first = send();
        int second = order(1, "", null, "北京市朝阳区国贸", GUOMAO, 3);
        // Both orders are unpaid, so this tab shows two rows, newest first, and row 1 is the first
        // order.
        OrdersActivity a = orders(1, 2);

        row(a, 1).findViewById(R.id.clecnt).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否取消订单？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining leaves the order at status 1.
        assertEquals(1, detail(first).get("status").getAsInt());

        row(a, 1).findViewById(R.id.clecnt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming cancels the order: the list reloads to one row, and the server now reports
        // status 9.
        shows(a, 1);
        assertEquals(9, detail(first).get("status").getAsInt());
        // The remaining buy order shows 11.00, which is 8.00 plus its tip of 3.
        assertEquals("帮我买|就近购买|北京市朝阳区国贸|11.00|待支付", line(row(a, 0)));

        // taken while the list was open: the server refuses and the order stays with its rider
        server.paid(second);
        a.findViewById(R.id.ll_unreceive).performClick();
        shows(a, 1);
        // The rider takes the order after the list has loaded, so the row still offers cancel.
        server.take(second, 3);
        row(a, 0).findViewById(R.id.clecnt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The status after the take is unchanged.
        assertEquals(3, detail(second).get("status").getAsInt());
    }

    @Test
    public void payOnAnUnpaidOrderOpensThePaymentScreenWithIt() throws Exception {
        signIn("13800000002");
        int id = order(2, "北京市海淀区五道口", WUDAOKOU, "北京市海淀区中关村", ZHONGGUANCUN, 10);
        OrdersActivity a = orders(1, 1);
        row(a, 0).findViewById(R.id.goplay).performClick();
        // No area code is set, so pay is refused before any screen starts.
        assertEquals("当前城市没有开通", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Setting the static area code lets the pay button open the payment screen.
        MainActivity.citycode = "110108";
        row(a, 0).findViewById(R.id.goplay).performClick();
        OrderToPayActivity pay = follow(a, OrderToPayActivity.class);
        assertEquals("北京市海淀区五道口", text(pay, R.id.beginname));
        assertEquals("北京市海淀区中关村", text(pay, R.id.end_name));
        assertEquals("李四   13900000002", text(pay, R.id.end_username_phonenumber));
        // 18.00 is the route's 8.00 plus the tip of 10.
        assertEquals("￥18.00", text(pay, R.id.money_gratuity_new));
        assertEquals("2.08公里  2公斤", text(pay, R.id.gongligongjing));

        pay.findViewById(R.id.ll_ali).performClick();
        pay.findViewById(R.id.submit).performClick();
        // Choosing ll_ali and submitting ends with the payment-failure toast.
        waitForToast("支付失败");
        // the server prepared an Alipay payment for this very order: its notice marks it paid by Alipay
        server.paid(id);
        assertEquals(22, detail(id).get("payType").getAsInt());
    }

    @Test
    public void detailShowsTheOrderAndItsRiderWhoIsOnTheMapWhileUnderWay() throws Exception {
        signIn("13800000001");
        int id = send();
        server.paid(id);
        OrdersActivity a = orders(0, 1);
        OrderDetailActivity d = openDetail(a, 0, "待抢单");
        // The 15.00 total includes the tip of 5; the distance comes from the server.
        assertEquals("总价:15.00元,距离:3.25公里,重量:2公斤", text(d, R.id.zhonghe));
        assertEquals("北京市朝阳区三里屯", text(d, R.id.dizhi));
        assertEquals("张三  13900000001", text(d, R.id.username_phoneonoe));
        assertEquals("李四  13900000002", text(d, R.id.username_phonenumber_two));
        assertEquals("物品名称：文件袋", text(d, R.id.wupingname));
        assertEquals("备注信息：轻放", text(d, R.id.remarks));
        assertEquals("订单来源：安卓", text(d, R.id.total));
        assertEquals("支付方式：在线支付", text(d, R.id.playtype));
        // Before a rider takes the order, the rider name is empty and no photo controller is set.
        assertEquals("", text(d, R.id.username));
        assertNull(((SimpleDraweeView) d.findViewById(R.id.fresco_photo)).getController());
        d.findViewById(R.id.look_upfeiren).performClick();
        assertEquals("订单完成和骑手未接单不能显示骑手位置", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Rider 2 takes and picks up the order, and the all tab reloads the list so the new status
        // shows.
        server.take(id, 2);
        server.pickUp(id);
        a.findViewById(R.id.ll_all).performClick();
        shows(a, 1);
        final OrderDetailActivity d2 = openDetail(a, 0, "待收货");
        // The rider's details load after the status, so the test waits for the name.
        waitFor(() -> "李师傅".equals(text(d2, R.id.username)));
        assertEquals("服务次数：76", text(d2, R.id.Service_point));
        assertEquals("服务分：9.2", text(d2, R.id.servicenumber));
        assertTrue(((SimpleDraweeView) d2.findViewById(R.id.fresco_photo)).getController().toString().contains("/upload/rider2.png"));

        // The progress view colours the first three marks in color01D19F and leaves the fourth in
        // another colour.
        d2.findViewById(R.id.ll_progress).performClick();
        assertEquals(View.VISIBLE, d2.findViewById(R.id.detail_2).getVisibility());
        assertEquals(View.GONE, d2.findViewById(R.id.detail_1).getVisibility());
        int green = d2.getResources().getColor(R.color.color01D19F);
        for (int mark : new int[]{R.id.pint_one, R.id.xian_two, R.id.pint_three}) {
            assertEquals(green, ((GradientDrawable) d2.findViewById(mark).getBackground()).getColor().getDefaultColor());
        }
        assertTrue(green != ((GradientDrawable) d2.findViewById(R.id.print_four).getBackground()).getColor().getDefaultColor());
        // ll_detail switches back to the detail panel.
        d2.findViewById(R.id.ll_detail).performClick();
        assertEquals(View.VISIBLE, d2.findViewById(R.id.detail_1).getVisibility());

        d2.findViewById(R.id.look_upfeiren).performClick();
        final MapviewSuperfly map = follow(d2, MapviewSuperfly.class);
        final BaiduMap baidu = ((MapView) map.findViewById(R.id.mMapView)).getMap();
        // The map screen fetches the rider's place, so the test waits for the first overlay.
        waitFor(() -> !baidu.getOverlays().isEmpty());
        Marker rider = (Marker) baidu.getOverlays().get(0);
        assertEquals(SANLITUN[0], rider.getPosition().latitude, 1e-9); // picked up at the start point
        assertEquals(SANLITUN[1], rider.getPosition().longitude, 1e-9);
        assertEquals("骑手：李师傅", text(map, R.id.tv_title));
    }

    @Test
    public void aCompletedOrderIsRatedFromTheListAndTheRiderScoreChanges() throws Exception {
        signIn("13800000002");
        int id = order(2, "北京市海淀区五道口", WUDAOKOU, "北京市海淀区中关村", ZHONGGUANCUN, 0);
        server.paid(id);
        server.take(id, 5);
        server.pickUp(id);
        server.deliver(id);
        OrdersActivity a = orders(0, 1);
        assertEquals("订单完成", text(row(a, 0), R.id.ordertype));
        // The completed detail opens; the activity it returns is not needed.
        openDetail(a, 0, "已完成");

        // On a completed row, tapping the status text opens the rating screen.
        row(a, 0).findViewById(R.id.ordertype).performClick();
        final CommendActivity c = follow(a, CommendActivity.class);
        waitFor(() -> "刘师傅".equals(text(c, R.id.tv_user_name)));
        assertEquals("服务次数：36", text(c, R.id.tv_user_score));
        assertEquals("服务分：9.0", text(c, R.id.Service_points));
        // Tapping star 2 selects it while star 3 stays unselected, and tapping commend_3 turns its
        // text color01D19F.
        c.findViewById(R.id.iv_star_2).performClick();
        c.findViewById(R.id.commend_3).performClick();
        assertEquals(R.mipmap.icon_star_selected, shadowOf(((ImageView) c.findViewById(R.id.iv_star_2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_star_unslect, shadowOf(((ImageView) c.findViewById(R.id.iv_star_3)).getDrawable()).getCreatedFromResId());
        assertEquals(c.getResources().getColor(R.color.color01D19F), ((TextView) c.findViewById(R.id.commend_3)).getCurrentTextColor());
        ((EditText) c.findViewById(R.id.et_content)).setText("很准时");
        c.findViewById(R.id.tv_commit).performClick();
        waitForToast("评价提交成功");
        // A successful submit starts MainActivity.
        assertEquals(MainActivity.class.getName(), next());
        // 274 / 31 is about 8.84, which the server returns as 8.8.
        assertEquals("8.8", riderScore(5)); // (9.0 * 30 + 4) / 31

        a.findViewById(R.id.ll_all).performClick();
        shows(a, 1);
        // Once rated, the row's status changes and tapping it starts nothing.
        assertEquals("评价完成", text(row(a, 0), R.id.ordertype));
        row(a, 0).findViewById(R.id.ordertype).performClick();
        assertNull(next());
    }

    @Test
    public void ratingAndTheMapFollowTheOrderStatus() throws Exception {
        int user = signIn("13800000001");
        int id = order(3, "北京市朝阳区国贸", GUOMAO, "北京市朝阳区三里屯", SANLITUN, 2);
        server.paid(id);
        server.take(id, 3);
        server.pickUp(id);
        OrdersActivity a = orders(0, 1);
        // not delivered yet: its status does not lead to rating, and the server refuses a rating
        row(a, 0).findViewById(R.id.ordertype).performClick();
        assertNull(next());
        // The rating screen is built by hand with the extras the test gives it, for an order that
        // has only been picked up.
        Intent rate = new Intent().putExtra("deliverid", 3).putExtra("orderId", String.valueOf(id))
                .putExtra("userId", String.valueOf(user)).putExtra("deliveryId", "3");
        final CommendActivity early;
        synchronized (server) { // the rider's details answer after the rating is sent
            early = Robolectric.buildActivity(CommendActivity.class, rate).setup().get();
            early.findViewById(R.id.tv_commit).performClick();
        }
        // The server refuses the early rating, and the rider's name still loads afterwards.
        waitForToast("订单完成后才能评价");
        waitFor(() -> "王师傅".equals(text(early, R.id.tv_user_name)));

        server.deliver(id);
        a.findViewById(R.id.ll_all).performClick();
        shows(a, 1);
        OrderDetailActivity done = openDetail(a, 0, "已完成");
        // A completed order no longer shows its rider on the map.
        done.findViewById(R.id.look_upfeiren).performClick();
        assertEquals("订单完成和骑手未接单不能显示骑手位置", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        row(a, 0).findViewById(R.id.ordertype).performClick();
        final CommendActivity c = follow(a, CommendActivity.class);
        waitFor(() -> "王师傅".equals(text(c, R.id.tv_user_name)));
        // Only the first star is selected this time.
        c.findViewById(R.id.iv_star_1).performClick();
        c.findViewById(R.id.tv_commit).performClick();
        waitForToast("评价提交成功");
        assertEquals(MainActivity.class.getName(), next());
        // Rating moves the order to status 6.
        assertEquals(6, detail(id).get("status").getAsInt());
        // 354 / 41 is about 8.63, which the server returns as 8.6.
        assertEquals("8.6", riderScore(3)); // (8.8 * 40 + 2) / 41
        // A second submit from the same screen is refused because the order is already rated.
        c.findViewById(R.id.tv_commit).performClick();
        waitForToast("该订单已评价");

        // rated: the rider's place is no longer shown
        OrderDetailActivity rated = openDetail(a, 0, "已完成");
        rated.findViewById(R.id.look_upfeiren).performClick();
        assertEquals("订单完成和骑手未接单不能显示骑手位置", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }
}
