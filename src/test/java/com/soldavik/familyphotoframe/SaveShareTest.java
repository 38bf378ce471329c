/*
 * Follows a finished picture from the editor to storage and back. Done in the editor writes a JPEG
 * into a PhotoFrame folder on external storage, keeps the file and the bitmap in Constant's static
 * saved_file and edited fields, and starts Share. Share reads those same fields to show, send or
 * delete the picture. My Creation is tested on its own with files the test writes into that
 * folder. Because the fields are static, each Share run relies on the save made just before it in
 * the same test.
 */
package com.soldavik.familyphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Save the edited picture, share or delete it, and find it again in My Creation. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /**
     * Home is rebuilt before each test; every later screen is built from an intent that Home or
     * the screen before it started.
     */
    Activity home;

    @Before
    public void openHome() {
        // Runs AsyncTask work inline on the calling thread, so anything the screens start in the
        // background is done before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Home.class).setup().get();
    }

    /** Opens the two-photo editor from Home and presses Done; returns the editor. */
    private Activity saveFromEditor() {
        Gestures.click(home.getWindow().getDecorView(), "Multiple");
        // Multiple opens the editor with no photos picked; settle advances the clock two seconds
        // so the editor's delayed posts run before Done is pressed.
        Activity edit = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Edit.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Gestures.settle();
        Gestures.click(edit.getWindow().getDecorView(), "Done");
        return edit;
    }

    /** Done writes relimage as a JPEG under PhotoFrame, keeps it in Constant.edited and opens Share. */
    @Test
    public void doneSavesThePicture() {
        Activity edit = saveFromEditor();
        View picture = edit.findViewById(R.id.relimage);
        File saved = COM_SOLDAVIK_FLOWERCLOCK_Constant.saved_file;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoFrame"), saved.getParentFile());
        // Only the saved file's bounds are decoded, with inJustDecodeBounds; they must equal
        // relimage's laid-out size, so the file is a one-to-one capture of that view.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(picture.getWidth(), size.outWidth);
        assertEquals(picture.getHeight(), size.outHeight);
        // The bitmap kept in Constant.edited has the same width, and Share later shows that
        // bitmap.
        assertEquals(picture.getWidth(), COM_SOLDAVIK_FLOWERCLOCK_Constant.edited.getWidth());
        assertEquals(COM_SOLDAVIK_FLOWERCLOCK_Share.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /** Share shows the picture, sends its file through a chooser, and Delete removes it and brings Home back. */
    @Test
    public void shareSendsAndDeletesThePicture() {
        Activity edit = saveFromEditor();
        Activity share = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Share.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // Share must show the very bitmap object in Constant.edited, not a new one decoded from
        // disk.
        assertSame(COM_SOLDAVIK_FLOWERCLOCK_Constant.edited, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivsave)).getDrawable()).getBitmap());

        share.findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The SEND intent sits inside the chooser's EXTRA_INTENT; it must be typed image/jpeg and
        // stream a file Uri of saved_file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(COM_SOLDAVIK_FLOWERCLOCK_Constant.saved_file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // ivdone must delete saved_file, finish Share and start Home again.
        share.findViewById(R.id.ivdone).performClick();
        assertFalse(COM_SOLDAVIK_FLOWERCLOCK_Constant.saved_file.exists());
        assertTrue(share.isFinishing());
        assertEquals(COM_SOLDAVIK_FLOWERCLOCK_Home.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    /** My Creation lists the saved pictures, a tap opens Share on one, and after its delete the list is shorter. */
    @Test
    public void myCreationListsOpensAndForgetsPictures() throws Exception {
        // Two JPEGs of different shapes are written straight into the folder; the second is 80
        // wide, so the Share screen opened from it can be recognised by width.
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoFrame");
        Gestures.jpeg(new File(folder, "PF-1.jpg"), 60, 80);
        File second = Gestures.jpeg(new File(folder, "PF-2.jpg"), 80, 60);
        Gestures.click(home.getWindow().getDecorView(), "My Creation");
        ActivityController<COM_SOLDAVIK_FLOWERCLOCK_MyCreation> controller =
                Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_MyCreation.class, shadowOf(home).getNextStartedActivity()).setup();
        ViewGroup list = (ViewGroup) controller.get().findViewById(R.id.recyclerview);
        // Exactly two rows means My Creation lists just these two files, since the folder holds
        // nothing else in this test.
        assertEquals(2, list.getChildCount());

        // Tapping the second row opens Share on a bitmap 80 wide, so that row stands for PF-2.jpg,
        // the file deleted next.
        Gestures.tap(list.getChildAt(1), 20, 20);
        Activity share = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Share.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        assertEquals(80, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivsave)).getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.ivdone).performClick();
        assertFalse(second.exists());
        assertTrue(share.isFinishing());

        // Pausing and resuming My Creation must rebuild its list in the same list view, which then
        // shows one row after the delete.
        controller.pause().resume();
        assertEquals(1, list.getChildCount());
    }
}
