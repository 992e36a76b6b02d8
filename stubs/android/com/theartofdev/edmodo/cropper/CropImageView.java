/* Stand-in for Android-Image-Cropper's result type (see CropImage). */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {
    }

    /**
     * Only the Uri is kept, unlike the library's fuller result.
     */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
