package com.syviza.teleport.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The person over the background, cropped to fill the view like the background. In collage mode
 * the user drags, pinches and turns the person; the state keeps that placement in image pixels, in
 * the order the blend applies it (translate, then zoom, then rotate). A style n shows an n x n grid
 * instead, and the index of a tapped cell goes to the listener.
 */
public class CollageImageView extends AppCompatImageView {

    /**
     * Immutable placement: x and y are an offset in image pixels, applied before the fit scale;
     * rotation is in degrees and zoom is a factor, 1 meaning unchanged.
     */
    public static final class CollageState {
        private final float x;
        private final float y;
        private final float rotation;
        private final float zoom;

        public CollageState(float x, float y, float rotation, float zoom) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
            this.zoom = zoom;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getRotation() {
            return rotation;
        }

        public float getZoom() {
            return zoom;
        }
    }

    /**
     * No offset, no turn and zoom 1, which puts the person exactly over the background.
     */
    private static final CollageState ALIGNED = new CollageState(0f, 0f, 0f, 1f);

    private final Paint gridPaint = new Paint();
    private CollageState state = ALIGNED;
    private boolean collageMode;
    private int style;
    private Function1<? super Integer, Unit> listener;
    // The gesture so far: pointer count, focus point, and spread and angle of two pointers
    private int lastCount;
    private float lastX;
    private float lastY;
    private float lastSpread;
    private float lastAngle;

    public CollageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX the view draws through the matrix built in applyState and does no fitting of
        // its own.
        setScaleType(ScaleType.MATRIX);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public CollageState getState() {
        return state;
    }

    public void setListener(Function1<? super Integer, Unit> listener) {
        this.listener = listener;
    }

    /** Turning collage mode off puts the person back in line with the background. */
    public void setCollageMode(boolean collageMode) {
        this.collageMode = collageMode;
        if (!collageMode) {
            clear();
        }
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void hide() {
        setStyle(0);
    }

    /** Drops the placement of the image shown before, so the next one shows in line. */
    public void clear() {
        state = ALIGNED;
        applyState();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    private void applyState() {
        Drawable drawable = getDrawable();
        // Called from the super constructor too, before the fields are set
        if (state == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        float scale = fitScale(drawable);
        Matrix matrix = new Matrix();
        // Rotation and zoom pivot on the image origin, and the offset comes after them, so x and y
        // stay in image pixels; the fit scale then turns them into view pixels (fit scale 2: x of
        // 10 moves 20 view pixels).
        matrix.setRotate(state.rotation);
        matrix.postScale(state.zoom, state.zoom);
        matrix.postTranslate(state.x, state.y);
        matrix.postScale(scale, scale);
        // Centres the scaled image so the side that overflows is cropped evenly: a 960 x 1280
        // image in a 1080 x 1920 view scales by 1.5 to 1440 x 1920 and shifts by -180, 0.
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    /** The scale that makes the image fill the view, as the background does. */
    private float fitScale(Drawable drawable) {
        // The larger ratio makes the image cover the view on both axes; the other axis overflows.
        return Math.max(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style 0 or 1 draws no line; style n draws n - 1 lines each way.
        for (int i = 1; i < style; i++) {
            float x = getWidth() * i / (float) style;
            float y = getHeight() * i / (float) style;
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In grid mode every touch is taken, and only the lift reports a cell.
        if (style > 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                // The clamp sends a touch on the right or bottom edge (x equal to the width) to
                // the last cell. Cells are counted row by row: in a 3 x 3 grid the bottom right is
                // 8.
                int column = Math.min(style - 1, (int) (event.getX() * style / getWidth()));
                int row = Math.min(style - 1, (int) (event.getY() * style / getHeight()));
                listener.invoke(row * style + column);
            }
            return true;
        }
        if (!collageMode || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // On POINTER_UP the lifting finger is still in the event; it is left out of the count and
        // the focus so the focus does not jump.
        int count = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                ? event.getPointerCount() - 1 : event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (count == event.getPointerCount() || i != event.getActionIndex()) {
                x += event.getX(i) / count;
                y += event.getY(i) / count;
            }
        }
        // Spread and angle come from pointers 0 and 1 only, so a third finger shifts the focus but
        // neither zooms nor turns.
        float spread = count > 1 ? (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) : 0;
        float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) : 0;
        // A finger added or lifted changes the count, so that event only sets a new baseline and
        // moves nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            float scale = fitScale(getDrawable());
            // The spread check keeps two pointers on the same spot from dividing by zero.
            float zoom = count > 1 && lastSpread > 0 ? state.zoom * spread / lastSpread : state.zoom;
            float rotation = count > 1 ? state.rotation + angle - lastAngle : state.rotation;
            // The focus moves in view pixels, and dividing by the fit scale keeps the state in
            // image pixels.
            state = new CollageState(state.x + (x - lastX) / scale, state.y + (y - lastY) / scale, rotation, zoom);
            applyState();
        }
        // Zero after the last finger lifts matches no count, so nothing moves until a new gesture
        // sets a baseline.
        lastCount = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : count;
        lastX = x;
        lastY = y;
        lastSpread = spread;
        lastAngle = angle;
        return true;
    }
}
