package com.soldavik.familyphotoframe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldavik.familyphotoframe.cropper.COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** What a user's finger and a camera do, for the tests. */
final class Gestures {

    /** Runs what the screens post, delayed ones too. */
    static void settle() {
        // Advances the clock two seconds and runs everything that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs what the screens post for now; the clock stands still. */
    static void idle() {
        // Runs only tasks due now; postDelayed work and time based gesture timeouts do not fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at the first point of the view, moved through the others and lifted at the last. */
    static void drag(View view, float... xy) {
        int[] at = new int[2];
        // Points are relative to the view, but the events go to the root in window coordinates.
        // Views over the target, such as the drawing view, get the first say, as with a real
        // finger.
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Coordinates come in x, y pairs, at least one pair. One more step than there are pairs
        // sends ACTION_UP, repeating the last point. For six values that gives DOWN, MOVE, MOVE
        // and UP, with times 0, 20, 40 and 60 ms after the down time.
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int point = Math.min(i, xy.length - 2);
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, at[0] + xy[point], at[1] + xy[point + 1], 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Handlers posted on the lift run before the caller goes on.
        idle();
    }

    static void tap(View view, float x, float y) {
        // A single point gives DOWN and UP at the same spot, 20 ms apart.
        drag(view, x, y);
    }

    /** Clicks the control that shows the text (or holds the label that does). */
    static void click(View root, String text) {
        // find returns null when no TextView shows the text, and the loop below then throws
        // NullPointerException.
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // contentEquals also matches styled text. The match is exact and case sensitive, and a
        // depth first search returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A JPEG of the given size, as a camera or the gallery holds it. */
    static File jpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(30, 120, 200));
        // Creates the folder when it is not there yet, as with PhotoFrame under external storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Hands an activity's crop request to the crop screen, crops and hands the result back. For a
     * width and height, the rectangle's bottom right corner is first dragged to the image's middle.
     */
    static void crop(ShadowActivity shadow, int... imageSize) {
        Intent request = shadow.getNextStartedActivity();
        COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity cropper = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity.class, request).setup().get();
        if (imageSize.length == 2) {
            View view = cropper.findViewById(R.id.cropview);
            // The image is shown scaled to fit and centred, so its bottom right corner is at these
            // coordinates. For a 400 x 300 image in an 800 x 800 view: scale 2, right 800, bottom
            // 700.
            float scale = Math.min(view.getWidth() / (float) imageSize[0], view.getHeight() / (float) imageSize[1]);
            float right = (view.getWidth() + imageSize[0] * scale) / 2, bottom = (view.getHeight() + imageSize[1] * scale) / 2;
            // Starts 2 px inside the corner so the touch hits the rectangle's handle. Dragging it
            // to the middle keeps the top left quarter, as PhotoInTest expects: 200 x 150 from 400
            // x 300.
            Gestures.drag(view, right - 2, bottom - 2, view.getWidth() / 2f, view.getHeight() / 2f);
        }
        Gestures.click(cropper.getWindow().getDecorView(), "Crop");
        // The crop screen's result code and intent go back to the requesting activity, as the
        // system would deliver them.
        shadow.receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
