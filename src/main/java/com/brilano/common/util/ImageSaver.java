package com.brilano.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSaver {
    private static ImageSaver instance;

    public static synchronized ImageSaver getInstance() {
        if (instance == null) {
            instance = new ImageSaver();
        }
        return instance;
    }

    /**
     * The longer side of a decoded bitmap is at most this many pixels: 2048 / imageCount, but never
     * below 256 (1 photo: 2048, 4: 512, 9: 256).
     */
    public static int maxSide(int imageCount) {
        return Math.max(256, 2048 / Math.max(1, imageCount));
    }

    /**
     * Decodes the photo at a content or file Uri, subsampled by a power of two so that its longer
     * side is at most maxSide(imageCount). Returns null when it can't be read.
     */
    public Bitmap loadScaledBitmap(Context context, Uri uri, int imageCount) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int bound = maxSide(imageCount);
        int sampleSize = 1;
        while ((longer + sampleSize - 1) / sampleSize > bound) { // decoders round up
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(resolver, uri, options);
    }

    private Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes jpegData, or source as JPEG at quality 100 when jpegData is null, to
     * directory/filename and registers it in MediaStore.Images. Returns the inserted content Uri,
     * or null when writing fails.
     */
    public Uri saveToGallery(Context context, ContentResolver resolver, String title, long dateTaken,
                             String directory, String filename, Bitmap source, byte[] jpegData) {
        File folder = new File(directory);
        folder.mkdirs();
        File file = new File(folder, filename);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (jpegData != null) {
                out.write(jpegData);
            } else if (!source.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            close(out);
        }

        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
