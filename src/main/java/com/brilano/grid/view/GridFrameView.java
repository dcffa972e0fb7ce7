/*
 * Draws a photo collage in one of LAYOUT_COUNT layouts and maps touches back to its cells. The
 * layout strings are parsed once into fractional cell rectangles. drawGrid paints the frame
 * texture over the whole area, then draws each cell as a rounded rectangle, either centre-cropping
 * Globals.bitmaps[i] or filling it with EMPTY_COLOR. onDraw and renderBitmap both go through
 * drawGrid, so a render matches the screen except for the add-image icons. Taps and long presses
 * go through a GestureDetector to cellAt and are reported to Globals.host.
 */
package com.brilano.grid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brilano.grid.Globals;

import java.io.IOException;
import java.io.InputStream;

/**
 * The collage: the cells of one of 40 layouts over the frame texture. Cell i shows Globals.bitmaps[i].
 */
public class GridFrameView extends View {
    // One layout a string, one cell a word "xywh" in hex twelfths of the square, in reading order.
    private static final String[] LAYOUTS = {
            "00cc", "006c 606c", "00c6 06c6", "004c 404c 804c", "00c4 04c4 08c4",
            "006c 6066 6666", "00c6 0666 6666", "0066 606c 0666", "0066 6066 06c6",
            "0066 6066 0666 6666", "003c 303c 603c 903c", "00c3 03c3 06c3 09c3",
            "008c 8044 8444 8844", "00c8 0844 4844 8844", "0044 408c 0444 0844",
            "0044 4044 8044 04c8", "0066 6066 0646 4646 8646", "0046 4046 8046 0666 6666",
            "0066 6064 6464 0666 6864", "0064 6066 0464 6666 0864",
            "0046 4046 8046 0646 4646 8646", "0064 6064 0464 6464 0864 6864",
            "0044 4044 8044 0444 4444 8444 0844 4844 8844",
            "0036 3036 6036 9036 0636 3636 6636 9636",
            "0063 6063 0363 6363 0663 6663 0963 6963",
            "0088 8044 8444 0844 4844 8844", "0064 6064 04c4 0864 6864",
            "0046 404c 8046 0646 8646", "0044 4044 8044 04c4 0844 4844 8844",
            "0044 404c 8044 0444 8444 0844 8844", "0084 8048 0448 4444 4884",
            "00c4 0448 4448 8448", "004c 4084 4484 4884", "00c6 0636 3636 6636 9636",
            "006c 6063 6363 6663 6963", "0034 3034 6034 9034 04c4 0834 3834 6834 9834",
            "0064 6064 0434 3434 6434 9434 0864 6864", "0088 804c 0884",
            "00c4 0464 6464 0844 4844 8844", "0033 306c 9033 0333 9333 0633 9633 0933 9933"};
    /**
     * Built once when the class loads. Each cell becomes {left, top, right, bottom} as fractions
     * of the square, so drawing and hit-testing only have to scale by the current size.
     */
    private static final float[][][] CELLS = parse();
    public static final int LAYOUT_COUNT = LAYOUTS.length;
    /**
     * Must be at least the largest layout's cell count, because drawGrid indexes Globals.bitmaps,
     * which has this many slots, by cell number.
     */
    public static final int MAX_CELLS = 9; // the largest layout's cell count
    private static final int EMPTY_COLOR = 0xFFB0BEC5;

    private static int borderId = -1; // the chosen frame outlives a rebuilt grid

    private int grid = 0;
    private float lineThickness = Globals.lineThickness;
    private float cornerRadius = Globals.cornerRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final GestureDetector detector;

    public GridFrameView(Context context) {
        super(context);
        borderPaint.setColor(Color.WHITE);
        loadBorder();
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown claims the gesture. Otherwise the view would receive
                // no later events, and taps and long presses would never fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A -1 from cellAt is ignored, and so is any tap made before a host is set.
                int i = cellAt(e.getX(), e.getY());
                if (i >= 0 && Globals.host != null) {
                    Globals.host.onPreviewSelected(i);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int i = cellAt(e.getX(), e.getY());
                if (i >= 0 && Globals.host != null) {
                    Globals.host.onPreviewLongPress(i, new Point((int) e.getX(), (int) e.getY()));
                }
            }
        });
    }

    private static float[][][] parse() {
        float[][][] out = new float[LAYOUTS.length][][];
        for (int g = 0; g < LAYOUTS.length; g++) {
            String[] words = LAYOUTS[g].split(" ");
            out[g] = new float[words.length][];
            for (int i = 0; i < words.length; i++) {
                int[] d = new int[4];
                for (int k = 0; k < 4; k++) {
                    d[k] = Character.digit(words[i].charAt(k), 16);
                }
                // Example: "606c" gives x=6, y=0, w=6, h=12, so {0.5, 0, 1, 1}, the right half of
                // the square.
                out[g][i] = new float[] {d[0] / 12f, d[1] / 12f, (d[0] + d[2]) / 12f, (d[1] + d[3]) / 12f};
            }
        }
        return out;
    }

    public static int cellCount(int grid) {
        return CELLS[grid].length;
    }

    // A number outside 0..39 (Globals.gridNumber is -1 until a layout is chosen) keeps the layout.
    public void setGridNumber(int n) {
        if (n >= 0 && n < LAYOUT_COUNT) {
            grid = n;
        }
        invalidate();
    }

    public int getImageListSize() {
        return CELLS[grid].length;
    }

    public void setPreviewAt(Bitmap bitmap, int i) {
        // Writes the shared slot, so the bitmap stays with cell i when the layout changes or the
        // view is rebuilt.
        Globals.bitmaps[i] = bitmap;
        invalidate();
    }

    public void setLineThickness(float t) {
        lineThickness = t;
        if (Globals.gridView == this) {
            Globals.lineThickness = t; // a rebuilt grid keeps it, as the seek bar does
        }
        invalidate();
    }

    // r: pixels of the on-screen grid
    public void setCornerRadius(float r) {
        cornerRadius = r;
        if (Globals.gridView == this) {
            Globals.cornerRadius = r;
        }
        invalidate();
    }

    public void setCustomBorderId(int id) {
        borderId = id;
        loadBorder();
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    private void loadBorder() {
        // A borderId of -1 selects the default asset; 3, for example, gives
        // images/frames/s_frame_3.png.
        String path = "images/frames/s_frame_" + (borderId < 0 ? "default" : String.valueOf(borderId)) + ".png";
        borderPaint.setShader(null); // plain white without the texture
        try {
            InputStream in = getContext().getAssets().open(path);
            borderPaint.setShader(new BitmapShader(BitmapFactory.decodeStream(in), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The collage at w x h, without the add-image icons; the caller owns the bitmap.
    public Bitmap renderBitmap(int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawGrid(new Canvas(out), w, h, false);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas, getWidth(), getHeight(), true);
    }

    private void drawGrid(Canvas canvas, int w, int h, boolean icons) {
        // The corner radius and the texture are sized for the on-screen grid width, while the
        // thickness is already a fraction of w. Example: with gridWidth 1000 and w 500, scale is
        // 0.5, so a radius of 20 is drawn as 10.
        float scale = Globals.gridWidth > 0 ? (float) w / Globals.gridWidth : 1f;
        float t = lineThickness * w;
        float r = cornerRadius * scale;
        if (borderPaint.getShader() != null) {
            matrix.setScale(scale, scale);
            borderPaint.getShader().setLocalMatrix(matrix);
        }
        // The whole area is painted with the border first, and the cells are drawn on top, so the
        // gaps left between them show as borders.
        canvas.drawRect(0, 0, w, h, borderPaint);
        float[][] cells = CELLS[grid];
        for (int i = 0; i < cells.length; i++) {
            // The cells share the square less the outer border; each gives up t/2 on every side,
            // so borders between cells are as wide as the outer one.
            float[] c = cells[i];
            // Example: w=h=1000 and thickness 0.025 give t=25. Cell {0,0,0.5,1} becomes 25..487.5
            // across, and {0.5,0,1,1} becomes 512.5..975, leaving a 25-pixel gap between them and
            // the same width at each edge.
            rect.set(t + c[0] * (w - t), t + c[1] * (h - t), c[2] * (w - t), c[3] * (h - t));
            Bitmap b = Globals.bitmaps[i];
            if (b != null) {
                // centre crop
                float k = Math.max(rect.width() / b.getWidth(), rect.height() / b.getHeight());
                matrix.setScale(k, k);
                matrix.postTranslate(rect.centerX() - b.getWidth() * k / 2, rect.centerY() - b.getHeight() * k / 2);
                BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(matrix);
                cellPaint.setShader(shader);
                canvas.drawRoundRect(rect, r, r, cellPaint);
                // Cleared so that an empty cell is drawn with the plain colour instead of the
                // previous cell's shader.
                cellPaint.setShader(null);
            } else {
                cellPaint.setColor(EMPTY_COLOR);
                canvas.drawRoundRect(rect, r, r, cellPaint);
                Bitmap a = Globals.addImageBitmap;
                if (icons && a != null) {
                    // at its size, or smaller to fit a small cell
                    float k = Math.min(1f, 0.6f * Math.min(rect.width(), rect.height()) / Math.max(a.getWidth(), a.getHeight()));
                    float dx = a.getWidth() * k / 2, dy = a.getHeight() * k / 2;
                    rect.set(rect.centerX() - dx, rect.centerY() - dy, rect.centerX() + dx, rect.centerY() + dy);
                    canvas.drawBitmap(a, null, rect, cellPaint);
                }
            }
        }
    }

    // The cell under (x, y) in view coordinates, or -1 outside the view; a border counts for its nearer cell.
    public int cellAt(float x, float y) {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0 || x < 0 || y < 0 || x > w || y > h) {
            return -1;
        }
        float t = lineThickness * w;
        // Reverses drawGrid's mapping: shifting by t/2 and dividing by w-t places each gap's
        // midpoint on a cell boundary. Example: w=1000, t=25, x=500 gives 487.5/975 = 0.5. The
        // clamp keeps the edges inside the half-open ranges.
        float u = Math.max(0f, Math.min(0.9999f, (x - t / 2) / (w - t)));
        float v = Math.max(0f, Math.min(0.9999f, (y - t / 2) / (h - t)));
        float[][] cells = CELLS[grid];
        for (int i = 0; i < cells.length; i++) {
            if (u >= cells[i][0] && u < cells[i][2] && v >= cells[i][1] && v < cells[i][3]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector gets each event first; the view's default handling runs only when
        // the detector declines it.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
