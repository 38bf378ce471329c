package com.soldavik.familyphotoframe.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Decodes image files sampled down to fit within 612 x 816, their aspect kept.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_Compressor {

    static final int MAX_WIDTH = 612;
    static final int MAX_HEIGHT = 816;

    public COM_SOLDAVIK_FLOWERCLOCK_Compressor(Context context) {
    }

    /**
     * @throws IOException when the file is not an image
     */
    public Bitmap compressToBitmap(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // With inJustDecodeBounds set, a file that can't be decoded leaves the sizes at zero or
        // below.
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("Not an image: " + file);

        // This never scales up. For a 3000 x 4000 image the scale is min(0.204, 0.204) and the
        // target is 612 x 816.
        float scale = Math.min(1f, Math.min(MAX_WIDTH / (float) options.outWidth, MAX_HEIGHT / (float) options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        // For that image the sample size is 4, which decodes 750 x 1000; 8 would give only 375
        // wide. The scaled copy below then reaches the exact size.
        options.inSampleSize = 1;
        // the largest power of two that still leaves at least the wanted size
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap sampled = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (sampled == null) throw new IOException("Not an image: " + file);
        return Bitmap.createScaledBitmap(sampled, width, height, true);
    }
}
