/*
 * Draws a stroked arc spanning 270 degrees whose start angle is swept from 0 to 360 by an
 * endlessly repeating, one-second, linear animator, with each animation frame redrawing the view.
 * Callers drive it with resumeAnimations and pauseAnimations.
 */
package com.syviza.teleport.util.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A plain spinner: a turning arc whose animation is paused while nothing loads.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels converted to pixels: at density 2 the stroke is 8 px
        // wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void resumeAnimations() {
        // Resuming picks up from the paused point rather than restarting at 0; the first call has
        // nothing to resume, so it starts the animator.
        if (animator.isStarted()) {
            animator.resume();
        } else {
            animator.start();
        }
    }

    public void pauseAnimations() {
        animator.pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting the bounds by the full stroke
        // width keeps it inside the view: a 100 px view with an 8 px stroke draws within 8..92.
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, angle, 270f, false, paint);
    }
}
