/*
 * Keeps every stroke as a path with its own paint, in the order drawn, and redraws them all on
 * each invalidate, so later strokes cover earlier ones. A touch down starts a path whose paint
 * takes the brush colour and width at that moment, so setBrushColor and setWidth affect only
 * strokes begun afterwards. resetPaths is the only way strokes are removed.
 */
package com.soldavik.familyphotoframe.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldavik.familyphotoframe.COM_SOLDAVIK_FLOWERCLOCK_Edit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The editor's drawing layer. While Edit.draw is on, a finger draws lines, each in the colour and
 * width that it was drawn with; while it is off the view takes no touch, so the views below get it.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_DrawView extends View {

    /**
     * A LinkedHashMap keeps insertion order, which is the order onDraw paints the strokes in.
     */
    private final Map<Path, Paint> strokes = new LinkedHashMap<>();
    private Path current;
    private int brushColor;
    /**
     * Used as the stroke width in pixels; zero, the default, gives a hairline.
     */
    private int brushWidth;

    public COM_SOLDAVIK_FLOWERCLOCK_DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushColor(int color) {
        brushColor = color;
    }

    public void setWidth(int width) {
        brushWidth = width;
    }

    public void resetPaths() {
        strokes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Map.Entry<Path, Paint> stroke : strokes.entrySet()) canvas.drawPath(stroke.getKey(), stroke.getValue());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass to the views beneath while drawing is off; the
        // static flag is checked on every event.
        if (!COM_SOLDAVIK_FLOWERCLOCK_Edit.draw) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(brushColor);
            paint.setStrokeWidth(brushWidth);
            current = new Path();
            current.moveTo(event.getX(), event.getY());
            strokes.put(current, paint);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Relies on current having been set by the down event that began this gesture.
            current.lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Claims every event while drawing so the whole gesture stays with this view.
        return true;
    }
}
