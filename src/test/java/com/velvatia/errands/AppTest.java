package com.velvatia.errands;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.util.PreferencesUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: starts the back-end stand-in on a free port and sends the app's requests to it through
 * the JVM's HTTPS proxy settings, trusting its certificate, as a run of the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Server server;

    @Before
    public void startServer() throws Exception {
        // The certificate must be trusted before the first HTTPS request.
        Server.trustStore();
        // Port 0 takes a free port; port() gives the one bound.
        server = Server.start(0);
        // With these properties, the JVM's default proxy selector, which OkHttp uses, sends every
        // HTTPS request to the server, whatever host the URL names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
        BaseActivity.cancleloding(); // the loading dialog is static: the next test starts without one
    }

    /** Posts to the back end as the app does, with the stored account's headers; answers the reply's JSON. */
    protected JsonObject call(String path, Object body) throws Exception {
        // The headers fall back to "-1" and -1 when no account is stored, the values the tests
        // read as "not logged in".
        Request request = new Request.Builder().url("https://203.0.113.1/api/" + path)
                .addHeader("token", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "token", "-1"))
                .addHeader("userId", String.valueOf(PreferencesUtils.get(RuntimeEnvironment.getApplication(), "userid", -1)))
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body))).build();
        // Runs on the calling thread and reads the whole body.
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(reply, JsonObject.class);
    }

    /** Signs the number in (registering it if new) with an SMS code and stores the account as the login screen does. */
    protected int signIn(String phone) throws Exception {
        // The code is sent first so that lastCode has one for the number.
        call("Common/sendAndSaveCheckCode", java.util.Collections.singletonMap("mobile", phone));
        java.util.Map<String, String> login = new java.util.HashMap<>();
        login.put("mobile", phone);
        login.put("code", server.lastCode(phone));
        JsonObject data = call("user/userQuickLogin", login).getAsJsonObject("data");
        // These are the keys the login screen and call() use; a later signIn replaces the account.
        PreferencesUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
        PreferencesUtils.put(RuntimeEnvironment.getApplication(), "token", data.get("userToken").getAsString());
        PreferencesUtils.put(RuntimeEnvironment.getApplication(), "userid", data.get("userId").getAsInt());
        return data.get("userId").getAsInt();
    }

    /** Runs the main looper until the condition holds, as the app's requests answer from other threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time. idle() runs only work already due and does not move the looper
        // clock, so delayed posts need idleFor.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after every idle, and at least once even when called past the deadline.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A short sleep lets other threads post their answers.
            Thread.sleep(10);
        }
    }

    /** Waits until the latest toast reads the given text. */
    protected void waitForToast(final String text) throws Exception {
        // Only the latest toast counts. If another toast follows the awaited one before it is
        // seen, this times out.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
