/*
 * Checks helpers the screens rely on: the shared post call's handling of an answer that fails to
 * parse, and the FileUtil, PermissionUtil and NavigationBarUtils utilities, each on plain
 * Robolectric fixtures.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import com.google.gson.JsonParseException;
import com.velvatia.errands.activities.LoginActivity;
import com.velvatia.errands.model.Login_model;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.rxurl.RxUrl;
import com.velvatia.errands.util.FileUtil;
import com.velvatia.errands.util.NavigationBarUtils;
import com.velvatia.errands.util.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The network and file helpers that the screens rest on (rxurl, util). */
public class UtilTest extends AppTest {

    @Test
    public void answerOfAnotherShapeIsAnErrorAndEndsTheLoading() throws Exception {
        // A LoginActivity is set up before the call, and the last assertion expects a latest
        // dialog to exist and to end up hidden.
        Robolectric.buildActivity(LoginActivity.class).setup();
        AtomicReference<Exception> error = new AtomicReference<>();
        // the open areas are a list, the login answer's data an object
        AndroidAppliation.getInstance().post.go(RxUrl.URL + "Common/getOpenArea", "", new CallBack<Login_model>() {
            @Override
            public void onError(Exception e) {
                error.set(e);
            }
        }, true);
        waitFor(() -> error.get() != null);
        // Decoding a list into Login_model surfaces as Gson's JsonParseException passed to
        // onError.
        assertTrue(error.get() instanceof JsonParseException);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sdCardSizeIsItsFreeBlocksTimesTheBlockSize() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadow statistics are registered for exactly the path FileUtil reports, so its size
        // query reads these block counts.
        ShadowStatFs.registerStats(FileUtil.getSDCardPath(), 1000, 300, 104);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, FileUtil.getSDCardAllSize());
    }

    @Test
    public void copyKeepsAnExistingFileUnlessToldToRewriteIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File from = new File(dir, "from.txt");
        File to = new File(dir, "to.txt");
        Files.write(from.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        Files.write(to.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // With the overwrite flag false, an existing target keeps its content; with true, the
        // content is replaced.
        FileUtil.copyfile(from, to, false);
        assertEquals("old", FileUtil.readString(to.getPath()));
        FileUtil.copyfile(from, to, true);
        assertEquals("new", FileUtil.readString(to.getPath()));
    }

    @Test
    public void interruptedPermissionRequestIsRefused() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Matching request codes with empty permission and result arrays, the shape Android gives
        // for an interrupted request, must go to grantFailed.
        PermissionUtil.onRequestPermissionsResult(screen, 7, 7, new String[0], new int[0],
                new PermissionUtil.PermissionGrantResutListener() {
                    @Override
                    public void grantSuccess(int[] grantResults, int requestCode) {
                        outcome.set("granted");
                    }

                    @Override
                    public void grantFailed(int[] grantResults, int requestCode) {
                        outcome.set("refused");
                    }
                });
        assertEquals("refused", outcome.get());
    }

    @Test
    public void screenWithoutNavigationBarHasNone() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The default Robolectric window is expected to report no navigation bar.
        assertFalse(NavigationBarUtils.checkDeviceHasNavigationBar(windows));
    }
}
