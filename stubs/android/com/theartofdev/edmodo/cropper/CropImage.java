/*
 * Stand-in for Android-Image-Cropper, which no registry here serves: only the members the app
 * calls. activity().start() opens CropImageActivity, which lets the user pick an image and answers
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE with its Uri; getActivityResult() reads that answer.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        // Reads the Uri from the intent's data, while the library reads a result object from an
        // extra.
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri) {
            super(uri);
        }
    }
}
