// Stand-in for the Adobe image editor: in onCreate, copies the input image unedited to the output Uri and finishes.
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageEditorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(AdobeImageIntent.EXTRA_OUTPUT_URI);
        boolean saved = false;
        try {
            saved = output != null && save(getIntent(), output);
        } catch (Exception e) {
            Log.w("ImageEditorActivity", "cannot save to " + output, e);
        }
        if (saved) {
            Intent result = new Intent();
            result.setData(output);
            result.putExtra(AdobeImageIntent.EXTRA_OUTPUT_URI, output);
            // Always false here, since nothing is edited; the Adobe editor reports true when the
            // user changed the image.
            result.putExtra(AdobeImageIntent.EXTRA_BITMAP_CHANGED, false);
            setResult(RESULT_OK, result);
        } else { // unreadable input or unwritable output
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean save(Intent intent, Uri output) throws IOException {
        long maxPixels = intent.getIntExtra(AdobeImageIntent.EXTRA_OUTPUT_MEGAPIXELS, 0) * 1000000L;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(intent.getData(), options);
        long pixels = (long) options.outWidth * options.outHeight;
        // Subsample by powers of two while at least maxPixels remain, then scale down exactly.
        int sample = 1;
        while (maxPixels > 0 && pixels / (4L * sample * sample) >= maxPixels) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(intent.getData(), options);
        if (bitmap == null) {
            return false;
        }
        pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        if (maxPixels > 0 && pixels > maxPixels) {
            double scale = Math.sqrt((double) maxPixels / pixels);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        }
        String format = intent.getStringExtra(AdobeImageIntent.EXTRA_OUTPUT_FORMAT);
        OutputStream out;
        if ("file".equals(output.getScheme())) {
            File file = new File(output.getPath());
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(output);
        }
        try {
            return bitmap.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
                    intent.getIntExtra(AdobeImageIntent.EXTRA_OUTPUT_QUALITY, 90), out);
        } finally {
            out.close();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
