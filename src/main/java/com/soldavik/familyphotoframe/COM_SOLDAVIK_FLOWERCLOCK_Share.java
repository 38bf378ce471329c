/*
 * Shows one finished image and lets the user share it or delete it, with the image source chosen
 * by Constant.show_from. When show_from is 0 the screen displays the bitmap in Constant.edited and
 * shares or deletes Constant.saved_file. Otherwise it displays, shares and deletes
 * Constant.selecteduri. Leaving by back or after delete returns to Home with the activities above
 * it cleared when show_from is 0, and otherwise just finishes.
 */
package com.soldavik.familyphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.soldavik.familyphotoframe.calligraphy.COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Helper;

import java.io.File;

public class COM_SOLDAVIK_FLOWERCLOCK_Share extends Activity {
    TextView header;
    Context context;
    ImageView iv, ivshare, ivdelete;
    InterstitialAd entryInterstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_soldavik_flowerclock_activity_share);

        // The interstitial is loaded here and shown only on a share tap if it is ready by then;
        // the banner loads separately into the layout's adView.
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        entryInterstitialAd.loadAd(adRequest);

        AdView banAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        banAdView.loadAd(adRequest1);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        header = (TextView) findViewById(R.id.my_header_text);
        iv = (ImageView) findViewById(R.id.ivsave);
        ivshare = (ImageView) findViewById(R.id.ivshare);
        ivdelete = (ImageView) findViewById(R.id.ivdone);

        header.setText("Share");

        // Both the displayed image and the shared stream follow show_from, so the two always refer
        // to the same source.
        if (COM_SOLDAVIK_FLOWERCLOCK_Constant.show_from == 0)
            iv.setImageBitmap(COM_SOLDAVIK_FLOWERCLOCK_Constant.edited);
        else iv.setImageURI(COM_SOLDAVIK_FLOWERCLOCK_Constant.selecteduri);

        ivshare.setVisibility(View.VISIBLE);
        // The ivdone view displays the delete icon on this screen.
        ivdelete.setImageResource(R.drawable.btn_delete);
    }

    public void share(View v) {
        if (entryInterstitialAd.isLoaded()){
            entryInterstitialAd.show();
        }
        // The ad, when loaded, is shown before the chooser; the stream is a file URI built from
        // saved_file for show_from 0 and selecteduri as given otherwise.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        if(COM_SOLDAVIK_FLOWERCLOCK_Constant.show_from==0)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(COM_SOLDAVIK_FLOWERCLOCK_Constant.saved_file));
        else intent.putExtra(Intent.EXTRA_STREAM, COM_SOLDAVIK_FLOWERCLOCK_Constant.selecteduri);
        startActivity(Intent.createChooser(intent, "Share Pic"));
    }

    public void done(View v) {
        try {
            File file;
            // For show_from 0 the saved file's absolute path is used; otherwise a File is built
            // from the string form of the selected URI.
            if (COM_SOLDAVIK_FLOWERCLOCK_Constant.show_from == 0) file = new File(COM_SOLDAVIK_FLOWERCLOCK_Constant.saved_file.getAbsolutePath());
            else file = new File(COM_SOLDAVIK_FLOWERCLOCK_Constant.selecteduri.toString());
            // The boolean result of delete is not checked, so a file that was not removed gives no
            // message; only thrown exceptions reach Helper.show.
            file.delete();
        } catch (Exception e) {
            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, e.toString());
        }

        onBackPressed();
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first; with CLEAR_TOP, an existing Home in
        // the task is brought forward and the activities above it are closed.
        if (COM_SOLDAVIK_FLOWERCLOCK_Constant.show_from == 0) {
            Intent i = new Intent(context, COM_SOLDAVIK_FLOWERCLOCK_Home.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else finish();
    }
}
