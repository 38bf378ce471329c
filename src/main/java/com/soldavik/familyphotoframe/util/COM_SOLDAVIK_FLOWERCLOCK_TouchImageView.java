package com.soldavik.familyphotoframe.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that one finger drags within its parent and two fingers pinch to scale. A tap
 * still goes to its OnClickListener and a long press to its OnLongClickListener.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_TouchImageView extends ImageView {

    private final GestureDetector gestureDetector;
    /**
     * Where the drag began, in parent pixels, and the translation at that moment; also the span
     * and scale when the second finger came down.
     */
    private float downX, downY, startX, startY, startSpan, startScale;

    public COM_SOLDAVIK_FLOWERCLOCK_TouchImageView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        // the callers count double taps themselves
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the parent's frame, so that a finger that stays put stays put while the view moves.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(getMatrix());
        // The detector gets the parent-frame copy too, so a steady tap isn't read as movement
        // while the view slides.
        gestureDetector.onTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            startSpan = span(e);
            startScale = getScaleX();
        } else if (action == MotionEvent.ACTION_MOVE && e.getPointerCount() > 1) {
            // The span is zero when both fingers came down at one point, so scaling waits rather
            // than divide by it.
            if (startSpan > 0) {
                // Fingers 100 px apart at the start and 150 now, from scale 1, give 1.5. Y follows
                // X to keep the aspect.
                setScaleX(startScale * span(e) / startSpan);
                setScaleY(getScaleX());
                // Clamps again at the same place, since a grown view may now stick out of its
                // parent.
                moveTo(getTranslationX(), getTranslationY());
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            moveTo(startX + e.getX() - downX, startY + e.getY() - downY);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // a drag goes on from the finger that stays
            int finger = action == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == 0 ? 1 : 0;
            downX = e.getX(finger);
            downY = e.getY(finger);
            startX = getTranslationX();
            startY = getTranslationY();
        }
        e.recycle();
        return true;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        // getLeft plus half the width is the view's untranslated centre. This holds while the
        // pivot is at the view's centre, the default.
        setTranslationX(clamp(x, getLeft() + getWidth() / 2f, getWidth() * getScaleX() / 2f, parent.getWidth()));
        setTranslationY(clamp(y, getTop() + getHeight() / 2f, getHeight() * getScaleY() / 2f, parent.getHeight()));
    }

    /**
     * The translation nearest to t that keeps the scaled view inside its parent along one axis,
     * or, for a view larger than the parent, keeps the parent covered.
     */
    private static float clamp(float t, float centre, float half, float size) {
        // For a parent 1000 wide and a view at left 0, 200 wide: at scale 1 the translation stays
        // within 0 to 800; at scale 6 (1200 wide) it stays within 300 to 500, keeping the parent
        // covered.
        float low = half - centre, high = size - half - centre;
        return Math.max(Math.min(low, high), Math.min(Math.max(low, high), t));
    }
}
