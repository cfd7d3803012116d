/*
 * Opens the activity the manifest marks as launcher and checks that it shows the login form's
 * controls. It then draws the window into a bitmap and writes it as a PNG named after the activity
 * class.
 */
package com.velvatia.errands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app at the launcher activity of its manifest and saves a screenshot of it in target/screenshots. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensOnLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvatia.errands");
        // The class name comes from the manifest's launch intent; asSubclass fails the test if
        // that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("登录", ((TextView) login.findViewById(R.id.tv_login)).getText().toString());
        for (int id : new int[]{R.id.et_pwd_phone, R.id.et_pwd, R.id.tv_register, R.id.tv_forget_assword, R.id.tv_sms}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }

        View root = login.getWindow().getDecorView();
        // setup has already measured the decor view, so its size gives the screenshot's
        // dimensions; NATIVE graphics mode draws real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screenshots");
        // Creates the folder only when it is missing, and fails if it cannot.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, launcher.getSimpleName() + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
