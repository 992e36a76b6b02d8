/*
 * Callback that receives the cropped image's Uri before the hosting activity finishes.
 */
package com.nornenix;

import android.net.Uri;

public interface CropResultListener {
    void onResult(Uri resultUri);
}
