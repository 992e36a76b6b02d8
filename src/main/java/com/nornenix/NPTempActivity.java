/*
 * Hosts a shared CropActivityBase helper, so the helper can ask for permissions and receive
 * activity results through a real activity. onCreate takes the helper from CropActivityRegistry,
 * attaches this activity and starts the permission check. The permission reply and later activity
 * results are passed back to the helper. A non-OK result or an unknown permission request code
 * closes the activity.
 */
package com.nornenix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;


public final class NPTempActivity extends AppCompatActivity {
    private CropActivityBase helper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK; any other result code closes this screen without calling the
        // helper.
        if (resultCode != -1) {
            finish();
            return;
        }
        Uri createImageUri=null;
        if (requestCode == 200) {
            // Without result data the image was written to the URI prepared beforehand
            if (intent != null) {
                createImageUri = intent.getData();
            } else {
                createImageUri = helper.createImageUri();
            }
            // The picked image is the crop's source.
            helper.outputUri = createImageUri;
            helper.startCrop();
        } else if (requestCode == 69) {
            // For request code 69 the helper receives the URI from createImageUri as the cropped
            // image.
            helper.onImageCropped(helper.createImageUri());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CropActivityBase instance = CropActivityRegistry.Companion.getInstance().getCropActivity();
        helper = instance;
        instance.setActivity(this);
        helper.checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 201 is forwarded to the helper; any other code closes the activity.
        if (requestCode != 201) {
            finish();
            return;
        }
        helper.onPermissionResult(grantResults);
    }
}
