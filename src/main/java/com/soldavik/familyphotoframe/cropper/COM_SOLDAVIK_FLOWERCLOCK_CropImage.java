/*
 * Pairs a launcher that starts the crop activity for a result with a reader that turns the
 * returned intent into a result object. The caller starts with activity(uri).start(this), then in
 * onActivityResult checks for request code 203 and passes the data intent to getActivityResult.
 * The activity returns the cropped file as the intent's data, and a failure as a serializable
 * extra under EXTRA_ERROR.
 */
package com.soldavik.familyphotoframe.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the crop screen for a result and reads that result back.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /**
     * The result code the crop screen sets when it fails, sent together with the error extra.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    /**
     * Package-private, so only the crop classes in this package write or read it directly.
     */
    static final String EXTRA_ERROR = "com.soldavik.familyphotoframe.cropper.ERROR";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop screen's result, or null when the intent carries none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        // An Exception is Serializable, so it travels in the intent as is; a missing extra gives
        // null.
        Exception error = (Exception) data.getSerializableExtra(EXTRA_ERROR);
        // An intent with neither a Uri nor an error gives null rather than an empty result.
        if (data.getData() == null && error == null) return null;
        return new ActivityResult(data.getData(), error);
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public void start(Activity activity) {
            // The source goes in as the intent's data, which is where the crop activity reads it
            // with getData.
            Intent intent = new Intent(activity, COM_SOLDAVIK_FLOWERCLOCK_CropImageActivity.class).setData(source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        private ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image's file. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed, or null. */
        public Exception getError() {
            return error;
        }
    }
}
