/*
 * Acts as the MediaStore images provider in tests, keeping rows in memory with each row's id equal
 * to its 1-based position in the list. addPhoto writes a solid-colour PNG to the cache directory
 * and inserts its path, while call inserts a path the app hands over. query lists the ids from
 * highest to lowest, and openFile maps an id back to the stored DATA path and opens that file.
 * delete and update change nothing, so an id keeps pointing at the same row.
 */
package com.brilano.photoeditor2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's photo library in a test: MediaStore.Images rows (newest first) whose files the test
 * makes, and the rows the app inserts when it saves.
 */
public class TestMediaProvider extends ContentProvider {
    /**
     * Index i holds the row with id i + 1; insert, query and openFile all rely on this.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    public static TestMediaProvider install() {
        // "media" is MediaStore's authority, so resolver calls on MediaStore image Uris reach this
        // instance.
        return Robolectric.setupContentProvider(TestMediaProvider.class, "media");
    }

    /** A w x h photo of one colour; returns its content Uri. */
    public Uri addPhoto(int width, int height, int color) throws IOException {
        // The name uses the row count before the insert, so photo0.png becomes id 1 and photo1.png
        // becomes id 2.
        File file = new File(getContext().getCacheDir(), "photo" + rows.size() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only _ID is returned, whatever the projection, selection or sort order. With three rows
        // the ids come out 3, 2, 1, so the newest row is first.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
        for (int i = rows.size(); i > 0; i--) {
            cursor.addRow(new Object[] {(long) i});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseId reads the last path segment. An id outside 1..rows.size() throws
        // IndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
        String path = rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.Images.Media.DATA);
        // parseMode turns "r", "w" and similar modes into flags, so a resolver output stream
        // writes straight into the stored file.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** MediaStore.scanFile: the file becomes a row, answered with its content Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ContentValues values = new ContentValues();
        // arg is taken as the file path; method and extras are never read.
        values.put(MediaStore.Images.Media.DATA, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
