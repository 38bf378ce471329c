package com.soldavik.familyphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The editor that Home's Multiple button opens. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    COM_SOLDAVIK_FLOWERCLOCK_Edit edit;
    View root;

    @Before
    public void openEditor() {
        // AsyncTask work runs at once on the test thread, so the editor's loading is done when
        // setup returns; whatever it then posts to the main looper waits for settle or idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This flag is static, so building a new editor does not reset it; each test starts with
        // drawing off, and touches reach the photo slots under the drawing view.
        COM_SOLDAVIK_FLOWERCLOCK_Edit.draw = false;
        Activity home = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Home.class).setup().get();
        Gestures.click(home.getWindow().getDecorView(), "Multiple");
        // The editor gets the very intent that Home's Multiple button started, so it opens with
        // whatever Home put in it.
        edit = Robolectric.buildActivity(COM_SOLDAVIK_FLOWERCLOCK_Edit.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Advances the clock by two seconds so that delayed posts from the editor's start have run
        // before any assertion.
        Gestures.settle();
        root = edit.getWindow().getDecorView();
    }

    private ViewGroup group(int id) {
        return (ViewGroup) edit.findViewById(id);
    }

    /**
     * Works only for an ImageView that holds a BitmapDrawable; any other view or drawable throws
     * ClassCastException.
     */
    private static Bitmap bitmap(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private void addSticker() {
        Gestures.click(root, "Stickers");
        // The tap lands inside the first thumbnail, so the sticker added is Constant.smily.get(0).
        Gestures.tap(group(R.id.recyclerviewemoji).getChildAt(0), 10, 10);
    }

    /** Types the text in the text dialog and presses OK. */
    private void addText(String text) {
        Gestures.click(root, "Text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext1)).setText(text);
        dialog.findViewById(R.id.ivok).performClick();
        Gestures.idle();
    }

    /** Activates drawing and draws a line from (100, 100) to (400, 100). */
    private void drawLine() {
        Gestures.click(root, "Brush");
        Gestures.click(root, "Draw");
        // The drag passes through (250, 100), the pixel that the tests read to tell whether the
        // line is there.
        Gestures.drag(edit.findViewById(R.id.drawview), 100, 100, 250, 100, 400, 100);
    }

    /** A frame chosen in the list shows, only its thumbnail is highlighted, and stickers, text and drawing go. */
    @Test
    public void frameTapLoadsTheFrameAndClearsTheOverlays() {
        addSticker();
        addText("Hello");
        drawLine();
        Gestures.click(root, "Frames");
        // Child 3 must be on screen; the assertion below expects it to show
        // Constant.framed.get(3), so children must follow the list's order.
        Gestures.tap(group(R.id.recyclerview).getChildAt(3), 20, 20);

        assertSame(COM_SOLDAVIK_FLOWERCLOCK_Constant.framed.get(3), bitmap(edit.findViewById(R.id.ivframe)));
        ViewGroup list = group(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            Bitmap highlight = ((BitmapDrawable) list.getChildAt(i).getBackground()).getBitmap();
            // Reads each thumbnail background's top left pixel: 0xFFFFD600 on the chosen one,
            // 0xFFE0E0E0 on all others.
            assertEquals(i == 3 ? 0xFFFFD600 : 0xFFE0E0E0, highlight.getPixel(0, 0));
        }
        assertEquals(0, group(R.id.frameemoji).getChildCount());
        assertEquals(0, group(R.id.frametext).getChildCount());
        // 0 is a fully transparent pixel, so the line drawn earlier is gone.
        assertEquals(0, COM_SOLDAVIK_FLOWERCLOCK_Helper.getBitmap(edit.findViewById(R.id.drawview)).getPixel(250, 100));
        assertEquals(View.GONE, edit.findViewById(R.id.linearframe).getVisibility());
    }

    /** A tap adds the sticker, a drag moves it, and after a single tap a second within a second removes it. */
    @Test
    public void stickerIsAddedMovedAndRemoved() {
        addSticker();
        ViewGroup stickers = group(R.id.frameemoji);
        View sticker = stickers.getChildAt(0);
        assertSame(COM_SOLDAVIK_FLOWERCLOCK_Constant.smily.get(0), bitmap(sticker));

        // Moving the finger from (100, 100) to (130, 140) shifts the sticker by 30 and 40; the 0.5
        // allows for float rounding.
        Gestures.drag(sticker, 100, 100, 130, 140);
        assertEquals(30, sticker.getTranslationX(), 0.5);
        assertEquals(40, sticker.getTranslationY(), 0.5);
        // The clock stands still between taps, so this tap and the next fall within one second.
        // One tap must not remove the sticker; the second does.
        Gestures.tap(sticker, 50, 50);
        assertEquals(1, stickers.getChildCount());
        Gestures.tap(sticker, 50, 50);
        assertEquals(0, stickers.getChildCount());
    }

    /** OK adds the text as a picture; OK on an empty field adds nothing and asks for text. */
    @Test
    public void textIsAddedAndEmptyTextRefused() {
        addText("Hello");
        ViewGroup texts = group(R.id.frametext);
        assertEquals(1, texts.getChildCount());
        Bitmap picture = bitmap(texts.getChildAt(0));
        // The view is exactly as wide as the text's picture, so the picture is shown at one to
        // one.
        assertEquals(picture.getWidth(), texts.getChildAt(0).getWidth());

        // An empty field must be refused with a toast, and the one text already added must stay.
        addText("");
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertEquals(1, texts.getChildCount());
    }

    /** A touch reaches the photo slot below until drawing is activated; then a drag draws in the brush colour. */
    @Test
    public void drawingTakesTouchesOnlyWhenActive() {
        View slot = edit.findViewById(R.id.frameview1);
        // With drawing off, the drawing view lets this touch through to the slot, and the slot
        // starts the photo picker.
        Gestures.tap(slot, 100, 100);
        assertNotNull(shadowOf(edit).getNextStartedActivity());

        drawLine();
        Bitmap drawing = COM_SOLDAVIK_FLOWERCLOCK_Helper.getBitmap(edit.findViewById(R.id.drawview));
        assertEquals(edit.getResources().getColor(R.color.line), drawing.getPixel(250, 100));
        // The earlier picker intent was taken at the check above, so null means the drag started
        // nothing; the drawing view took the touches.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    /**
     * A touch on the top slot picks a photo that is cropped into it; a double tap removes it and the slot picks
     * again. A long press removes the bottom slot's photo from that slot, which then picks again too.
     */
    @Test
    public void photoSlotsTakeAPhotoAndGiveItBack() throws Exception {
        ViewGroup top = group(R.id.frameview1);
        Gestures.tap(top, 100, 100);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        File picked = Gestures.jpeg(new File(edit.getFilesDir(), "picked.jpg"), 300, 200);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // No size is given, so the crop keeps the whole picked image.
        Gestures.crop(shadowOf(edit));

        assertEquals(1, top.getChildCount());
        View photo = top.getChildAt(0);
        // The slot shows the same bitmap that the crop left in Constant.clicked.
        assertSame(COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked, bitmap(photo));
        // A slot that holds a photo must not open the picker again.
        Gestures.tap(top, 20, 20);
        assertNull(shadowOf(edit).getNextStartedActivity());

        // Two taps at the same standing clock time count as a double tap.
        Gestures.tap(photo, 20, 20);
        Gestures.tap(photo, 20, 20);
        assertEquals(0, top.getChildCount());
        Gestures.tap(top, 100, 100);
        assertNotNull(shadowOf(edit).getNextStartedActivity());

        ViewGroup bottom = group(R.id.frameview2);
        Gestures.tap(bottom, 100, 100);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Gestures.crop(shadowOf(edit));
        assertEquals(1, bottom.getChildCount());
        // Only a long press is used on the bottom slot; the double tap is only tested on the top.
        bottom.getChildAt(0).performLongClick();
        assertEquals(0, bottom.getChildCount());
        Gestures.tap(bottom, 100, 100);
        assertNotNull(shadowOf(edit).getNextStartedActivity());
    }

    /** The frame's transparency crop keeps exactly the box around its visible pixels. */
    @Test
    public void cropBitmapTransparencyBounds() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // A bitmap with no visible pixel gives null, not an empty bitmap.
        assertNull(COM_SOLDAVIK_FLOWERCLOCK_Helper.CropBitmapTransparency(bitmap));
        bitmap.setPixel(2, 5, Color.RED);
        bitmap.setPixel(6, 3, Color.BLUE);
        // The visible pixels are (2, 5) and (6, 3), so the box spans x 2 to 6 and y 3 to 5. That
        // is 5 by 3, with red at (0, 2) and blue at (4, 0).
        Bitmap cropped = COM_SOLDAVIK_FLOWERCLOCK_Helper.CropBitmapTransparency(bitmap);
        assertEquals(5, cropped.getWidth());
        assertEquals(3, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 2));
        assertEquals(Color.BLUE, cropped.getPixel(4, 0));
    }

    /** The brush's colour picker hands back the colour that its hue, saturation and value bars set. */
    @Test
    public void colourPickerHandsBackTheBarsColour() {
        Gestures.click(root, "Brush");
        Gestures.click(root, "Colour");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The hue, saturation and value bars are children 2, 4 and 6 of the dialog's custom
        // content.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) content.getChildAt(2)).setProgress(200);
        ((SeekBar) content.getChildAt(4)).setProgress(50);
        ((SeekBar) content.getChildAt(6)).setProgress(80);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Gestures.idle();

        // Progress 200 is the hue in degrees; 50 and 80 count in hundredths, giving saturation 0.5
        // and value 0.8. The colour lands in the static fix_color.
        assertEquals(Color.HSVToColor(new float[]{200, 0.5f, 0.8f}), COM_SOLDAVIK_FLOWERCLOCK_Edit.fix_color);
    }
}
