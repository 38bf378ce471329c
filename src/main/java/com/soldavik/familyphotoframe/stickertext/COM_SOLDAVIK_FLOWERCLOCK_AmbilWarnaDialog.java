/*
 * Builds a dialog in code: a swatch above three seek bars that edit a shared HSV array, starting
 * from the colour passed in. Each change on a bar writes its component into hsv and repaints the
 * swatch from the array. OK reports the colour the array makes to the listener, and Cancel reports
 * only the dialog. Nothing appears until show is called, and setTitle and getDialog act on the one
 * AlertDialog built in the constructor.
 */
package com.soldavik.familyphotoframe.stickertext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour-picker dialog: bars for the hue, saturation and value of the colour, starting on the
 * given one, a swatch that shows the colour they make, and OK and Cancel.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onOk(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog, int color);

        void onCancel(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog);
    }

    private final AlertDialog dialog;
    /**
     * Hue in degrees from 0 to 360, saturation and value from 0 to 1, the form that
     * Color.colorToHSV and HSVToColor use.
     */
    private final float[] hsv = new float[3];
    /**
     * A plain view whose background shows the current colour; the bars' listeners repaint it.
     */
    private final View swatch;

    public COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        // The array is filled before the swatch and bars are made, since they read it for their
        // starting state.
        Color.colorToHSV(color, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding and the swatch height of 120 are raw pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        swatch = new View(context);
        swatch.setBackgroundColor(getColor());
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        addBar(layout, "Hue", 0, 360);
        addBar(layout, "Saturation", 1, 100);
        addBar(layout, "Value", 2, 100);

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The colour is read at the moment OK is pressed, so the final bar
                        // positions count.
                        listener.onOk(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog.this, getColor());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    /**
     * A bar for one HSV component: the hue in degrees, saturation and value in hundredths.
     */
    private void addBar(LinearLayout layout, String label, final int component, final int max) {
        TextView title = new TextView(layout.getContext());
        title.setText(label);
        layout.addView(title);
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(max);
        // A saturation of 0.5 on a max of 100 gives progress 50; hue is already in degrees, so
        // 210.4 gives 210. The listener is attached after this call, so setting the start doesn't
        // write a rounded value back into hsv.
        bar.setProgress(Math.round(component == 0 ? hsv[0] : hsv[component] * max));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The reverse of the mapping above: progress 50 on the saturation bar gives 0.5.
                // Once its bar has moved, the hue holds whole degrees only.
                hsv[component] = component == 0 ? progress : progress / (float) max;
                swatch.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
    }

    private int getColor() {
        // HSVToColor returns a fully opaque colour, so any alpha in the colour passed in is
        // dropped.
        return Color.HSVToColor(hsv);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void show() {
        dialog.show();
    }

    /**
     * For callers that need the AlertDialog itself rather than this wrapper.
     */
    public AlertDialog getDialog() {
        return dialog;
    }
}
