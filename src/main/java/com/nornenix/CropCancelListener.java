/*
 * Callback fired when image permission is refused, before the hosting activity finishes.
 */
package com.nornenix;

public interface CropCancelListener {
    void onCancel();
}
