/*
 * Tests the errand flow from end to end, through Robolectric screens and calls to the server. The
 * test signs in, opens the home screen, feeds it a location fix and taps a tile to get the order
 * form. Helpers fill that form, either by searching for places, choosing from the address book or
 * picking a contact, and read back the quote. place then submits through the confirm screen and
 * reads the new order back through call. A second group works the address book through its list
 * and edit screens, and checks each change both on screen and on the server.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velvatia.errands.activities.AddAddressActivity;
import com.velvatia.errands.activities.AddressActivity;
import com.velvatia.errands.activities.HelpSendActivity;
import com.velvatia.errands.activities.MainActivity;
import com.velvatia.errands.activities.OrderToPayActivity;
import com.velvatia.errands.activities.OrdersActivity;
import com.velvatia.errands.activities.Searchaddress;
import com.velvatia.errands.activities.WebAgreement;
import com.velvatia.errands.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Filling an errand order (send, buy, fetch), confirming and paying it, and keeping the address book. */
public class PlaceOrderTest extends AppTest {
    /**
     * Set by open and read by place, which checks that placing an order closes the form but leaves
     * this screen open.
     */
    private MainActivity home;

    /** Contacts with one person whose number is 139 0000 1111. */
    public static class Contacts extends ContentProvider {
        /**
         * Stands in for the system contacts through the authority that the send and fetch tests
         * register; every query ignores its selection arguments and returns exactly one row.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A person lookup gets the id 7 with HAS_PHONE_NUMBER set to 1; any other path is
            // taken as the phone lookup and gets the spaced number, which the form later shows
            // without spaces.
            boolean person = uri.getPath().startsWith("/contacts");
            MatrixCursor c = new MatrixCursor(person ? new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER}
                    : new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(person ? new Object[]{7, 1} : new Object[]{"139 0000 1111"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds a request body from alternating key and value arguments. A key that is not a String
     * throws ClassCastException, an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The values of the keys, joined by spaces. */
    private static String fields(JsonElement o, String... keys) {
        // A missing key makes get return null and the call then throws, so every listed key must
        // be in the object. Each value comes from getAsString, so a number shows in its JSON text
        // form, such as 39.9925 or 0.0.
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            b.append(b.length() == 0 ? "" : " ").append(o.getAsJsonObject().get(k).getAsString());
        }
        return b.toString();
    }

    /** Waits until no request is under way (each shows the loading dialog until it has answered). */
    private void settle() throws Exception {
        // The check looks only at the most recent dialog, so it also passes when no dialog has
        // been shown yet.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The home screen after a fix near 三里屯 (朝阳区, open), then its tile. */
    private HelpSendActivity open(int tile) throws Exception {
        // citycode is static and outlives earlier tests. Clearing it here means the assertion
        // below can only pass if this fix set it.
        MainActivity.citycode = null;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the requests made at startup answer before the fix arrives.
        settle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9370);
        fix.setLongitude(116.4540);
        // The fix carries the current clock time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
        assertEquals("110105", MainActivity.citycode);
        home.findViewById(tile).performClick();
        // Robolectric records the started intent but does not launch it, so the form is built by
        // hand from that intent.
        return Robolectric.buildActivity(HelpSendActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Clicks the view, which starts a screen for a result; answers the started screen. */
    private IntentForResult click(Activity a, int id) {
        // Starting a screen for a result also puts it on the plain started list. Draining that
        // entry here keeps it from showing up in later checks that read the plain list, as place
        // and the refusal test do.
        a.findViewById(id).performClick();
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Picks the first place the search screen finds for the keyword, through the view that opens it. */
    private void search(Activity a, int id, String keyword) {
        IntentForResult r = click(a, id);
        Searchaddress s = Robolectric.buildActivity(Searchaddress.class, r.intent).setup().get();
        ((EditText) s.findViewById(R.id.et_search)).setText(keyword);
        // Runs the work that typing posted to the main thread, so the result list is filled before
        // row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = s.findViewById(R.id.lv_address);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Hands the search screen's result code and intent back to the opening screen, keyed by
        // the request's own intent, as the system would when the search screen closes.
        shadowOf(a).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** Picks the first address of the book, through the view that opens it. */
    private void fromBook(HelpSendActivity help, int id) throws Exception {
        IntentForResult r = click(help, id);
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, r.intent).setup().get();
        // The book loads its rows from the server; settling first makes sure row 0 exists.
        settle();
        row(list, 0).performClick();
        shadowOf(help).receiveResult(r.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Picks the contact of the stand-in contacts through the phone icon. */
    private void contact(HelpSendActivity help, int id) {
        IntentForResult r = click(help, id);
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        // The returned URI ends in 7, the _ID that the provider reports. The form follows it to
        // the phone query and fills in the one number.
        shadowOf(help).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    /**
     * The view opens a chooser dialog, and the item index is taken from the newest alert dialog.
     * Weight index 0 later shows as 1 kg and index 6 as 7 kg. Gratuity index 0 gives a tip of
     * 5.00.
     */
    private void pick(Activity a, int id, int item) {
        a.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private String text(View v, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills the receiver's name and phone and picks a weight. */
    private void receiver(HelpSendActivity help, String name, String phone, int weight) {
        type(help, R.id.souusername, name);
        type(help, R.id.tv_phone, phone);
        pick(help, R.id.weiget, weight);
    }

    /** Waits for the quote (first 3 s after the screen shows, then every second). */
    private String quote(HelpSendActivity help) throws Exception {
        // Moving the looper clock 3 s forward reaches the first quote request; waitFor then covers
        // the later ones. The leading ￥ is cut off, so "￥19.00" becomes "19.00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> text(help, R.id.tv_detail).startsWith("￥"));
        return text(help, R.id.tv_detail).substring(1);
    }

    /** Pays from the filled form and places the order on the confirm screen; answers the newest order on the server. */
    private JsonElement place(HelpSendActivity help) throws Exception {
        help.findViewById(R.id.tv_pay).performClick();
        OrderToPayActivity pay = Robolectric.buildActivity(OrderToPayActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        // The confirm screen must repeat the form's price and distance text exactly, including the
        // currency sign.
        assertEquals(text(help, R.id.tv_detail), text(pay, R.id.money_gratuity_new));
        assertEquals(text(help, R.id.gongli), text(pay, R.id.gongligongjing));
        pay.findViewById(R.id.submit).performClick();
        waitFor(pay::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(help.isFinishing());
        assertFalse(home.isFinishing());
        // Reads page 0 of the user's orders. Each test signs in with its own phone number, so the
        // list here holds only the orders placed in this test.
        return call("userOrder/getOrderInfo", map("currentPage", 0)).getAsJsonArray("data").get(0);
    }

    /** An address as AddAddressActivity posts it. */
    private Map<String, Object> address(String name, String street, double lat, double lng, int isDefault) {
        // userId is the signed-in id stored in preferences, or -1 when none is stored.
        return map("realName", name, "mobile", "13500004444", "street", street, "address", "1号", "lat", lat, "lng", lng,
                "province", 110000, "city", 110100, "area", 110105, "isDefault", isDefault,
                "userId", PreferencesUtils.get(RuntimeEnvironment.getApplication(), "userid", -1));
    }

    /** The user's addresses on the server, in the order they were added. */
    private JsonArray addresses(int uid) throws Exception {
        return call("user/searchUserAddressList", map("id", uid)).getAsJsonArray("data");
    }

    /** The address book as the profile screen opens it, with the given addresses added. */
    @SafeVarargs
    private final ActivityController<AddressActivity> book(Map<String, Object>... addresses) throws Exception {
        // Addresses are posted before the screen is built, so its first load already includes
        // them.
        for (Map<String, Object> a : addresses) {
            call("user/addUserAddress", a);
        }
        ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class, new Intent().putExtra("type", "notype")).setup();
        settle();
        return c;
    }

    /** The shown row of the address list. */
    private View row(AddressActivity list, int position) {
        // Lets the list lay out its rows. getChildAt counts only rows that are shown and returns
        // null for a position that is not.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) list.findViewById(R.id.addresserlistview)).getChildAt(position);
    }

    @Test
    public void sendOrderIsPlacedAtTheQuotedPrice() throws Exception {
        signIn("13800000001");
        // Registers the contacts class under the contacts authority, so the phone icon's lookup
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HelpSendActivity help = open(R.id.ll_help_send);
        assertEquals("帮我送", text(help, R.id.title_name));
        search(help, R.id.city_editext, "三里屯");
        search(help, R.id.city_editext_two, "国贸");
        type(help, R.id.detial_address, "1号楼");
        type(help, R.id.fausername, "张三");
        contact(help, R.id.phone);
        // The provider's spaced number arrives in the form with its spaces removed.
        assertEquals("13900001111", text(help, R.id.tv_phone_send));
        type(help, R.id.detial_addressone, "2单元");
        // Choosing this goods kind gives goodsType 2 in the placed order.
        help.findViewById(R.id.ll_food).performClick();
        type(help, R.id.et_info, "饭卡一张");
        // The receiver's dashed number is stored as bare digits in endPhone.
        receiver(help, "李四", "137-0000-2222", 6);
        pick(help, R.id.gratuity, 0);
        help.findViewById(R.id.yonghuxieyi).performClick();
        WebAgreement web = Robolectric.buildActivity(WebAgreement.class, shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", text(web, R.id.tv_title));
        // The agreement link opens a separate screen whose web view loads the fixed licence page.
        assertEquals("http://203.0.113.20/license/U.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // 3.25 km: 8 + 2 for the started 4th km; 7 kg: 2 x 2 over 5 kg; tip 5
        assertEquals("19.00", quote(help));
        assertEquals("3.25公里，7公斤", text(help, R.id.gongli));
        // A send order has orderType 3. The sender's phone comes from the contact, and each
        // address is the searched place followed by the typed detail.
        assertEquals("19.00 3 2 张三 13900001111 北京市朝阳区三里屯1号楼 北京市朝阳区国贸2单元 李四 13700002222 5.00", fields(place(help),
                "totalCount", "orderType", "goodsType", "startName", "startPhone", "startAddress", "endAddress", "endName", "endPhone", "tipPrice"));
    }

    @Test
    public void buyOrderToAnAddressOfTheBookIsPlacedAtTheQuotedPrice() throws Exception {
        signIn("13800000002");
        // Saved as the default address; fromBook then picks row 0, which is this address.
        call("user/addUserAddress", address("王五", "五道口", 39.9925, 116.3375, 1));
        HelpSendActivity help = open(R.id.ll_help_buy);
        assertEquals("帮我买", text(help, R.id.title_name));
        // The buy form hides the second address block, so only the delivery address is set.
        assertEquals(View.GONE, help.findViewById(R.id.linearlayouttwo).getVisibility());
        fromBook(help, R.id.songchudizi);
        type(help, R.id.et_info, "一杯咖啡");
        receiver(help, "王五", "13600003333", 0);
        // no purchase place: 0 km, the base price
        assertEquals("8.00", quote(help));
        assertEquals("0.00公里，1公斤", text(help, R.id.gongli));
        // A buy order has orderType 1. The delivery coordinates come from the book entry and the
        // start latitude stays 0.0.
        assertEquals("8.00 1 五道口1号 39.9925 0.0", fields(place(help), "totalCount", "orderType", "endAddress", "endLat", "startLat"));
    }

    @Test
    public void fetchOrderIsPlacedAtTheQuotedPrice() throws Exception {
        signIn("13800000003");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HelpSendActivity help = open(R.id.ll_help_get);
        assertEquals("帮我取", text(help, R.id.title_name));
        // The fetch form hides the first block, and the pickup place comes through the
        // newlinearlayoutthree search instead.
        assertEquals(View.GONE, help.findViewById(R.id.linearlayoutone).getVisibility());
        search(help, R.id.newlinearlayoutthree, "中关村");
        search(help, R.id.city_editext_two, "五道口");
        contact(help, R.id.newphone);
        // The receiver's phone is set again to whatever the phone field already shows. The
        // assertion below expects the contact's number as endPhone.
        receiver(help, "赵六", text(help, R.id.tv_phone), 1);
        // No fixed price here: the test only requires the placed total to equal the quote.
        String price = quote(help);
        assertEquals(price + " 2 北京市海淀区中关村 13900001111",
                fields(place(help), "totalCount", "orderType", "startAddress", "endPhone"));
    }

    @Test
    public void unpaidOrderGoesToAlipayAndWechatAndStaysUnpaid() throws Exception {
        signIn("13800000004");
        // No location fix happens in this test, so the city code is set directly before creating
        // the order.
        MainActivity.citycode = "110105";
        // The order is created through the API as an unpaid send order with a weight of 2 and a
        // tip of 5. Its page shows a total of ￥15.00.
        assertEquals(200, call("userOrder/createOrder", map("orderType", 3, "startLat", 39.9376, "startLng", 116.4550,
                "endLat", 39.9087, "endLng", 116.4603, "weight", 2, "tipPrice", 5, "startAddress", "三里屯", "startName", "张三",
                "startPhone", "13900001111", "endAddress", "国贸", "endName", "李四", "endPhone", "13700002222")).get("state").getAsInt());
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("number", 1)).setup().get();
        settle();
        ((ListView) orders.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.goplay).performClick();
        OrderToPayActivity pay = Robolectric.buildActivity(OrderToPayActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        assertEquals("￥15.00", text(pay, R.id.money_gratuity_new));
        pay.findViewById(R.id.ll_ali).performClick();
        pay.findViewById(R.id.submit).performClick();
        // With Alipay chosen, submitting the order gives the payment-failed toast and leaves the
        // screen open.
        waitForToast("支付失败");
        pay.findViewById(R.id.ll_weixin).performClick();
        waitForToast("正常调起支付");
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.submit).performClick(); // WeChat was started by the tap: the order is not placed again
        settle();
        // Exactly one unpaid order remains, so neither payment attempt created a copy of the order
        // or marked it paid.
        assertEquals(1, call("userOrder/getReadyPayOrderInfo", map("currentPage", 0)).getAsJsonArray("data").size());
    }

    @Test
    public void newOrderPaidWithAlipayIsPlacedOnceAndPaidThere() throws Exception {
        signIn("13800000010");
        call("user/addUserAddress", address("王五", "五道口", 39.9925, 116.3375, 1));
        HelpSendActivity help = open(R.id.ll_help_buy);
        fromBook(help, R.id.songchudizi);
        type(help, R.id.et_info, "一杯咖啡");
        receiver(help, "王五", "13600003333", 0);
        quote(help);
        help.findViewById(R.id.tv_pay).performClick();
        OrderToPayActivity pay = Robolectric.buildActivity(OrderToPayActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.ll_ali).performClick();
        // Each round clears the toasts so that its wait cannot be satisfied by the previous
        // round's toast.
        for (int i = 0; i < 2; i++) { // the second submit pays the same order
            ShadowToast.reset();
            pay.findViewById(R.id.submit).performClick();
            waitForToast("支付失败");
        }
        assertFalse(pay.isFinishing());
        // One unpaid order after two submits: the first submit created it and the second reused
        // it.
        assertEquals(1, call("userOrder/getReadyPayOrderInfo", map("currentPage", 0)).getAsJsonArray("data").size());
    }

    @Test
    public void orderFormRefusesWhatIsMissing() throws Exception {
        signIn("13800000005");
        HelpSendActivity help = open(R.id.ll_help_send);
        // The form checks its fields in this order and refuses at the first one that is missing.
        // Each fills[i] supplies what refusals[i] asks for, so the next tap reaches the next
        // check.
        String[] refusals = {"请选择你物品的重量", "地址不能为空", "请输入发货人姓名", "请输入发货人电话", "请输入物品详情",
                "请输入收货人姓名", "请输入收货人电话", "请勾选同意协议"};
        Runnable[] fills = {
            () -> pick(help, R.id.weiget, 0),
            () -> { search(help, R.id.city_editext, "团结湖"); search(help, R.id.city_editext_two, "国贸"); },
            () -> type(help, R.id.fausername, "张三"),
            () -> type(help, R.id.tv_phone_send, "13900001111"),
            () -> type(help, R.id.et_info, "文件"),
            () -> type(help, R.id.souusername, "李四"),
            () -> { type(help, R.id.tv_phone, "13700002222"); help.findViewById(R.id.imageview_select).performClick(); },
            () -> help.findViewById(R.id.imageview_select).performClick(),
        };
        for (int i = 0; i < refusals.length; i++) {
            help.findViewById(R.id.tv_pay).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // A refused tap must not start the confirm screen.
            assertNull(shadowOf(help).getNextStartedActivity());
            fills[i].run();
        }
        help.findViewById(R.id.tv_pay).performClick();
        assertEquals(OrderToPayActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressIsAddedThroughSearchAfterTheChecks() throws Exception {
        int uid = signIn("13800000006");
        // Set directly because no location fix happens here.
        MainActivity.city = "北京市";
        ActivityController<AddressActivity> c = book();
        c.get().findViewById(R.id.ll_address_add).performClick();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        assertEquals("添加地址", text(add, R.id.tv_title));
        // The add screen's checks, in the order it applies them; each fill satisfies the check at
        // the same index.
        String[] refusals = {"请选择地址", "请输入收货人", "请输入联系电弧", "请输入详细地址"};
        Runnable[] fills = {
            () -> search(add, R.id.ll_address, "团结湖"),
            () -> type(add, R.id.et_username, "孙七"),
            () -> type(add, R.id.et_phone, "13500005555"),
            () -> type(add, R.id.et_address_detail, "3号楼"),
        };
        for (int i = 0; i < refusals.length; i++) {
            add.findViewById(R.id.tv_finish).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
        assertEquals("团结湖", text(add, R.id.tv_address));
        // Marks the new entry as the default, which the server reads back as isdefault 1.
        add.findViewById(R.id.ll_set_default).performClick();
        add.findViewById(R.id.tv_finish).performClick();
        waitFor(add::isFinishing);
        // Pausing and resuming runs the book's resume path again; settling then waits for any
        // reload to answer, before rows are read.
        c.pause().resume();
        settle();
        assertEquals("孙七", text(row(c.get(), 0), R.id.nikename_address));
        assertEquals("团结湖3号楼", text(row(c.get(), 0), R.id.street_addresss));
        // The stored street is the search result's name, and the coordinates are those of the
        // first result for the keyword. The server returns its keys in lower case.
        assertEquals("孙七 团结湖 39.926 116.462 1", fields(addresses(uid).get(0), "realname", "street", "lat", "lng", "isdefault"));
    }

    @Test
    public void addressIsEdited() throws Exception {
        int uid = signIn("13800000007");
        ActivityController<AddressActivity> c = book(address("周八", "国贸", 39.9087, 116.4603, 0));
        row(c.get(), 0).findViewById(R.id.edit).performClick();
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        assertEquals("编辑地址", text(edit, R.id.tv_title));
        // The edit screen opens already filled with the saved street, detail and name.
        assertEquals("国贸 1号 周八", text(edit, R.id.tv_address) + " " + text(edit, R.id.et_address_detail) + " " + text(edit, R.id.et_username));
        type(edit, R.id.et_username, "吴九");
        edit.findViewById(R.id.tv_finish).performClick();
        waitFor(edit::isFinishing);
        c.pause().resume();
        settle();
        assertEquals("吴九", text(row(c.get(), 0), R.id.nikename_address));
        // A single entry after saving means the edit updated the existing address instead of
        // adding a new one.
        assertEquals(1, addresses(uid).size());
        // The region codes from address come back unchanged after the edit.
        assertEquals("吴九 国贸 39.9087 110000 110100 110105",
                fields(addresses(uid).get(0), "realname", "street", "lat", "province", "city", "area"));
    }

    @Test
    public void addressIsDeletedAfterConfirming() throws Exception {
        int uid = signIn("13800000008");
        ActivityController<AddressActivity> c = book(address("郑十", "三里屯", 39.9376, 116.4550, 0),
                address("钱一", "中关村", 39.9834, 116.3162, 0));
        row(c.get(), 0).findViewById(R.id.ll_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除？", shadowOf(ask).getMessage().toString());
        // The negative button closes the dialog without deleting anything, so both entries remain
        // on the server.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, addresses(uid).size());
        row(c.get(), 0).findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        settle();
        assertEquals(1, ((ListView) c.get().findViewById(R.id.addresserlistview)).getAdapter().getCount());
        // Row 0 was the first address added; after the delete, the second address moves up into
        // that row.
        assertEquals("钱一", text(row(c.get(), 0), R.id.nikename_address));
        assertEquals("钱一", fields(addresses(uid).get(0), "realname"));
    }

    @Test
    public void defaultAddressIsSet() throws Exception {
        int uid = signIn("13800000009");
        // The first address is the default, so only its row starts with the selected icon.
        ActivityController<AddressActivity> c = book(address("孙二", "四季青", 39.9600, 116.2880, 1),
                address("李三", "五道口", 39.9925, 116.3375, 0));
        View first = row(c.get(), 0).findViewById(R.id.isdefault);
        View second = row(c.get(), 1).findViewById(R.id.isdefault);
        // The resource a background was created from shows which icon is displayed.
        assertEquals(R.mipmap.icon_address_selected, shadowOf(first.getBackground()).getCreatedFromResId());
        row(c.get(), 1).findViewById(R.id.isdefaultlayout).performClick();
        waitFor(() -> shadowOf(second.getBackground()).getCreatedFromResId() == R.mipmap.icon_address_selected);
        assertEquals(R.mipmap.icon_address_unslect, shadowOf(first.getBackground()).getCreatedFromResId());
        // On the server the default flag has moved from the first address to the second.
        assertEquals("0 1", fields(addresses(uid).get(0), "isdefault") + " " + fields(addresses(uid).get(1), "isdefault"));
    }
}
