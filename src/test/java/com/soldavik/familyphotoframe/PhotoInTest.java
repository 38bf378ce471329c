/*
 * Drives photos into the app from end to end. Home starts a picker or camera intent, and the test
 * answers it with a JPEG it wrote itself. Gestures.crop runs the crop screen and passes its result
 * back, and the outcome is read from Constant.clicked and the next started activity. AsyncTask
 * work runs inline, so decoding and compression finish before each assertion. Separate tests cover
 * the crop screen's error and cancel results and the EXIF rotation helper.
 */
package com.soldavik.familyphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.soldavik.familyphotoframe.cropper.COM_SOLDAVIK_FLOWERCLOCK_CropImage;
import com.soldavik.familyphotoframe.cropper.COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;

/** A photo comes in through the picker or the camera, the crop screen and the compressor. */
@RunWith(RobolectricTestRunner.class)
public class PhotoInTest {
    /**
     * The controller is kept so the camera test can recreate Home in the middle of the flow.
     */
    ActivityController<COM_SOLDAVIK_FLOWERCLOCK_Home> controller;
    COM_SOLDAVIK_FLOWERCLOCK_Home home;
    ShadowActivity shadow;

    @Before
    public void openHome() {
        // Replaces the AsyncTask executor with Runnable::run, so background work runs
        // synchronously inside the call that starts it; otherwise the results would not exist yet
        // when they are asserted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Home.class).setup();
        home = controller.get();
        shadow = shadowOf(home);
    }

    /** Single, a picked image, its top left quarter cropped; the editor opens with it under the first frame. */
    @Test
    public void pickedPhotoIsCroppedAndOpensTheEditor() throws Exception {
        // A 400 x 300 image; because its size is passed to crop, the rectangle's bottom right
        // corner is dragged from the image's corner to its middle, leaving the top left quarter,
        // 400/2 x 300/2 = 200 x 150.
        File picked = Gestures.jpeg(new File(home.getFilesDir(), "picked.jpg"), 400, 300);
        Gestures.click(home.getWindow().getDecorView(), "Single");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Gestures.crop(shadow, 400, 300);

        Bitmap photo = COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked;
        assertEquals(200, photo.getWidth());
        assertEquals(150, photo.getHeight());
        // The editor is built from the intent Home started. settle advances the clock two seconds
        // so its delayed posts run, after which ivimage must hold the very bitmap object in
        // Constant.clicked and ivframe must hold the first single frame.
        COM_SOLDAVIK_FLOWERCLOCK_Edit edit = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Edit.class, shadow.getNextStartedActivity()).setup().get();
        Gestures.settle();
        assertSame(photo, ((BitmapDrawable) edit.ivimage.getDrawable()).getBitmap());
        assertSame(COM_SOLDAVIK_FLOWERCLOCK_Constant.frames.get(0), ((BitmapDrawable) edit.ivframe.getDrawable()).getBitmap());
    }

    /**
     * The camera writes its photo into Home's file; it is cropped whole and compressed to fit 612 x 816, also
     * when the system recreated Home while the camera was in front.
     */
    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        // Registers MediaScanner as the provider for MediaStore's authority before Camera is
        // clicked, so framework calls made for the camera's output file reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Gestures.click(home.getWindow().getDecorView(), "Camera");
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera runs; the test writes a 1224 x 1632 JPEG at the path of EXTRA_OUTPUT, which
        // has to be a file Uri for getPath to name that file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Gestures.jpeg(new File(output.getPath()), 1224, 1632);
        // recreate destroys and rebuilds Home, as the system may do while the camera is in front;
        // the result is delivered to the new instance, which must still know where the photo was
        // written.
        shadow = shadowOf(controller.recreate().get());
        // The result carries no data intent, so Home has to read the photo from its own output
        // file.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        // No image size is passed, so the crop rectangle stays whole; the 1224 x 1632 photo then
        // comes out at 612 x 816, exactly half on each side.
        Gestures.crop(shadow);

        assertEquals(612, COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked.getWidth());
        assertEquals(816, COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked.getHeight());
        assertEquals(COM_SOLDAVIK_FLOWERCLOCK_Edit.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The device's media provider, which the framework asks to index the file that a camera
     * intent names (for apps that target API 29 or lower); here it hands back the file's own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any method name the same way: a Bundle whose EXTRA_STREAM is a file Uri of
            // the path argument.
            Bundle indexed = new Bundle();
            indexed.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return indexed;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations return null or zero, so nothing is ever stored or found
            // through this provider.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The crop screen gives 204 with the error for a file that is no image, and RESULT_CANCELED on Cancel and Back. */
    @Test
    public void cropScreenErrorAndCancel() throws Exception {
        // A text file named as the crop source cannot be decoded as an image.
        File text = new File(home.getFilesDir(), "note.txt");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not an image");
        }
        Intent request = new Intent().setData(Uri.fromFile(text));
        COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity cropper = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity.class, request).setup().get();
        // The result code 204 is already set during setup, and getActivityResult must find an
        // error in the result intent.
        assertEquals(204, shadowOf(cropper).getResultCode());
        assertNotNull(COM_SOLDAVIK_FLOWERCLOCK_CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getError());

        // The same request is reused with a small valid JPEG, so the cancel paths run with a
        // loaded image instead of the error path.
        request.setData(Uri.fromFile(Gestures.jpeg(new File(home.getFilesDir(), "picked.jpg"), 40, 30)));
        cropper = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity.class, request).setup().get();
        Gestures.click(cropper.getWindow().getDecorView(), "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        // After Cancel, getActivityResult yields null, so a caller receives no crop data at all.
        assertNull(COM_SOLDAVIK_FLOWERCLOCK_CropImage.getActivityResult(shadowOf(cropper).getResultIntent()));
        // A fresh crop screen is built for Back because the first one was already cancelled;
        // onBackPressed must also leave RESULT_CANCELED.
        cropper = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity.class, request).setup().get();
        cropper.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
    }

    /** A photo whose EXIF says it was taken turned by 90 degrees comes out upright. */
    @Test
    public void rotateImageIfRequiredTurnsByExif() throws Exception {
        // A 40 x 20 JPEG gets an EXIF orientation of ROTATE_90 saved back into the file, while its
        // pixel data stays 40 pixels wide.
        File photo = Gestures.jpeg(new File(home.getFilesDir(), "turned.jpg"), 40, 20);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // rotateImageIfRequired reads the orientation through the Uri and turns the decoded
        // bitmap, so width and height swap to 20 x 40.
        Bitmap upright = COM_SOLDAVIK_FLOWERCLOCK_Helper.rotateImageIfRequired(home, BitmapFactory.decodeFile(photo.getPath()), Uri.fromFile(photo));
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
