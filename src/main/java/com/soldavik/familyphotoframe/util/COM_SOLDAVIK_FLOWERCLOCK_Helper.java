package com.soldavik.familyphotoframe.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.soldavik.familyphotoframe.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static helpers shared by the screens: asset images, messages, the store page, image turning,
 * cropping and rendering.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_Helper {

    /**
     * The package name is appended to make this app's page.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Every image in the given assets folder, in name order.
     */
    public static ArrayList<Bitmap> getAssetFolderImage(Context context, String folder) {
        ArrayList<Bitmap> images = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(folder);
            // list gives no set order; sorting gives name order.
            Arrays.sort(names);
            for (String name : names) {
                // An IOException from any asset ends the whole loop; images read before it are
                // still returned.
                try (InputStream in = context.getAssets().open(folder + "/" + name)) {
                    Bitmap image = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for files that aren't images, and those are skipped.
                    if (image != null) images.add(image);
                }
            }
        } catch (IOException e) {
            showLog(e.toString());
        }
        return images;
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String message) {
        // Logs only in debug builds.
        if (BuildConfig.DEBUG) Log.d("FamilyPhotoFrame", message);
    }

    /**
     * Opens the store page of this app's package.
     */
    public static void rate(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.getPackageName())));
    }

    /**
     * Sends a text with the link to this app's store page through a chooser.
     */
    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Try this photo frame app: " + STORE_PAGE + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Returns the bitmap turned upright by the EXIF orientation of the image at the Uri, or the
     * same bitmap when it is upright already.
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri uri) throws IOException {
        int orientation;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        Matrix matrix = new Matrix();
        // Only the three rotations are turned; mirrored and unknown orientations return the bitmap
        // as is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                return img;
        }
        // A 90 or 270 turn swaps the sides, so 4000 x 3000 becomes 3000 x 4000. Filtering smooths
        // the turned pixels.
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * The smallest part of the bitmap that holds all its non-transparent pixels, or null when
     * every pixel is transparent.
     */
    public static Bitmap CropBitmapTransparency(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        // One int per pixel, so a 1000 x 1000 bitmap needs 4 MB here.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each bound starts past the opposite end, so the first opaque pixel sets all four. If
        // maxX is still -1, no pixel was found.
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Alpha is the top byte. The unsigned shift keeps it in 0 to 255, and any alpha
                // above 0 counts.
                if (pixels[y * width + x] >>> 24 != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) return null;
        // The bounds are inclusive: pixels from x 10 to 19 give a width of 10.
        return Bitmap.createBitmap(source, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    /**
     * The text drawn in the typeface (the default one when null) and colour on a transparent
     * bitmap just large enough for it.
     */
    public static Bitmap getTextBitmap(String text, Typeface typeface, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        paint.setColor(color);
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // Spans from ascent (negative) to descent. Drawing at baseline -ascent puts the top of the
        // tallest glyphs at row 0.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        // At least 1 x 1, since createBitmap rejects a zero size; empty text gives a blank bitmap
        // 1 pixel wide.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * The view drawn into a bitmap of its own size.
     */
    public static Bitmap getBitmap(View view) {
        // The view must be laid out with a non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
