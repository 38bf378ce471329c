/*
 * Loads the picture named by the intent's data Uri through the content resolver, turns it upright
 * by its EXIF orientation, and hands it to the crop view. The crop button then writes the view's
 * selection to a temporary JPEG and returns that file's Uri. Each button ends the screen with a
 * result set beforehand. Errors from loading or saving go through fail, so the caller sees code
 * 204 with the exception under EXTRA_ERROR, which CropImage.getActivityResult reads back.
 */
package com.soldavik.familyphotoframe.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.soldavik.familyphotoframe.R;
import com.soldavik.familyphotoframe.calligraphy.COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crop screen: the image at the intent's Uri, upright, under a crop rectangle. Crop returns
 * RESULT_OK with the cropped part as a JPEG file in the cache folder; Back and Cancel return
 * RESULT_CANCELED; an image that can't be read returns 204 with the error.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity extends Activity {
    COM_SOLDAVIK_FLOWERCLOCK_CropImageView cropView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Gives this screen's text views the app font.
        super.attachBaseContext(COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_soldavik_flowerclock_activity_crop);
        cropView = (COM_SOLDAVIK_FLOWERCLOCK_CropImageView) findViewById(R.id.cropview);

        Uri uri = getIntent().getData();
        try {
            Bitmap image;
            // decodeStream returns null rather than throwing for data it can't read, hence the
            // check that follows.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null) throw new IOException("Can't read the image at " + uri);
            // The EXIF read opens the Uri a second time, because the first stream has already been
            // used and closed.
            cropView.setImageBitmap(COM_SOLDAVIK_FLOWERCLOCK_Helper.rotateImageIfRequired(this, image, uri));
        } catch (Exception e) {
            fail(e);
        }
    }

    public void crop(View v) {
        try {
            // Gets a fresh name in the cache folder each time, so an earlier crop is never
            // overwritten.
            File file = File.createTempFile("crop", ".jpg", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 95 out of 100; the try block closes the stream before the result is set.
                cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // Uri.fromFile gives a file: Uri pointing at the JPEG just written.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (IOException e) {
            fail(e);
        }
    }

    public void cancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void fail(Exception e) {
        // The result has to be set before finish, because it can't be changed once the activity is
        // finishing.
        setResult(COM_SOLDAVIK_FLOWERCLOCK_CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(COM_SOLDAVIK_FLOWERCLOCK_CropImage.EXTRA_ERROR, e));
        finish();
    }
}
