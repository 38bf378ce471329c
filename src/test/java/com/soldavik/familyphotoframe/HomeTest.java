/*
 * Runs Home under Robolectric in two separate tests. The first starts it through the manifest's
 * launcher intent, checks that Constant's static image lists hold one entry per file in the
 * single, double and smily asset folders, and writes a screenshot. The second opens the More popup
 * and checks the intents that its two rows start. Popups and started intents are read through
 * Robolectric shadows, so no real store page, chooser or other app ever runs.
 */
package com.soldavik.familyphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The README's start: the launcher activity loads the assets' images; its screen goes to target/home.png. */
    @Test
    public void start() throws Exception {
        // The launcher is looked up from the package manager instead of naming Home, so the test
        // follows whichever activity the manifest marks as launcher; asSubclass fails at once if
        // that class is not an Activity.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        // Each list is compared by count with its asset folder's listing, so exactly one bitmap
        // per asset file is expected.
        assertEquals(app.getAssets().list("single").length, COM_SOLDAVIK_FLOWERCLOCK_Constant.frames.size());
        assertEquals(app.getAssets().list("double").length, COM_SOLDAVIK_FLOWERCLOCK_Constant.framed.size());
        assertEquals(app.getAssets().list("smily").length, COM_SOLDAVIK_FLOWERCLOCK_Constant.smily.size());
        // Entry 7 must be 400 pixels high, which also requires at least eight double-frame assets.
        assertEquals(400, COM_SOLDAVIK_FLOWERCLOCK_Constant.framed.get(7).getHeight());

        // Helper.getBitmap renders the decor view to a bitmap, and it is written as a PNG at the
        // relative path target/home.png; FileOutputStream throws if there is no target folder in
        // the working directory.
        Bitmap screen = COM_SOLDAVIK_FLOWERCLOCK_Helper.getBitmap(home.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** More lists both rows; "Rate us" opens the store page, "Share this app" sends its link. */
    @Test
    public void more() {
        Activity home = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Home.class).setup().get();
        // The expected page is built from the package name, so the same assertion holds for any
        // application id.
        String page = "https://play.google.com/store/apps/details?id=" + home.getPackageName();

        // Clicking More shows a PopupWindow; the shadow application remembers the latest one,
        // which is how the test reaches its list.
        Gestures.click(home.getWindow().getDecorView(), "More");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.spinlist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Share this app", list.getAdapter().getItem(1));
        // performItemClick with a null view at position 0 runs the list's item listener as a tap
        // on the first row would; the popup must then be closed and a VIEW intent for the store
        // page started.
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(page, rate.getDataString());

        Gestures.click(home.getWindow().getDecorView(), "More");
        // The list is looked up again from the latest popup instead of reusing the first
        // reference, because that popup was dismissed.
        list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinlist);
        list.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser, so the SEND intent is read from its EXTRA_INTENT; the
        // text only has to contain the page, so other words around the link are allowed.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page));
    }
}
