/*
 * Draws a 270-degree arc that moves 8 degrees further each frame while the spinning flag is set.
 * startSpinning sets the flag and invalidates once; from then on onDraw asks for the next
 * animation frame itself. stopSpinning clears the flag and resets the angle, after which onDraw
 * returns before drawing, so no further frames are scheduled.
 */
package com.prirovik.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc shown while something loads. It draws nothing unless it is spinning.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    /**
     * Start angle of the arc in degrees, kept within 0 to 359 by the modulo in onDraw.
     */
    private float angle = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        // A tenth of the shorter side, with a 4 px floor: a 100 x 60 view gets 6 px, a 30 x 30
        // view gets 3, which rises to 4.
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // The stroke is centred on these bounds, so insetting by a full stroke width keeps it
        // inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Each frame turns the arc a little further and asks for the next frame.
        angle = (angle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
