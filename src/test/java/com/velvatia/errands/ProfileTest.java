/*
 * Drives the profile screen and the screens reached from it under Robolectric, with each test
 * signing in or registering its own phone number and then checking the intents, toasts and stored
 * preferences that follow. Navigation runs through the private helpers: profile builds the home
 * screen and clicks its user button, settings clicks the gear on a fresh profile, and editData
 * goes one step further. click returns the intent a click started, and follow checks that intent's
 * target and builds the activity from it so its extras arrive. Server effects are read back
 * through the shared server's stored codes and direct endpoint calls.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.velvatia.errands.activities.AddressActivity;
import com.velvatia.errands.activities.BalanceActivity;
import com.velvatia.errands.activities.ChangePasswordActivity;
import com.velvatia.errands.activities.ChangePhoneActivity;
import com.velvatia.errands.activities.ChangePhoneActivity2;
import com.velvatia.errands.activities.EditDataActivity;
import com.velvatia.errands.activities.InviteActivity;
import com.velvatia.errands.activities.LoginActivity;
import com.velvatia.errands.activities.MainActivity;
import com.velvatia.errands.activities.OrdersActivity;
import com.velvatia.errands.activities.RechargeActivity;
import com.velvatia.errands.activities.SystemSetActivity;
import com.velvatia.errands.activities.UserCentralActivity;
import com.velvatia.errands.util.PreferencesUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The profile screen, the settings and what they open (edit profile, change phone), the plain screens. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheAccountAndItsTilesOpenTheirScreens() throws Exception {
        signIn("13800000001");
        UserCentralActivity profile = profile();
        assertEquals("账号13800000001", text(profile, R.id.number));
        assertEquals("13800000001", text(profile, R.id.nikename));

        // The tile's index in this array is the "number" extra it must send, so ll_all opens the
        // orders with 0 and ll_running opens them with 3.
        int[] tabs = {R.id.ll_all, R.id.ll_unpay, R.id.ll_unreceive, R.id.ll_running};
        for (int i = 0; i < tabs.length; i++) {
            Intent orders = click(profile, tabs[i]);
            assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(i, orders.getIntExtra("number", -1));
        }
        assertEquals(BalanceActivity.class.getName(), click(profile, R.id.ll_balance).getComponent().getClassName());
        assertEquals(RechargeActivity.class.getName(), click(profile, R.id.tv_recharge).getComponent().getClassName());
        assertEquals(SystemSetActivity.class.getName(), click(profile, R.id.iv_sys_set).getComponent().getClassName());
        Intent address = click(profile, R.id.ll_address);
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("notype", address.getStringExtra("type"));
        Intent dial = click(profile, R.id.ll_contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());

        // These two tiles start nothing, so click returns null and only a toast appears. The reset
        // before each click keeps the first tile's toast from being read as the second tile's.
        for (int id : new int[]{R.id.ll_invite, R.id.ll_my_red_pakage}) {
            ShadowToast.reset();
            assertNull(click(profile, id));
            assertEquals("待开发", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void settingsOpenEditProfileChangePhoneAndChangePassword() throws Exception {
        signIn("13800000002");
        SystemSetActivity settings = follow(click(profile(), R.id.iv_sys_set), SystemSetActivity.class);
        assertEquals(EditDataActivity.class.getName(), click(settings, R.id.tv_edit_data).getComponent().getClassName());
        assertEquals(ChangePhoneActivity.class.getName(), click(settings, R.id.tv_change_phone).getComponent().getClassName());
        assertEquals(ChangePasswordActivity.class.getName(),
                click(settings, R.id.tv_change_password).getComponent().getClassName());
    }

    @Test
    public void newNicknameSentWithTheGoKeyIsSaved() throws Exception {
        signIn("13800000003");
        EditDataActivity edit = editData();
        assertEquals("编辑资料", text(edit, R.id.tv_title));
        EditText nick = (EditText) edit.findViewById(R.id.tv_nick);
        nick.setText("跑腿小王");
        // The save is triggered by the keyboard's Go action on the nickname field, not by a
        // button, so the IME action is fired directly.
        nick.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture decodes only with Robolectric's native graphics
    public void pickedAvatarIsUploadedShownAndSaved() throws Exception {
        signIn("13800000004");
        // A 40 by 30 PNG is written to the public Pictures directory so that the picker grid has
        // exactly one image to list. The directory may not exist yet, which is why mkdirs is the
        // fallback.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 0x01D19F);
        assertTrue(ImageIO.write(picture, "png", new File(dir, "me.png")));
        EditDataActivity edit = editData();
        Intent pick = click(edit, R.id.re_photo);
        ImageGridActivity grid = follow(pick, ImageGridActivity.class);
        // The grid's ListView is taken as the first child of the first child of the content frame,
        // so this depends on the picker's layout nesting.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0);
        assertEquals(1, list.getCount());
        // Clicking item 0 through the adapter's own view selects the only picture, and the grid
        // then finishes with a result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(grid.isFinishing());
        // The grid's result code and intent are handed back to the edit screen by hand, as the
        // reply to the original pick intent.
        shadowOf(edit).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        waitForToast("修改成功");
        // The address the upload answer is expected to give for the stored avatar.
        String url = "https://203.0.113.1/upload/p1.png";
        SimpleDraweeView photo = (SimpleDraweeView) edit.findViewById(R.id.iv_photo);
        // The controller's string is passed as the failure message, so a mismatch shows which
        // image the view actually requested.
        assertTrue(photo.getController().toString(), photo.getController().toString().contains(url));
        // First the test waits until Fresco holds the decoded bitmap in memory. Then it fetches
        // the same address directly to check that the server returns a non-empty 200 response.
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url)));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().bytes().length > 0);
        }
    }

    @Test
    public void changedPhoneLogsOutAndTheNewNumberLogsIn() throws Exception {
        // This test registers instead of calling signIn because it needs the password to log in
        // again with the new number.
        register("13800000005", "secret5");
        ChangePhoneActivity step1 = follow(click(settings(), R.id.tv_change_phone), ChangePhoneActivity.class);
        // The first step arrives with the current number already filled in.
        assertEquals("13800000005", text(step1, R.id.et_phone));
        clickForToast(step1, R.id.tv_getcode, "验证码已发送，请注意查收");
        ((EditText) step1.findViewById(R.id.et_code)).setText(server.lastCode("13800000005"));
        ChangePhoneActivity2 step2 = follow(click(step1, R.id.tv_next), ChangePhoneActivity2.class);
        ((EditText) step2.findViewById(R.id.et_phone)).setText("13900000005");
        clickForToast(step2, R.id.tv_getcode, "验证码已发送，请注意查收");
        ((EditText) step2.findViewById(R.id.et_code)).setText(server.lastCode("13900000005"));
        clickForToast(step2, R.id.tv_next, "手机号修改成功");
        // Passes only if the token was removed or reset to "-1", meaning the app logged out after
        // the change.
        assertEquals("-1", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "token", "-1"));
        assertTrue(step1.isFinishing() && step2.isFinishing());

        // After logging out, the second step opens the login screen; the test logs in there with
        // the new number and the old password.
        LoginActivity login = follow(shadowOf(step2).getNextStartedActivity(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_pwd_phone)).setText("13900000005");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret5");
        clickForToast(login, R.id.tv_login, "登录成功");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000005", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "phone", ""));
        // The old number with the same password must now be refused, and the server answers with
        // state 404.
        Map<String, String> old = new HashMap<>();
        old.put("mobile", "13800000005");
        old.put("password", "secret5");
        assertEquals(404, call("user/userLogin", old).get("state").getAsInt());
    }

    @Test
    public void refusalsEmptyNicknameWrongCodeInvalidNumber() throws Exception {
        signIn("13800000006");
        EditDataActivity edit = editData();
        ((EditText) edit.findViewById(R.id.tv_nick)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ChangePhoneActivity refused = follow(click(settings(), R.id.tv_change_phone), ChangePhoneActivity.class);
        ((EditText) refused.findViewById(R.id.et_phone)).setText("138-0013-80");
        clickForToast(refused, R.id.tv_getcode, "手机号格式不正确：138-0013-80");

        // No number is typed here, so the prefilled current number receives the code.
        ChangePhoneActivity step1 = follow(click(settings(), R.id.tv_change_phone), ChangePhoneActivity.class);
        clickForToast(step1, R.id.tv_getcode, "验证码已发送，请注意查收");
        ((EditText) step1.findViewById(R.id.et_code)).setText(server.lastCode("13800000006"));
        ChangePhoneActivity2 step2 = follow(click(step1, R.id.tv_next), ChangePhoneActivity2.class);
        EditText phone = (EditText) step2.findViewById(R.id.et_phone);
        EditText code = (EditText) step2.findViewById(R.id.et_code);
        // Ten digits starting with 2 are rejected by the app itself, and the server holds no code
        // for that number afterwards.
        phone.setText("2390000000");
        step2.findViewById(R.id.tv_getcode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("2390000000"));

        phone.setText("13900000006");
        clickForToast(step2, R.id.tv_getcode, "验证码已发送，请注意查收");
        String right = server.lastCode("13900000006");
        // Picks a six-digit code that is sure to differ from the right one: 111111 if the right
        // code happens to be 000000, otherwise 000000.
        code.setText(right.equals("000000") ? "111111" : "000000");
        clickForToast(step2, R.id.tv_next, "验证码错误");
        // After a wrong code no screen is started, and the stored phone keeps the old number.
        assertNull(shadowOf(step2).getNextStartedActivity());
        assertEquals("13800000006", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "phone", ""));
    }

    @Test
    public void plainScreensShowTheirPages() throws Exception {
        signIn("13800000007");
        UserCentralActivity profile = profile();
        // shownText joins every TextView on the page, so this equality holds only if the balance
        // page shows no other non-empty text.
        assertEquals("零钱详情", shownText(follow(click(profile, R.id.ll_balance), BalanceActivity.class)));
        RechargeActivity recharge = follow(click(profile, R.id.tv_recharge), RechargeActivity.class);
        assertEquals("充值", text(recharge, R.id.tv_title));
        // The back view finishes the recharge screen.
        recharge.findViewById(R.id.v_goback).performClick();
        assertTrue(recharge.isFinishing());
        assertTrue(shownText(follow(click(settings(), R.id.tv_change_password), ChangePasswordActivity.class))
                .startsWith("修改密码"));
        // InviteActivity is built without an intent because its profile tile only shows a toast.
        assertTrue(shownText(Robolectric.buildActivity(InviteActivity.class).setup().get()).startsWith("邀请好友"));
    }

    // ------------------------------------------------------------------ helpers

    /** Registers the number with a password after an SMS code and stores the account as the login screen does. */
    private void register(String phone, String password) throws Exception {
        // A code has to be requested first so that the server has one to check at registration.
        call("Common/sendAndSaveCheckCode", java.util.Collections.singletonMap("mobile", phone));
        Map<String, String> body = new HashMap<>();
        body.put("mobile", phone);
        body.put("password", password);
        body.put("code", server.lastCode(phone));
        // The registration answer's data object supplies the token and user id. The user id is
        // stored as an int and the phone and token as strings.
        JsonObject data = call("user/userRegister", body).getAsJsonObject("data");
        PreferencesUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
        PreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", data.get("userToken").getAsString());
        PreferencesUtils.put(RuntimeEnvironment.getApplication(), "userid", data.get("userId").getAsInt());
    }

    /** The profile screen as the home screen's user button opens it. */
    private UserCentralActivity profile() throws Exception {
        // setup takes the activity through create, start and resume before its views are clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return follow(click(home, R.id.v_user_central), UserCentralActivity.class);
    }

    private SystemSetActivity settings() throws Exception {
        return follow(click(profile(), R.id.iv_sys_set), SystemSetActivity.class);
    }

    private EditDataActivity editData() throws Exception {
        return follow(click(settings(), R.id.tv_edit_data), EditDataActivity.class);
    }

    /** Clicks the view and waits for the toast it leads to. */
    private void clickForToast(Activity activity, int id, String toast) throws Exception {
        // The reset clears earlier toasts so the wait sees only the one this click produces.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitForToast(toast);
    }

    /** Clicks the view and answers the activity it started, or null. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call for
        // the same click gets nothing. It is null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Intent intent, Class<T> type) {
        // The intent is passed to buildActivity so the new screen reads the same extras that the
        // click put in.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView or a subclass of it, such as an EditText, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the screen's TextViews, in order. */
    private static String shownText(Activity activity) {
        StringBuilder s = new StringBuilder();
        collect(activity.findViewById(android.R.id.content), s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        // EditTexts and buttons count as TextViews. Their texts are appended with no separator, so
        // "修改密码" followed by more text still passes a startsWith check.
        if (v instanceof TextView) {
            s.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            // Children are visited depth first in child order, which fixes the order of the joined
            // text.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }
}
