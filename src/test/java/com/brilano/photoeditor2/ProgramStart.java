/*
 * Starts the app as a launcher would and reports its first screen: start() names the launcher
 * activity, launches it, prints the visible view tree through print, and draws the same decor view
 * into a bitmap that is written out as a PNG.
 */
package com.brilano.photoeditor2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of starting the program (the README's start command): Robolectric creates
 * PhotoEditorApplication and launches the manifest's launcher activity; this prints what the
 * screen shows and saves a picture of it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage gives null when the manifest marks no activity as launcher,
        // and the next line then throws NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launcher.getComponent().getClassName());
        View root = launch().getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero, so the launched window must already be laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Prints depth-first, adding two spaces per level, and skips an invisible or gone view
     * together with its whole subtree. A line reads like '  TextView #title "Hi"': the class name,
     * then the id's entry name, then the quoted text.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
