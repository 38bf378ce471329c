/*
 * Lets the user start from a gallery pick or a camera shot, runs the picture through the crop
 * activity, then compresses and rotates the crop into Constant.clicked before opening Edit.
 * Control runs single, gallery or camera, then startActivityForResult, then onActivityResult,
 * which calls startCrop and, when the crop returns, getRealPath and the compressor. State is
 * shared through static fields of Constant: from is 1 for this single-photo path and 2 for
 * multiple, show_from is set for MyCreation, and cropuri holds the crop source. onCreate also
 * fills Constant's frame lists from the asset folders.
 */
package com.soldavik.familyphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soldavik.familyphotoframe.calligraphy.COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper;
import com.soldavik.familyphotoframe.compressor.COM_SOLDAVIK_FLOWERCLOCK_Compressor;
import com.soldavik.familyphotoframe.cropper.COM_SOLDAVIK_FLOWERCLOCK_CropImage;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Constant;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_Helper;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_ListViewAdapter;
import com.soldavik.familyphotoframe.util.COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class COM_SOLDAVIK_FLOWERCLOCK_Home extends Activity {
    Context context;
    File photo;
    InterstitialAd entryInterstitialAd;
    Uri imageuri;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so every later resource and layout
        // lookup from this activity goes through the calligraphy wrapper.
        super.attachBaseContext(COM_SOLDAVIK_FLOWERCLOCK_CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_soldavik_flowerclock_activity_home);
        // The interstitial is requested here so it has time to load before single() checks
        // isLoaded; an ad that is not ready is simply skipped.
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        entryInterstitialAd.loadAd(adRequest);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        // Restores the camera target file, so request 2 in onActivityResult can still crop it if
        // Home was recreated while the camera was open.
        if (savedInstanceState != null) photo = (File) savedInstanceState.getSerializable("photo");

        // The three asset folders are read on every creation of Home and kept in static Constant
        // fields, so they outlive this activity.
        COM_SOLDAVIK_FLOWERCLOCK_Constant.frames = COM_SOLDAVIK_FLOWERCLOCK_Helper.getAssetFolderImage(context, "single");
        COM_SOLDAVIK_FLOWERCLOCK_Constant.framed = COM_SOLDAVIK_FLOWERCLOCK_Helper.getAssetFolderImage(context, "double");
        COM_SOLDAVIK_FLOWERCLOCK_Constant.smily = COM_SOLDAVIK_FLOWERCLOCK_Helper.getAssetFolderImage(context, "smily");

    }

    /**
     * The gallery chooser is started first, and the ad, when loaded, is shown right after it.
     */
    public void single(View v) {
        COM_SOLDAVIK_FLOWERCLOCK_Constant.from = 1;
        gallery(null);
        if (entryInterstitialAd.isLoaded()){
            entryInterstitialAd.show();
        }
    }

    /**
     * Opens Edit directly with from set to 2, with no pick or crop step in this activity.
     */
    public void multiple(View v) {
        COM_SOLDAVIK_FLOWERCLOCK_Constant.from = 2;
        startActivity(new Intent(context, COM_SOLDAVIK_FLOWERCLOCK_Edit.class));
    }

    public void mycreation(View v) {
        // Share reads show_from: any value other than 0 makes it show and share
        // Constant.selecteduri instead of the edited bitmap.
        COM_SOLDAVIK_FLOWERCLOCK_Constant.show_from = 1;
        startActivity(new Intent(context, COM_SOLDAVIK_FLOWERCLOCK_MyCreation.class));
    }

    /**
     * The photo file is kept in a field, and in the saved state in case Home is recreated while the
     * camera is in front, because onActivityResult for request 2 crops that same file; the camera
     * intent carries it only as EXTRA_OUTPUT.
     */
    public void camera(View v) {
        COM_SOLDAVIK_FLOWERCLOCK_Constant.from = 1;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Reset first, so a failed createImageFile leaves null and the else branch reports it
        // instead of launching the camera with an old file.
        photo = null;
        try {
            photo = createImageFile(this);
        } catch (Exception e) {
            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(this, e.toString());
        }

        if (photo != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            imageuri = Uri.fromFile(photo);
            // Request code 2 is the camera case in onActivityResult.
            startActivityForResult(intent, 2);
        } else COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, "cant create file");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photo may be null here if the camera was never started or file creation failed; a null
        // value is stored as is.
        outState.putSerializable("photo", photo);
    }

    public void gallery(View v) {
        COM_SOLDAVIK_FLOWERCLOCK_Constant.from = 1;
        // Request code 1 is the gallery case in onActivityResult.
        chooseImage(1);
    }

    public void more(View v) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.com_soldavik_flowerclock_listview_dropdown, null, false);

        final COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow window = new COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow();
        window.setContentView(layout);
        // Width and height are raw pixel values, not dp, so the popup size does not scale with
        // screen density.
        window.setWidth(500);
        window.setHeight(380);
        window.setFocusable(true);
        // Focusable and outside-touchable with a background drawable set, so a tap outside the
        // popup dismisses it.
        window.setOutsideTouchable(true);

        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropdown_bg));

        ListView lv = (ListView) layout.findViewById(R.id.spinlist);
        lv.setAdapter(new COM_SOLDAVIK_FLOWERCLOCK_ListViewAdapter(context, COM_SOLDAVIK_FLOWERCLOCK_Constant.more));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 rates and 1 shares, so the order of Constant.more must match; any
                // other row only closes the popup.
                switch (position) {
                    case 0:
                        COM_SOLDAVIK_FLOWERCLOCK_Helper.rate(context);
                        break;
                    case 1:
                        COM_SOLDAVIK_FLOWERCLOCK_Helper.share(context);
                        break;
                }
                window.dismiss();
            }
        });
        window.showOnAnchor(v, COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow.BELOW, COM_SOLDAVIK_FLOWERCLOCK_RelativePopupWindow.CENTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        COM_SOLDAVIK_FLOWERCLOCK_CropImage.ActivityResult result = null;

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns a content URI in the result intent, which goes straight
                    // to the cropper.
                    final Uri selectedImage = data.getData();
                    startCrop(selectedImage);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(context, "Cancelled image load", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result intent does not carry the image; it is read from the photo
                    // file passed as EXTRA_OUTPUT.
                    startCrop(Uri.fromFile(photo));
                }
                break;
            case COM_SOLDAVIK_FLOWERCLOCK_CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The result is parsed before resultCode is checked so the error branch can read
                // getError from it.
                result = COM_SOLDAVIK_FLOWERCLOCK_CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The compressor takes a File, so the cropped URI is turned into a filesystem
                    // path first.
                    String picturePath = getRealPath(resultUri);
                    try {
                        Bitmap b = new COM_SOLDAVIK_FLOWERCLOCK_Compressor(context).compressToBitmap(new File(picturePath));
                        // The rotation uses the crop result URI together with the compressed
                        // bitmap, so the stored bitmap has the same orientation handling whichever
                        // source it came from.
                        COM_SOLDAVIK_FLOWERCLOCK_Constant.clicked = COM_SOLDAVIK_FLOWERCLOCK_Helper.rotateImageIfRequired(context, b, resultUri);
                        // Edit opens only once the photo is in Constant.clicked.
                        startActivity(new Intent(getApplicationContext(), COM_SOLDAVIK_FLOWERCLOCK_Edit.class));
                    } catch (Exception e) {
                        // Any failure in compressing or rotating is shown through Helper.show, and
                        // Edit is not opened.
                        COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, e.toString());
                    }

                } else if (resultCode == COM_SOLDAVIK_FLOWERCLOCK_CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, result.getError().toString());
                }
                break;
        }
    }

    public void startCrop(Uri selectedImage) {
        // The source URI is kept in Constant.cropuri before the crop activity starts.
        COM_SOLDAVIK_FLOWERCLOCK_Constant.cropuri = selectedImage;
        COM_SOLDAVIK_FLOWERCLOCK_CropImage.activity(selectedImage).start(this);
    }

    /**
     * The argument is the request code used for the result; gallery passes 1.
     */
    public void chooseImage(int REQUEST_GALLERY) {
        Intent intent = new Intent(android.content.Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY);

    }

    /**
     * createTempFile adds a unique suffix to the timestamped prefix, so two photos taken in the
     * same second still get different files; it throws IOException if the Pictures directory
     * cannot be written, which camera catches.
     */
    public static File createImageFile(Context con) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Returns the URI's own path when the resolver gives no cursor, otherwise the DATA column of
     * the first row; on an exception path is still null and null is returned after the message is
     * shown.
     */
    public String getRealPath(Uri contentUri) {
        Cursor cursor = null;
        String path = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);

            if (cursor == null) {
                path = contentUri.getPath();
                return path;
            } else {
                cursor.moveToNext();
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
                return path;
            }

        } catch (Exception e) {
            COM_SOLDAVIK_FLOWERCLOCK_Helper.show(context, e.toString());
            System.out.println("AAA : " + e.toString());
            return path;
        } finally {
            // The finally block closes the cursor on every path, including both early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the activities below Home in this task, so back from Home
        // leaves the app instead of returning to earlier screens.
        finishAffinity();
    }
}
