/*
 * Builds an edited picture from a frame image laid over the user's photos, with stickers, text
 * rendered as bitmaps and freehand drawing on top, then renders the composed layout to a JPEG.
 * Constant.from picks the mode: 1 shows one movable photo (Constant.clicked) in frameview under
 * frames from Constant.frames; any other value uses two photo slots, fv1 and fv2, under frames
 * from Constant.framed. A photo reaches a slot by this path: slot touch, gallery, chooseImage,
 * onActivityResult with code 1, startCrop, then onActivityResult with the crop code, which
 * compresses, rotates and places it. The panel toggles frame, emoji and drawline each close the
 * other panels first. The slot, touch1/touch2, time and doubleTouch fields carry state between
 * these steps.
 */
package com.soldavik.familyphotoframe;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavik.familyphotoframe.calligraphy.COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper;
import com.soldavik.familyphotoframe.compressor.COM_SOLDAVIK_FLOWERCLOCK_Compressor;
import com.soldavik.familyphotoframe.cropper.COM_SOLDAVIK_FLOWERCLOCK_CropImage;
import com.soldavik.familyphotoframe.stickertext.COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_DrawView;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Helper;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_ListViewAdapter;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class COM_SOLDAVIK_FLOWERCLOCK_Edit extends Activity {
    /**
     * Typeface for new text stickers; in this class only the font list in addText assigns it.
     * Being static, it keeps the last chosen font across editor instances.
     */
    public static Typeface externalFont;
    Typeface tflight;
    RecyclerView rvframe, rvemoji;
    ImageView ivframebtn, ivemoji, ivbrush, ivactivate, ivframe;

    RelativeLayout relimage, relgallery;
    TextView header;

    FrameLayout frameview, frameEmoji;
    FrameLayout frametext;
    FrameLayout fv1, fv2;
    SeekBar sb;
    /**
     * Left and top margins of the single photo in mode 1; this class only reads these two values,
     * in setTask.onPostExecute.
     */
    public static int startwidth = 0;
    public static int startHeight = 0;
    View fview, eview, bview;

    final String font = "Montserrat-Regular.otf";
    COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter adapter;
    public static int width = 0, height = 0;
    LinearLayout linearframe, linearemoji, linearDraw, linearbottom;
    /**
     * Brush colour handed to drawview. onCreate resets it to R.color.line, and color() replaces it
     * with the picked value.
     */
    public static int fix_color = Color.BLACK;
    COM_SOLDAVIK_FLOWERCLOCK_DrawView drawview;
    /**
     * Drawing on/off flag flipped by activate(). It is static and onCreate does not reset it, so
     * its value carries over to the next editor opened in the same process.
     */
    public static Boolean draw = false;
    Context context;
    com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_TouchImageView ivimage;

    public static EditText et;
    /**
     * Half of ivframe's measured height. It is computed in setTask.onPostExecute in two-slot mode
     * and sets the height of slot fv1.
     */
    int frameheight;

    /**
     * Text colour from the picker in addText. It is not reset between dialogs, so later texts
     * reuse the last picked colour.
     */
    int color = Color.BLACK;
    /**
     * Index of the last tapped frame. It chooses fv1's height in setTask and slot 2's horizontal
     * offset in onActivityResult.
     */
    int selectedFrame = 0;

    /**
     * true while a slot is empty and its touch listener is meant to be installed. A photo placed
     * in the slot sets it to false, and removing that photo sets it back to true.
     */
    Boolean touch1 = true, touch2 = true;
    /**
     * slot is the slot (1 or 2) that the pending picker result fills; 0 means none chosen yet.
     * time is a 0/1 latch for the double-tap removal shared by every sticker, text and slot photo.
     * A tap on one item followed within a second by a tap on a different item therefore removes
     * the second.
     */
    int slot = 0, time = 0;
    /**
     * Set by a slot's touch listener just before it calls gallery, so that gallery opens the
     * picker even in two-slot mode. gallery clears it again.
     */
    Boolean doubleTouch = false;
    String text;
    int x, y;

    /**
     * Brush width in pixels, kept at twice the seek bar's progress.
     */
    int brushWidth = 20;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens here, before setContentView inflates any view, so that inflation goes
        // through the wrapped context.
        super.attachBaseContext(COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_soldavik_flowerclock_activity_edit);

        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        header = (TextView) findViewById(R.id.my_header_text);
        ivframe = (ImageView) findViewById(R.id.ivframe);
        linearframe = (LinearLayout) findViewById(R.id.linearframe);
        linearemoji = (LinearLayout) findViewById(R.id.linearemoji);

        rvframe = (RecyclerView) findViewById(R.id.recyclerview);
        rvemoji = (RecyclerView) findViewById(R.id.recyclerviewemoji);

        frameview = (FrameLayout) findViewById(R.id.frameview);
        frameEmoji = (FrameLayout) findViewById(R.id.frameemoji);
        frametext = (FrameLayout) findViewById(R.id.frametext);

        fv1 = (FrameLayout) findViewById(R.id.frameview1);
        fv2 = (FrameLayout) findViewById(R.id.frameview2);

        relimage = (RelativeLayout) findViewById(R.id.relimage);
        linearDraw = (LinearLayout) findViewById(R.id.lineardraw);

        sb = (SeekBar) findViewById(R.id.seeksize);

        drawview = (COM_SOLDAVIK_FLOWERCLOCK_DrawView) findViewById(R.id.drawview);
        ivactivate = (ImageView) findViewById(R.id.btnactivate);

        ivframebtn = (ImageView) findViewById(R.id.ivframebtn);
        ivemoji = (ImageView) findViewById(R.id.ivemoji);
        ivbrush = (ImageView) findViewById(R.id.ivdraw);
        linearbottom = (LinearLayout) findViewById(R.id.btmlinear);

        relgallery = (RelativeLayout) findViewById(R.id.relgallery);

        fview = findViewById(R.id.fview);
        eview = findViewById(R.id.eview);
        bview = findViewById(R.id.bview);


        // The bar's progress is set before its listener is attached in setListeners, so the brush
        // stays at 20 here. The listener maps progress to width as i * 2, so the bar starts at the
        // progress that gives width 20.
        sb.setProgress(brushWidth / 2);
        // Loaded on every create, so a brush colour picked in an earlier editor instance does not
        // carry over even though fix_color is static.
        fix_color = getResources().getColor(R.color.line);
        drawview.setBrushColor(fix_color);
        drawview.setWidth(brushWidth);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvframe.setLayoutManager(mLayoutManager);
        rvframe.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager mLayoutManagerEmoji = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvemoji.setLayoutManager(mLayoutManagerEmoji);
        rvemoji.setItemAnimator(new DefaultItemAnimator());

        // The sticker adapter is bound here. The adapter field is then reassigned to the frame
        // adapter below, so the later rvframe.setAdapter(adapter) in the frame tap handler rebinds
        // frames, not stickers.
        adapter = new COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter(context, COM_SOLDAVIK_FLOWERCLOCK_Constant.smily, false);
        rvemoji.setAdapter(adapter);


        tflight = Typeface.createFromAsset(context.getAssets(), font);
        header.setTypeface(tflight);
        header.setText("Editor");

        // The first frame shown is index 0, so the shared selection is reset to match.
        COM_SOLDAVIK_FLOWERCLOCK_Constant.selected_frame = 0;
        // The single movable photo view. In mode 1, setTask places it in frameview; in two-slot
        // mode it is added to frameview, which is then hidden.
        ivimage = new COM_SOLDAVIK_FLOWERCLOCK_TouchImageView(context);

        if (COM_SOLDAVIK_FLOWERCLOCK_Constant.from == 1) {
            adapter = new COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter(context, COM_SOLDAVIK_FLOWERCLOCK_Constant.frames, true);
            rvframe.setAdapter(adapter);

            // The first frame load is posted 500 ms later, after onCreate has returned, so it
            // starts once the first layout pass can have measured ivframe, whose height
            // onPostExecute reads.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Mode 1 has no slots, so both slot containers are removed from the layout.
                    fv1.setVisibility(View.GONE);
                    fv2.setVisibility(View.GONE);
                    setTask t = new setTask(COM_SOLDAVIK_FLOWERCLOCK_Constant.frames, 0);
                    t.execute();
                }
            }, 500);
        } else {
            // The weight sum is set to 4 as the gallery entry is hidden, because in this mode
            // photos come in only through the slot touches.
            linearbottom.setWeightSum(4);
            relgallery.setVisibility(View.GONE);
            adapter = new COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter(context, COM_SOLDAVIK_FLOWERCLOCK_Constant.framed, true);
            rvframe.setAdapter(adapter);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // In two-slot mode the single-photo container is hidden, so ivimage stays out
                    // of sight even though it is added to it below.
                    frameview.setVisibility(View.GONE);
                    setTask t = new setTask(COM_SOLDAVIK_FLOWERCLOCK_Constant.framed, 0);
                    t.execute();
                }
            }, 500);
            frameview.addView(ivimage);

        }
        // Listeners are attached last, after every view and adapter exists. Because of this, the
        // earlier sb.setProgress does not reach the seek bar listener.
        setListeners();
    }

    /**
     * Loads one frame bitmap on a background thread behind a modal progress dialog. It then shows
     * the frame and lays out what sits under it: it resizes fv1 in two-slot mode, or re-places the
     * single photo in mode 1.
     */
    public class setTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        ArrayList<Bitmap> ar;
        int pos;
        Bitmap frame;

        private setTask(ArrayList<Bitmap> frame, int pos) {
            this.ar = frame;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setTitle("Please wait");
            dialog.setMessage("Loading Frame...");
            // The dialog can't be cancelled, so input is blocked until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // pos is 0 on the first load and the tapped adapter position afterwards, both indexes
            // into the same list the frame adapter shows.
            frame = ar.get(pos);
            COM_SOLDAVIK_FLOWERCLOCK_Helper.CropBitmapTransparency(frame);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ivframe.setImageBitmap(frame);
            if (COM_SOLDAVIK_FLOWERCLOCK_Constant.from != 1) {
                // Example: ivframe 1000 px tall gives frameheight 500. fv1 then gets 450 for frame
                // 2, 550 for frame 6, 400 for frame 7 and 500 for any other frame. fv2 is not
                // resized here.
                frameheight = ivframe.getHeight() / 2;
                LinearLayout.LayoutParams param;
                // This height is overwritten at once, because setLayoutParams below replaces the
                // whole params object.
                fv1.getLayoutParams().height = frameheight;
                if (selectedFrame == 2) {
                    param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, frameheight - 50);

                } else if (selectedFrame == 6) {
                    param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, frameheight + 50);
                } else if (selectedFrame == 7) {
                    param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, frameheight - 100);
                } else {
                    param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, frameheight);
                }


                fv1.setLayoutParams(param);
            } else {
                // 500 x 500 px box at the static start offsets. With both offsets at 0,
                // rightMargin is 0 + 500 * 5 = 2500 and bottomMargin is 0 + 500 * 10 = 5000.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(500, 500);
                params.leftMargin = startwidth;
                params.topMargin = startHeight;
                params.rightMargin = params.leftMargin + params.width * 5;
                params.bottomMargin = params.topMargin + params.height * 10;

                ivimage.setImageBitmap(COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked);
                ivimage.setLayoutParams(params);
                // A view can have only one parent, so frameview is emptied before ivimage is added
                // again on each frame change; without this, the second addView would throw.
                frameview.removeAllViews();
                frameview.addView(ivimage);
            }


            dialog.dismiss();

        }
    }

    /**
     * Wires the frame list, the sticker list and the brush-size bar, then installs the slot touch
     * listeners through setTouch.
     */
    public void setListeners() {

        // Tapping a frame loads it and resets every overlay. Drawn paths, stickers, text, the last
        // touch point and the pending slot are cleared, so nothing stays placed against the
        // old frame's layout. Photos already in fv1 and fv2 are kept.
        rvframe.addOnItemTouchListener(new COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener(context, rvframe, new COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The frame list is picked by mode here, the same way onCreate picks it, so the
                // tapped position indexes the bitmaps the adapter shows.
                if (COM_SOLDAVIK_FLOWERCLOCK_Constant.from == 1) {
                    selectedFrame = position;
                    setTask t = new setTask(COM_SOLDAVIK_FLOWERCLOCK_Constant.frames, position);
                    t.execute();
                } else {
                    selectedFrame = position;
                    setTask t = new setTask(COM_SOLDAVIK_FLOWERCLOCK_Constant.framed, position);
                    t.execute();
                }
                slot = 0;
                x=0;y=0;
                drawview.resetPaths();
                frameEmoji.removeAllViews();
                frametext.removeAllViews();
                COM_SOLDAVIK_FLOWERCLOCK_Constant.selected_frame = selectedFrame;
                // Rebinding after selected_frame is updated makes every frame item bind again with
                // the new selection.
                rvframe.setAdapter(adapter);
                // The frame panel closes once a frame is chosen.
                close();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        rvemoji.addOnItemTouchListener(new COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener(context, rvemoji, new COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {


                // Each tap adds a new 200 x 200 px sticker at the container's top-left. A
                // FrameLayout draws its children in order, so the newest sticker is drawn above
                // older ones.
                COM_SOLDAVIK_FLOWERCLOCK_TouchImageView tiv = new COM_SOLDAVIK_FLOWERCLOCK_TouchImageView(context);
                tiv.setImageBitmap(COM_SOLDAVIK_FLOWERCLOCK_Constant.smily.get(position));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
                tiv.setLayoutParams(params);
                // a second tap within one second removes the sticker
                tiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (time == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    time = 0;
                                }
                            }, 1000);
                            time = 1;
                        } else {
                            frameEmoji.removeView(view);
                        }
                    }
                });
                frameEmoji.addView(tiv);
                // The sticker panel closes after a sticker is placed.
                closeEmoji();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Example: progress 15 gives a brush width of 30 px, and progress 0 gives width 0.
                brushWidth = i * 2;
                drawview.setWidth(brushWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        setTouch();
    }


    /**
     * Toggles the frame panel. The sticker and draw panels close first, so at most one panel is
     * open at a time; the pressed icon and the fview marker follow the panel's visibility.
     */
    public void frame(View v) {
        closeEmoji();
        closeDraw();
        if (linearframe.getVisibility() == View.GONE) {
            linearframe.setVisibility(View.VISIBLE);
            ivframebtn.setImageResource(R.drawable.frames_pressed);
            fview.setVisibility(View.VISIBLE);
        } else {
            close();
        }
    }

    /**
     * Sticker-panel toggle that closes the frame and draw panels first, in the same way as
     * frame().
     */
    public void emoji(View v) {
        close();
        closeDraw();
        if (linearemoji.getVisibility() == View.GONE) {
            linearemoji.setVisibility(View.VISIBLE);
            ivemoji.setImageResource(R.drawable.sticker_pressed);
            eview.setVisibility(View.VISIBLE);
        } else {
            closeEmoji();
        }
    }

    /**
     * Closes all panels and opens a transparent dialog for entering text, choosing its colour and
     * choosing its font. OK renders the text into a bitmap and places it as a movable view in
     * frametext.
     */
    public void addText(View v) {
        closeEmoji();
        closeDraw();
        close();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.com_soldavik_flowerclock_text_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(dialogView);
        ImageView ok = (ImageView) dialogView.findViewById(R.id.ivok);
        ImageView cancel = (ImageView) dialogView.findViewById(R.id.ivcancel);
        ImageView close = (ImageView) dialogView.findViewById(R.id.ivclose);
        ImageView ivcolor = (ImageView) dialogView.findViewById(R.id.my_color_picker);
        final ImageView arrow = (ImageView) dialogView.findViewById(R.id.ivdrop);
        // This local field shadows the static et, and every handler in the dialog reads this one.
        final EditText et = (EditText) dialogView.findViewById(R.id.edittext1);
        final View viewText = dialogView.findViewById(R.id.viewtext);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ivcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at black, even though the colour last chosen is still
                // held in the color field.
                int initialcolor = Color.BLACK;

                COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog = new COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog(COM_SOLDAVIK_FLOWERCLOCK_Edit.this, initialcolor,
                        new COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onOk(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog, int col) {
                                // Both the hint and the typed text take the colour, so an empty
                                // field already previews it.
                                color = col;
                                et.setHintTextColor(color);
                                et.setTextColor(color);
                                dialog.getDialog().dismiss();
                            }

                            @Override
                            public void onCancel(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog) {
                                dialog.getDialog().dismiss();
                            }
                        });
                dialog.setTitle("Pick a Color");
                dialog.show();
            }
        });

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A dropdown of font names as wide as the text row and 300 px tall. Being
                // focusable and outside-touchable, it is dismissed by a touch outside it as well
                // as by a choice.
                View dropView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.com_soldavik_flowerclock_listview_dropdown, null, false);
                final COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow window = new COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow();
                window.setContentView(dropView);
                window.setWidth(viewText.getWidth());
                window.setHeight(300);
                window.setFocusable(true);
                window.setOutsideTouchable(true);
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropdown_bg));
                final ListView lv = (ListView) dropView.findViewById(R.id.spinlist);
                lv.setAdapter(new COM_SOLDAVIK_FLOWERCLOCK_ListViewAdapter(context, COM_SOLDAVIK_FLOWERCLOCK_Constant.font));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The list index picks the name both for Constant.fontname and for the
                        // asset file fonts/<name>.ttf, which is applied at once to the typed text.
                        COM_SOLDAVIK_FLOWERCLOCK_Constant.fontname = COM_SOLDAVIK_FLOWERCLOCK_Constant.font[i];
                        externalFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + COM_SOLDAVIK_FLOWERCLOCK_Constant.fontname + ".ttf");

                        et.setTypeface(externalFont);
                        window.dismiss();
                    }
                });
                window.showOnAnchor(viewText, COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow.BELOW, COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow.CENTER);
                // The arrow shows "up" while the list is open, and the dismiss listener turns it
                // back "down" however the popup closes.
                arrow.setImageResource(R.drawable.btn_dropup);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        arrow.setImageResource(R.drawable.btn_dropdown);
                    }
                });
            }

        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows a hint; the dialog is dismissed below in both cases.
                if (et.getText().length() != 0) {

                    text = et.getText().toString();

                    Bitmap text_bitmap = COM_SOLDAVIK_FLOWERCLOCK_Helper.getTextBitmap(text, externalFont, color);

                    int height = text_bitmap.getHeight();
                    int width = text_bitmap.getWidth();
                    COM_SOLDAVIK_FLOWERCLOCK_TouchImageView tv = new COM_SOLDAVIK_FLOWERCLOCK_TouchImageView(context);
                    // The view is exactly the bitmap's size, placed at (100, 200). Example: a 300
                    // x 80 bitmap gives rightMargin 100 + 1500 = 1600 and bottomMargin 200 + 800 =
                    // 1000.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    params.leftMargin = 100;
                    params.topMargin = 200;
                    params.rightMargin = params.leftMargin + params.width * 5;
                    params.bottomMargin = params.topMargin + params.height * 10;

                    tv.setImageBitmap(text_bitmap);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (time == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        time = 0;
                                    }
                                }, 1000);
                                time = 1;
                            } else {
                                frametext.removeView(v);
                            }
                        }
                    });
                    frametext.addView(tv, params);

                } else
                    COM_SOLDAVIK_FLOWERCLOCK_Helper.show(COM_SOLDAVIK_FLOWERCLOCK_Edit.this, "Please Enter Text");

                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Toggles the draw panel after closing the others. Any exception is shown as a toast instead
     * of being thrown.
     */
    public void drawline(View v) {
        try {
            close();
            closeEmoji();
            if (linearDraw.getVisibility() == View.GONE) {
                linearDraw.setVisibility(View.VISIBLE);
                ivbrush.setImageResource(R.drawable.brush_pressed);
                bview.setVisibility(View.VISIBLE);
            } else {
                closeDraw();
            }
        } catch (Exception e) {
            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, e.toString());
        }
    }


    /**
     * Closes every panel. When a slot touch set doubleTouch, it opens the picker and clears the
     * flag; otherwise it opens the picker only in mode 1, and in two-slot mode it shows a hint
     * telling the user to use the slots.
     */
    public void gallery(View v) {
        closeEmoji();
        closeDraw();
        close();


        if (doubleTouch) {
            chooseImage();
            doubleTouch = false;
        } else {

            if (COM_SOLDAVIK_FLOWERCLOCK_Constant.from == 1)
                chooseImage();
            else
                COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, "double click on pic to remove that pic and insert new pic");
        }
    }

    /**
     * Opens the system picker on external images with request code 1. onActivityResult's first
     * case receives the result and sends it on to the cropper.
     */
    public void chooseImage() {
        Intent intent = new Intent();
        intent.setAction(intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }


    /**
     * Closes the frame panel. Its marker view goes INVISIBLE, not GONE, so it keeps its space in
     * the bottom bar.
     */
    public void close() {
        linearframe.setVisibility(View.GONE);
        ivframebtn.setImageResource(R.drawable.frames_unpressed);
        fview.setVisibility(View.INVISIBLE);
    }

    public void closeEmoji() {
        linearemoji.setVisibility(View.GONE);
        ivemoji.setImageResource(R.drawable.sticker_unpressed);
        eview.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the draw panel. It does not change the draw flag, which only activate() flips.
     */
    public void closeDraw() {
        linearDraw.setVisibility(View.GONE);
        ivbrush.setImageResource(R.drawable.brush_unpressed);
        bview.setVisibility(View.INVISIBLE);
    }

    /**
     * Brush colour picker, opened at the current brush colour. OK updates both fix_color and
     * drawview.
     */
    public void color(View v) {
        COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog = new COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog(context, fix_color,
                new COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog, int col) {
                        fix_color = col;
                        drawview.setBrushColor(fix_color);
                        dialog.getDialog().dismiss();
                    }

                    @Override
                    public void onCancel(COM_SOLDAVIK_FLOWERCLOCK_AmbilWarnaDialog dialog) {
                        dialog.getDialog().dismiss();
                    }
                });
        dialog.setTitle("Pick a Color");
        dialog.show();

    }

    /**
     * Toggles the draw flag and its button image. Turning drawing off also closes the draw panel.
     */
    public void activate(View v) {
        if (!draw) {
            draw = true;
            ivactivate.setImageResource(R.drawable.btn_deactivate);
        } else {
            draw = false;
            ivactivate.setImageResource(R.drawable.btn_activate);
            closeDraw();
        }
    }

    /**
     * Renders the whole relimage layout into one bitmap and keeps it in Constant.edited. It then
     * writes the bitmap as a quality-100 JPEG to a PhotoFrame folder on external storage and opens
     * the share screen. The name is PF-<n>.jpg with n from 0 to 9999, for example PF-4821.jpg, and
     * an existing file with the same name is deleted first. On an I/O error, a toast shows the
     * error and the editor stays open.
     */
    public void done(View v) {
        Bitmap bitmap = COM_SOLDAVIK_FLOWERCLOCK_Helper.getBitmap(relimage);
        COM_SOLDAVIK_FLOWERCLOCK_Constant.edited = bitmap;

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/PhotoFrame");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "PF-" + n + ".jpg";
        File file = new File(myDir, fname);
        COM_SOLDAVIK_FLOWERCLOCK_Constant.saved_file = file;
        if (file.exists())
            file.delete();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(this, "Image Saved");

            COM_SOLDAVIK_FLOWERCLOCK_Constant.show_from = 0;
            Intent i = new Intent(this, COM_SOLDAVIK_FLOWERCLOCK_Share.class);
            startActivity(i);
        } catch (FileNotFoundException e) {
            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(this, e.toString());
        } catch (IOException e) {
            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(this, e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // Detaches the slot's touch listener once a photo is chosen for it, so further
                    // touches on the slot stop reopening the picker until its photo is removed.
                    // slot was set by the slot's touch handler when the picker was launched.
                    if (slot == 1 && touch1) {
                        removeTouch(1);
                    }
                    if (slot == 2 && touch2) {
                        removeTouch(2);
                    }
                    // Every picked image goes through the cropper; nothing is placed until the
                    // crop result arrives.
                    startCrop(selectedImage);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(context, "Cancelled image load", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
                }
                break;

            // result of the crop activity
            case COM_SOLDAVIK_FLOWERCLOCK_CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                COM_SOLDAVIK_FLOWERCLOCK_CropImage.ActivityResult result = COM_SOLDAVIK_FLOWERCLOCK_CropImage.getActivityResult(data);
                // A crop result other than RESULT_OK falls through with nothing placed.
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // If the path lookup, compression or rotation throws, a toast shows the error
                    // and Constant.clicked keeps whatever bitmap it held before, which the code
                    // below still places.
                    String picturePath = getRealPath(resultUri);
                    try {
                        COM_SOLDAVIK_FLOWERCLOCK_Compressor compressor = new COM_SOLDAVIK_FLOWERCLOCK_Compressor(context);

                        Bitmap b = compressor.compressToBitmap(new File(picturePath));
                        COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked = COM_SOLDAVIK_FLOWERCLOCK_Helper.rotateImageIfRequired(context, b, resultUri);

                    } catch (Exception e) {
                        COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, e.toString());
                    }

                    // In mode 1 the single photo only swaps its bitmap, keeping its position and
                    // size.
                    if (COM_SOLDAVIK_FLOWERCLOCK_Constant.from == 1) {
                        ivimage.setImageBitmap(COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked);
                    } else {


                        // Each slot photo is 300 x 300 px. Slot 1 puts it at (120, 150) in fv1.
                        // Slot 2 puts it 20 px from the top of fv2 and 250 px from the left for
                        // frames 0 and 5, 320 px for frame 6 and 200 px for any other frame.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 300);
                        final COM_SOLDAVIK_FLOWERCLOCK_TouchImageView tiv = new COM_SOLDAVIK_FLOWERCLOCK_TouchImageView(context);
                        if (slot == 1) {
                            tiv.setImageBitmap(COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked);
                            params.topMargin = 150;
                            params.leftMargin = 120;
                            tiv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    if (time == 0) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                time = 0;
                                            }
                                        }, 1000);
                                        time = 1;
                                    } else {
                                        // Removing the photo by double tap re-marks the slot as
                                        // empty and reinstalls its touch listener, so the next
                                        // touch opens the picker again.
                                        fv1.removeView(view);
                                        touch1 = true;
                                        setTouchOne();
                                    }
                                }
                            });
                            fv1.addView(tiv);
                            // Marks slot 1 as taken; its touch listener was already removed when
                            // the picker result arrived.
                            touch1 = false;
                        }
                        if (slot == 2) {
                            tiv.setImageBitmap(COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked);
                            if (selectedFrame == 0){
                                params.leftMargin = 250;
                                params.topMargin = 20;
                            } else if (selectedFrame == 5){
                                params.leftMargin = 250;
                                params.topMargin = 20;
                            }else if (selectedFrame == 6){
                                params.leftMargin = 320;
                                params.topMargin = 20;
                            }else {
                                params.leftMargin = 200;
                                params.topMargin = 20;
                            }

                            tiv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    if (time == 0) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                time = 0;
                                            }
                                        }, 1000);
                                        time = 1;
                                    } else {
                                        fv2.removeView(view);
                                        touch2 = true;
                                        setTouchTwo();
                                    }
                                }
                            });

                            fv2.addView(tiv);
                            // Marks slot 2 as taken, matching slot 1 above.
                            touch2 = false;
                        }
                        tiv.setLayoutParams(params);
                        tiv.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // A long press removes the photo from its own slot and re-enables
                                // that slot, as the double tap does.
                                if (view.getParent() == fv2) {
                                    fv2.removeView(view);
                                    touch2 = true;
                                    setTouchTwo();
                                } else {
                                    fv1.removeView(view);
                                    touch1 = true;
                                    setTouchOne();
                                }
                                return true;
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Stores the source Uri in Constant.cropuri and starts the crop screen with this activity as
     * the receiver. Its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void startCrop(Uri imageUri) {
        COM_SOLDAVIK_FLOWERCLOCK_Constant.cropuri = imageUri;
        COM_SOLDAVIK_FLOWERCLOCK_CropImage.activity(imageUri).start(this);
    }

    /**
     * Turns a content Uri into a file path for the compressor. A null cursor falls back to
     * uri.getPath(); otherwise it reads the DATA column of the first row. If that column is
     * missing, getColumnIndex returns -1 and getString throws; the catch shows it and null is
     * returned.
     */
    public String getRealPath(Uri uri) {
        Cursor cursor = null;
        String finalPath = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                finalPath = uri.getPath();
            } else {
                // moveToFirst after moveToNext leaves the cursor on the first row either way.
                cursor.moveToNext();
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                finalPath = cursor.getString(idx);
            }
        } catch (Exception e) {
            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, e.toString());
            System.out.println("AAA : " + e.toString());
        } finally {
            // The cursor is closed whether or not the query or read failed.
            if (cursor != null)
                cursor.close();
        }
        return finalPath;
    }

    /**
     * Back button handler that follows the same path as the system back key.
     */
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Touching either slot records the point. On lift, it opens the picker and sets slot (1 or 2)
     * so that onActivityResult knows which slot to fill. slot is set after gallery() returns,
     * which is still before the picker's result can arrive. Returning true takes every event, so
     * the slot receives the whole gesture.
     */
    public void setTouch() {
        fv1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                x = (int) event.getX();
                y = (int) event.getY();
                COM_SOLDAVIK_FLOWERCLOCK_Helper.showLog("fv1 : " + x + " : " + y);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Setting this before gallery runs makes gallery open the picker instead
                        // of showing the hint in two-slot mode.
                        doubleTouch = true;
                        gallery(null);
                        slot = 1;
                        break;
                }
                return true;
            }
        });
        fv2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                x = (int) event.getX();
                y = (int) event.getY();
                COM_SOLDAVIK_FLOWERCLOCK_Helper.showLog("fv2 : " + x + " : " + y);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doubleTouch = true;
                        gallery(null);
                        slot = 2;
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Reinstalls fv1's listener after its photo is removed. It must behave like the one in
     * setTouch, since it replaces it.
     */
    public void setTouchOne() {
        fv1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                x = (int) event.getX();
                y = (int) event.getY();
                COM_SOLDAVIK_FLOWERCLOCK_Helper.showLog("fv1 : " + x + " : " + y);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doubleTouch = true;
                        gallery(null);
                        slot = 1;
                        break;
                }
                return true;

            }
        });
    }

    /**
     * Reinstalls fv2's listener after its photo is removed, with the same behaviour as the one in
     * setTouch.
     */
    public void setTouchTwo() {
        fv2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                x = (int) event.getX();
                y = (int) event.getY();
                COM_SOLDAVIK_FLOWERCLOCK_Helper.showLog("fv2 : " + x + " : " + y);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doubleTouch = true;
                        gallery(null);
                        slot = 2;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Detaches one slot's touch listener; values other than 1 and 2 change nothing.
     */
    public void removeTouch(int i) {
        if (i == 1)
            fv1.setOnTouchListener(null);
        if (i == 2)
            fv2.setOnTouchListener(null);
    }

}
