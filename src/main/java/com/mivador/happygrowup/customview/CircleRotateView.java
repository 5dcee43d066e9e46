/*
 * Loading spinner. Each draw paints a white 270-degree arc, turns it 10 degrees and schedules the
 * next draw 30 ms later, so one full turn takes 36 frames, about 1.08 s.
 */
package com.mivador.happygrowup.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转的圆弧，表示加载中
 */
public class CircleRotateView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int angle;

    public CircleRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the 6-pixel stroke width so the stroke stays inside the view.
        oval.set(6, 6, getWidth() - 6, getHeight() - 6);
        canvas.drawArc(oval, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(30);
    }
}
