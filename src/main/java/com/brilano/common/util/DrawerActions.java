package com.brilano.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.brilano.photoeditor2.R;

/**
 * What the drawer's rows do. The store links open the store app, or its web page when no app
 * handles market:// links.
 */
public class DrawerActions {

    public static void openCollage(Activity activity) {
        // Uri.encode escapes the space, giving search?q=Photo%20Collage.
        openStore(activity, "search?q=" + Uri.encode("Photo Collage"));
    }

    public static void openInstasquare(Activity activity) {
        openStore(activity, "search?q=" + Uri.encode("InstaSquare"));
    }

    public static void openRate(Activity activity) {
        openStore(activity, "details?id=" + activity.getPackageName());
    }

    public static void openHelp(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void openStore(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // Only the data changes. The ACTION_VIEW action and the same path are kept.
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + path));
        }
        activity.startActivity(intent);
    }
}
