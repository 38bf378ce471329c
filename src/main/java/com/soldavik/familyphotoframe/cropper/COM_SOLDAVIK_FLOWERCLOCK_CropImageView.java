package com.soldavik.familyphotoframe.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image fitted in the view under a crop rectangle, which is kept in the image's own pixels and
 * starts over the whole image. A drag inside the rectangle moves it and a drag at a corner
 * resizes it, always within the image.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_CropImageView extends View {

    /**
     * Corners are 0 to 3, so MOVE and NONE can't clash with them.
     */
    private static final int MOVE = 4, NONE = -1;
    private final Paint border = new Paint();
    /**
     * Kept in image pixels, so getCroppedImage uses it as is and it stays valid when the view's
     * size changes.
     */
    private final RectF crop = new RectF();
    private final float handle;
    private Bitmap image;
    /** The corner being dragged (0 top left, 1 top right, 2 bottom left, 3 bottom right), MOVE or NONE. */
    private int grip = NONE;
    private float lastX, lastY;

    public COM_SOLDAVIK_FLOWERCLOCK_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // How near a corner a touch must land: 24 dp, in screen pixels.
        handle = 24 * getResources().getDisplayMetrics().density;
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** The part of the image under the rectangle, at the image's own resolution. */
    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(image, Math.round(crop.left), Math.round(crop.top),
                Math.round(crop.width()), Math.round(crop.height()));
    }

    /**
     * Fits the whole image with its aspect kept. A 1000 x 2000 image in a 500 x 800 view gets
     * min(0.5, 0.4) = 0.4, is drawn 400 x 800, and sits 50 px in from each side.
     */
    private float scale() {
        return Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) return;
        float scale = scale();
        canvas.translate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(image, 0, 0, null);
        // Divided by the canvas scale so the border stays 3 screen pixels wide.
        border.setStrokeWidth(3 / scale);
        canvas.drawRect(crop, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) return false;
        float scale = scale();
        // Undoes onDraw's centring and scaling, turning screen pixels into image pixels.
        float x = (event.getX() - (getWidth() - image.getWidth() * scale) / 2) / scale;
        float y = (event.getY() - (getHeight() - image.getHeight() * scale) / 2) / scale;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            grip = crop.contains(x, y) ? MOVE : NONE;
            // Corners are tested after the inside test, so a corner in reach wins over moving. On
            // a small rectangle the later corner wins.
            for (int corner = 0; corner < 4; corner++) {
                float cx = corner % 2 == 0 ? crop.left : crop.right, cy = corner < 2 ? crop.top : crop.bottom;
                if (Math.hypot(x - cx, y - cy) * scale <= handle) grip = corner;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && grip == MOVE) {
            crop.offset(clamp(x - lastX, -crop.left, image.getWidth() - crop.right),
                    clamp(y - lastY, -crop.top, image.getHeight() - crop.bottom));
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && grip != NONE) {
            // the rectangle keeps at least an eighth of the image each way
            float minWidth = image.getWidth() / 8f, minHeight = image.getHeight() / 8f;
            if (grip % 2 == 0) crop.left = clamp(x, 0, crop.right - minWidth);
            else crop.right = clamp(x, crop.left + minWidth, image.getWidth());
            if (grip < 2) crop.top = clamp(y, 0, crop.bottom - minHeight);
            else crop.bottom = clamp(y, crop.top + minHeight, image.getHeight());
        }
        // Recorded on every event, the down included, so the first move's step starts at the
        // touch-down point.
        lastX = x;
        lastY = y;
        invalidate();
        // Returns false on a down away from the rectangle and its corners, so the rest of that
        // gesture goes elsewhere.
        return grip != NONE;
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
