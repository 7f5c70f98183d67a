/*
 * Draws a stroked 270-degree arc and, while running, turns it 8 degrees per frame by asking for
 * another frame from each onDraw; runAnimation starts or stops that loop, and dispose stops it.
 */
package com.valrorio.meridian.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc, shown while something loads. */
public class MeridianLoader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean running;
    private float angle;

    public MeridianLoader(Context context) {
        this(context, null);
    }

    public MeridianLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    public void setTintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void runAnimation(boolean run) {
        running = run;
        invalidate();
    }

    /** Stops the animation for good; the view can be dropped. */
    public void dispose() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side keeps the arc circular; a 100 px view gives an arc from 10 to 90 with a
        // 10 px stroke, which stays inside.
        float size = Math.min(getWidth(), getHeight());
        paint.setStrokeWidth(size / 10);
        float inset = size / 10;
        arc.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(arc, angle, 270, false, paint);
        if (running) {
            // Modulo keeps the angle within 0 to 352, wrapping back to 0 after 45 frames.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
