// Small stand-in replacement of the image cropper library for this project.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/** Holder of the crop shape and crop result types (not a real view here). */
public final class CropImageView {

    private CropImageView() {
    }

    /** Shape of the crop window. */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /** Outcome of a crop: the cropped image uri, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
