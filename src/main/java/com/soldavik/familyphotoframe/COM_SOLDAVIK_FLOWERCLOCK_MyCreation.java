/*
 * Shows the files in the PhotoFrame folder of external storage as a vertical list of pictures, and
 * hands a tapped one to the Share screen through the shared Constant.selecteduri field. Each time
 * the screen resumes, onResume rebuilds both the file list and the bitmap list from disk, so
 * pictures saved or deleted elsewhere show up on return. Both lists are filled together, and only
 * for files that decode, so a row's position among the bitmaps given to the adapter is also its
 * index in files; onClick depends on that.
 */
package com.soldavik.familyphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldavik.familyphotoframe.calligraphy.COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper;
import com.soldavik.familyphotoframe.compressor.COM_SOLDAVIK_FLOWERCLOCK_Compressor;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the pictures saved in PhotoFrame under external storage, read again each time the screen
 * shows; a tap opens Share on that picture.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_MyCreation extends Activity {
    Context context;
    RecyclerView recyclerView;
    /**
     * The files on screen, in the same order as the bitmaps given to the adapter; onResume clears
     * and refills it.
     */
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes every layout this screen inflates use the app font.
        super.attachBaseContext(COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_soldavik_flowerclock_activity_mycreation);
        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Taps are read by a touch listener on the list, and the position it passes is used
        // directly as an index into files.
        recyclerView.addOnItemTouchListener(new COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener(context, recyclerView, new COM_SOLDAVIK_FLOWERCLOCK_RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Share deletes it with new File(selecteduri.toString()), so the Uri is the bare path.
                COM_SOLDAVIK_FLOWERCLOCK_Constant.selecteduri = Uri.parse(files.get(position).getAbsolutePath());
                startActivity(new Intent(context, COM_SOLDAVIK_FLOWERCLOCK_Share.class));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that coming back to this screen doesn't list each file twice.
        files.clear();
        ArrayList<Bitmap> pictures = new ArrayList<>();
        // listFiles gives null when the folder is missing or isn't a directory, hence the check;
        // the list then stays empty.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoFrame").listFiles();
        if (saved != null) {
            // File.compareTo orders by path name, so the list keeps the same order from one visit
            // to the next.
            Arrays.sort(saved);
            for (File file : saved) {
                try {
                    // Each file is decoded down to fit within 612 x 816 rather than at full size;
                    // it is added to files only after it decodes, which keeps both lists aligned.
                    pictures.add(new COM_SOLDAVIK_FLOWERCLOCK_Compressor(context).compressToBitmap(file));
                    files.add(file);
                } catch (IOException e) {
                    // not a picture: left out of the list
                }
            }
        }
        // A new adapter over this visit's bitmaps replaces the one from the previous visit.
        recyclerView.setAdapter(new COM_SOLDAVIK_FLOWERCLOCK_FrameAdapter(context, pictures, false));
    }

    public void back(View v) {
        // Takes a View so a layout's onClick attribute can name it, and then acts as the system
        // Back.
        onBackPressed();
    }
}
