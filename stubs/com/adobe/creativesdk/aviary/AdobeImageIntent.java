// Stand-in for the Adobe image editor's launch intent: an explicit Intent to ImageEditorActivity.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

public class AdobeImageIntent {
    /** Launch extras; the input image is the intent's data. */
    public static final String EXTRA_OUTPUT_URI = "extra-output-uri";
    public static final String EXTRA_OUTPUT_FORMAT = "extra-output-format";
    public static final String EXTRA_OUTPUT_QUALITY = "extra-output-quality";
    public static final String EXTRA_OUTPUT_MEGAPIXELS = "extra-output-megapixels";
    /** Result extra: whether the image was edited. */
    public static final String EXTRA_BITMAP_CHANGED = "bitmap-changed";

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ImageEditorActivity.class);
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder withOutput(Uri uri) {
            intent.putExtra(EXTRA_OUTPUT_URI, uri);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_OUTPUT_FORMAT, format.name());
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            intent.putExtra(EXTRA_OUTPUT_MEGAPIXELS, size.getMegaPixels());
            return this;
        }

        public Builder withOutputQuality(int quality) {
            intent.putExtra(EXTRA_OUTPUT_QUALITY, quality);
            return this;
        }

        public Builder withNoExitConfirmation(boolean value) {
            intent.putExtra("extra-no-exit-confirmation", value);
            return this;
        }

        public Builder saveWithNoChanges(boolean value) {
            intent.putExtra("extra-save-with-no-changes", value);
            return this;
        }

        public Builder withPreviewSize(int size) {
            intent.putExtra("extra-preview-size", size);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
