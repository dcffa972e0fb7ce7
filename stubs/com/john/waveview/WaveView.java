// Stand-in for the WaveView library's view: draws a filled wave up to the level set by setProgress (0..100).
package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one still wave in a fixed colour and reads no custom XML attributes, whereas the library's
 * view takes its colours and wave settings from them.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xAA4FC3F7);
    }

    /** The fill level in percent, clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || progress == 0) {
            return;
        }
        float level = height - height * progress / 100f;
        float amplitude = progress < 100 ? height / 40f : 0;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / width));
        }
        path.lineTo(width, level);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
