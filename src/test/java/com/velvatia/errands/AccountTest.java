/*
 * Drives the account screens through Robolectric as a user would: each test types into fields by
 * id, clicks views, then checks the latest toast, the values PreferencesUtils saved and the
 * activity started next. Accounts are created directly on the server with register, which reads
 * the SMS code back with server.lastCode, so a screen can be tested against numbers that already
 * exist. The next helper idles the main looper, takes the intent the current screen started and
 * builds that screen. This lets one test follow login, SMS and recovery steps across several
 * activities.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvatia.errands.activities.GetBackPasswordActivity;
import com.velvatia.errands.activities.GetBackPasswordActivity2;
import com.velvatia.errands.activities.GetBackPasswordActivity3;
import com.velvatia.errands.activities.LoginActivity;
import com.velvatia.errands.activities.MainActivity;
import com.velvatia.errands.activities.RegisterActivity;
import com.velvatia.errands.activities.SmsLoginStepTwoActivity;
import com.velvatia.errands.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Logging in with a password or an SMS code, registering, recovering the password. */
public class AccountTest extends AppTest {
    /**
     * Two different accounts let a test show that the screen stored the number that was typed, not
     * just any registered account.
     */
    private static final String PHONE = "13800138000";
    private static final String PHONE2 = "15900001111";

    @Test
    public void passwordLoginStoresTheAccountOpensHomeAndIsKeptForTheNextStart() throws Exception {
        // Both numbers are registered and must get different ids, so the stored userid below can
        // only match the second account.
        int first = register(PHONE, "secret1");
        int second = register(PHONE2, "secret2");
        assertNotEquals(first, second);

        LoginActivity login = launch();
        type(login, R.id.et_pwd_phone, PHONE2);
        type(login, R.id.et_pwd, "secret2");
        click(login, R.id.tv_login);
        waitForToast("登录成功");

        assertEquals(PHONE2, PreferencesUtils.getString(login, "phone", null));
        assertEquals(second, PreferencesUtils.get(login, "userid", -1));
        assertNotEquals("-1", PreferencesUtils.getString(login, "token", "-1"));
        // call sends the stored token and userid as headers, so a 200 state shows the server
        // accepts the credentials the screen saved.
        assertEquals(200, call("user/searchUserAddressList", body("id", second)).get("state").getAsInt());
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());

        // With a token already saved, a new launch finishes itself at once and starts the home
        // screen instead of showing the form.
        LoginActivity again = launch();
        assertTrue(again.isFinishing());
        next(again, MainActivity.class);
    }

    @Test
    public void loginScreenRefusesBadInputWithItsOwnMessagesAndTheServersAnswer() throws Exception {
        register(PHONE, "secret1");
        LoginActivity login = launch();
        // Each row holds the phone, the password and the expected toast: an empty phone, an empty
        // password, an eleven-digit number not starting with 1, and a ten-digit number. The last
        // two get the same format message.
        String[][] cases = {
                {"", "secret1", "请输入手机号"},
                {PHONE, "", "请输入密码"},
                {"23800138000", "secret1", "请输入正确的手机号"},
                {"1380013800", "secret1", "请输入正确的手机号"},
        };
        // These checks run before any request, so the latest toast can be read right after the
        // click without waiting.
        for (String[] c : cases) {
            type(login, R.id.et_pwd_phone, c[0]);
            type(login, R.id.et_pwd, c[1]);
            click(login, R.id.tv_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        type(login, R.id.et_pwd_phone, PHONE);
        type(login, R.id.et_pwd, "wrong11");
        click(login, R.id.tv_login);
        waitForToast("密码错误");
        // Only the phone changes and "wrong11" stays in the password field, yet the expected
        // answer is the one for an unknown number.
        type(login, R.id.et_pwd_phone, PHONE2);
        click(login, R.id.tv_login);
        waitForToast("该手机号未注册");

        // Robolectric's connectivity shadow reports a disconnected Wi-Fi network, so valid input
        // is refused with the network toast.
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        type(login, R.id.et_pwd_phone, PHONE);
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());

        // The SMS panel checks its own field and words its messages slightly differently from the
        // password panel.
        click(login, R.id.tv_sms);
        click(login, R.id.tv_next);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_sms_phone, "1380013800");
        click(login, R.id.tv_next);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // Idling the looper runs anything the clicks above posted. Afterwards no screen was
        // started, the login stays open, and the default token shows that nothing was saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("-1", PreferencesUtils.getString(login, "token", "-1"));
    }

    @Test
    public void smsLoginSendsTheCodeAllowsAnotherAfterTheCountdownAndLogsInWithTheRightOne() throws Exception {
        LoginActivity login = launch();
        click(login, R.id.tv_sms);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_phone_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_pwd_login).getVisibility());
        type(login, R.id.et_sms_phone, PHONE);
        click(login, R.id.tv_next);
        // The code goes out once step two is open; a non-null server.lastCode shows it reached the
        // server for this number.
        SmsLoginStepTwoActivity step2 = next(login, SmsLoginStepTwoActivity.class);
        waitForToast("验证码已发送，请注意查收");
        assertNotNull(server.lastCode(PHONE));

        // A second request during the countdown is refused. The label still reads 60 s because the
        // looper clock has not moved.
        click(step2, R.id.tv_getcode);
        assertEquals("验证码已发送,请不要重复操作", ShadowToast.getTextOfLatestToast());
        assertEquals("60 s", text(step2, R.id.tv_getcode));
        // Advancing the looper 61 seconds runs past the 60-second countdown, after which the
        // button offers a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(step2, R.id.tv_getcode));
        click(step2, R.id.tv_getcode);
        waitForToast("验证码已发送，请注意查收");
        String code = server.lastCode(PHONE);

        // Picks a wrong code that can never equal the real one: 000001 if the server sent 000000,
        // otherwise 000000.
        type(step2, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(step2, R.id.tv_login);
        waitForToast("验证码错误");
        assertEquals("-1", PreferencesUtils.getString(step2, "token", "-1"));

        type(step2, R.id.et_code, code);
        click(step2, R.id.tv_login);
        waitForToast("登录成功");
        assertEquals(PHONE, PreferencesUtils.getString(step2, "phone", null));
        // PreferencesUtils.get returns an Object, so the stored id is cast before it goes into the
        // request body.
        int userId = (Integer) PreferencesUtils.get(step2, "userid", -1);
        assertEquals(200, call("user/searchUserAddressList", body("id", userId)).get("state").getAsInt());
        next(step2, MainActivity.class);
        assertTrue(step2.isFinishing());
        // A login through step two also finishes the login screen underneath it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registeredAccountCanLogInWithItsPassword() throws Exception {
        LoginActivity login = launch();
        click(login, R.id.tv_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_phone, PHONE);
        click(reg, R.id.tv_getcode);
        waitForToast("验证码已发送，请注意查收");
        type(reg, R.id.et_code, server.lastCode(PHONE));
        type(reg, R.id.et_pwd, "secret1");
        click(reg, R.id.tv_register);
        waitForToast("注册成功，请登录");
        // On success the register screen closes itself, and the test carries on with the original
        // login screen, which was never finished.
        assertTrue(reg.isFinishing());

        type(login, R.id.et_pwd_phone, PHONE);
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        waitForToast("登录成功");
        next(login, MainActivity.class);
    }

    @Test
    public void recoveredPasswordReplacesTheOldOne() throws Exception {
        // A second account is registered so the test can show at its end that recovery changed
        // only the first number's password.
        register(PHONE, "oldpass1");
        register(PHONE2, "other22");
        LoginActivity login = launch();
        click(login, R.id.tv_forget_assword);
        GetBackPasswordActivity step1 = next(login, GetBackPasswordActivity.class);
        type(step1, R.id.et_phone, PHONE);
        click(step1, R.id.tv_next);
        GetBackPasswordActivity2 step2 = next(step1, GetBackPasswordActivity2.class);
        waitForToast("验证码已发送，请注意查收");
        type(step2, R.id.et_code, server.lastCode(PHONE));
        click(step2, R.id.tv_next);
        GetBackPasswordActivity3 step3 = next(step2, GetBackPasswordActivity3.class);

        // Each row holds the new password, the repeated password and the expected toast: both
        // empty, the repeat empty, and two different passwords.
        String[][] refused = {{"", "", "密码不能为空"}, {"newpass1", "", "密码不能为空"},
                {"newpass1", "newpass2", "两次输入的密码不一致"}};
        for (String[] c : refused) {
            type(step3, R.id.et_pwd, c[0]);
            type(step3, R.id.et_pwd_2, c[1]);
            click(step3, R.id.tv_sure);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Only the repeat field is retyped; et_pwd still holds newpass1 from the last refused
        // case, so the two fields now match.
        type(step3, R.id.et_pwd_2, "newpass1");
        click(step3, R.id.tv_sure);
        // The reset answers asynchronously, so the test waits for step three to finish before
        // checking that the whole chain, including the first login screen, closed.
        waitFor(() -> step3.isFinishing());
        assertTrue(login.isFinishing() && step1.isFinishing() && step2.isFinishing());
        // Step three starts a new login screen, on which the old password must now fail and the
        // new one succeed.
        LoginActivity back = next(step3, LoginActivity.class);

        type(back, R.id.et_pwd_phone, PHONE);
        type(back, R.id.et_pwd, "oldpass1");
        click(back, R.id.tv_login);
        waitForToast("密码错误");
        type(back, R.id.et_pwd, "newpass1");
        click(back, R.id.tv_login);
        waitForToast("登录成功");
        // login posts straight to the server and skips the screen, showing that the other account
        // still accepts its own password.
        assertEquals(200, login(PHONE2, "other22").get("state").getAsInt());
    }

    @Test
    public void recoveryRefusesBadNumbersAndItsBackButtonCloses() throws Exception {
        LoginActivity login = launch();
        click(login, R.id.tv_forget_assword);
        GetBackPasswordActivity step1 = next(login, GetBackPasswordActivity.class);
        click(step1, R.id.tv_next);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // A ten-digit number starting with 2 fails the format check. This screen words the message
        // its own way and starts nothing.
        type(step1, R.id.et_phone, "2380013800");
        click(step1, R.id.tv_next);
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
        click(step1, R.id.v_goback);
        assertTrue(step1.isFinishing());

        // Step three is built directly with phone and code extras, skipping the earlier steps.
        // This number was never registered in this test, so the server refuses and the screen
        // stays open.
        GetBackPasswordActivity3 step3 = Robolectric.buildActivity(GetBackPasswordActivity3.class,
                new Intent().putExtra("phone", PHONE).putExtra("code", "123456")).setup().get();
        type(step3, R.id.et_pwd, "newpass1");
        type(step3, R.id.et_pwd_2, "newpass1");
        click(step3, R.id.tv_sure);
        waitForToast("该手机号未注册");
        assertFalse(step3.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private int register(String phone, String password) throws Exception {
        // A code is requested first so that server.lastCode has one for the number; the
        // registration then posts that code with the password.
        call("Common/sendAndSaveCheckCode", body("mobile", phone));
        Map<String, Object> b = body("mobile", phone);
        b.put("code", server.lastCode(phone));
        b.put("password", password);
        JsonObject answer = call("user/userRegister", b);
        // The reply's JSON is the failure message, so a refused registration shows the server's
        // answer.
        assertEquals(answer.toString(), 200, answer.get("state").getAsInt());
        // Returns data.userId, which tests compare with the userid the screens store.
        return answer.getAsJsonObject("data").get("userId").getAsInt();
    }

    private JsonObject login(String phone, String password) throws Exception {
        Map<String, Object> b = body("mobile", phone);
        b.put("password", password);
        return call("user/userLogin", b);
    }

    /**
     * Returns a mutable HashMap so callers can add more keys before posting.
     */
    private static Map<String, Object> body(String key, Object value) {
        Map<String, Object> b = new HashMap<>();
        b.put(key, value);
        return b;
    }

    /**
     * Resolves the manifest's launcher intent and checks that it targets LoginActivity, so each
     * test starts where a real launch does.
     */
    private LoginActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvatia.errands");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Idling first runs any startActivity the last click posted. getNextStartedActivity then
        // removes that intent, so each screen change is checked only once.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the new screen through create, start and resume, so its views and listeners
        // are ready.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
