/*
 * Base for an activity that asks for image-read permission, hands off to a subclass's picker, then
 * crops the chosen image with uCrop and reports the outcome. checkPermission leads either to
 * launchImagePicker or to a permission request whose result goes to onPermissionResult; startCrop
 * crops outputUri into a file from createImageUri, and onImageCropped forwards the result. The
 * activity field must be set through setActivity first, since these steps call into it.
 */
package com.nornenix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.nornenix.model.AppSession;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public abstract class CropActivityBase extends MainActivity {
    protected Activity activity;
    protected CropCancelListener cancelListener;
    private UCrop cropper;
    public String imageName;
    protected Uri outputUri;
    protected CropResultListener resultListener;
    private int themeColor;

    protected abstract void launchImagePicker();

    @SuppressLint("ResourceAsColor")
    public void startCrop() {
        // The uCrop request is built once and cached, so outputUri, imageName and themeColor are
        // read only on the first call; later calls restart the same request.
        if (cropper == null) {
            Uri uri = outputUri;
            Uri destinationUri = createImageUri();
            cropper = UCrop.of(uri, destinationUri);
            UCrop croper = cropper;
            croper.useSourceImageAspectRatio();
            cropper = croper;
            UCrop.Options options = new UCrop.Options();
            options.setFreeStyleCropEnabled(true);
            options.setToolbarColor(themeColor);
            options.setStatusBarColor(themeColor);
            options.setActiveWidgetColor(themeColor);
            croper = cropper;
            croper.withOptions(options);
            cropper = croper;
        }
        cropper.start(activity);
    }

    protected Uri createImageUri() {
        String parent;
        File dir;
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            parent = file.getAbsolutePath();
        } else {
            dir = Environment.getDataDirectory();
            parent = dir.getAbsolutePath();
        }
        // For example imageName "p1" with external storage mounted gives Pictures/<app
        // name>/p1.jpg under the public directory; a null imageName yields "null.jpg".
        String imagePath = parent + "/" + AppSession.getAppName();
        File imagesFolder = new File(imagePath);
        if (!imagesFolder.exists()) {
            imagesFolder.mkdir();
        }
        String str = imageName + ".jpg";
        return Uri.fromFile(new File(imagesFolder, str));
    }

    public void onCropError(Uri errorUri) {
    }

    public void onImageCropped(Uri resultUri) {
        if (resultListener != null) {
            resultListener.onResult(resultUri);
        }
        activity.finish();
    }

    public void onPermissionResult(int[] grantResults) {
        // 0 is the granted result; an empty array, as on a cancelled request, counts as refusal
        // and ends the activity.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            launchImagePicker();
        } else {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            activity.finish();
        }
    }

    public void checkPermission() {
        // Only API 33 and above check READ_MEDIA_IMAGES here; older versions go straight to the
        // picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != 0) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 201);
            } else {
                launchImagePicker();
            }
        } else {
            launchImagePicker();
        }
    }

    public CropActivityBase setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
}
