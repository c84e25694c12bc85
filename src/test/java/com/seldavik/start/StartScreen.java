/*
 * Opens the app as a fresh install against the seeded backend and checks that it shows data. The
 * launcher activity is resolved from the package manager's launch intent and taken through the
 * full Robolectric lifecycle. The test then waits up to 15 s for the site list to fill and prints
 * every visible text. Only when start.png is set does it also render the window into a PNG.
 */
package com.seldavik.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.seldavik.admin.xjg.R;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a surefire test (run by StartMain): the stand-in backend with its seed state, the app as a new install
 * (no preferences), the manifest's launcher activity, its texts and a screenshot (-Dstart.png, NATIVE graphics).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // The first backend() call also starts the backend, so it is up and holds the seed data
        // before the launcher sends its first request.
        StubApp.backend().reset();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name, so the test follows whatever the manifest declares;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launcher activity: " + launcher.getName());
        // setup() runs create, start, postCreate, resume and visible, so the views exist and are
        // attached before findViewById.
        Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView sites = a.findViewById(R.id.station_list);
        // idleUntil keeps idling the main looper, which is where Volley delivers replies to the
        // adapter; after 15 s without rows the run fails.
        assertTrue("the site list did not load", Ui.idleUntil(() -> sites.getCount() > 0, 15000));
        View root = a.getWindow().getDecorView();
        for (String t : Ui.visibleTexts(root)) {
            System.out.println("screen: " + t);
        }
        String png = System.getProperty("start.png");
        // With no property set, the test ends here and passes on the texts alone.
        if (png == null) {
            System.out.println("screenshot skipped: NATIVE graphics needs the native library of nativeruntime-dist-compat,"
                    + " which the pinned 1.0.19 lacks for " + System.getProperty("os.name") + " "
                    + System.getProperty("os.arch") + " (ran in LEGACY graphics)");
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view onto the bitmap's canvas renders the whole window at its laid-out
        // size.
        root.draw(new Canvas(bmp));
        File f = new File(png);
        // mkdirs lets the PNG go to a folder that does not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 is ignored by the compressor.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + f.getAbsolutePath());
    }
}
