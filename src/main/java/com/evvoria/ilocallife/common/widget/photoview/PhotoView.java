/*
 * Draws its image through two matrices: mBaseMatrix fits the drawable centred in the view, and
 * mSuppMatrix holds the user's zoom and pan on top of it. Gestures change only the support matrix;
 * applyMatrix combines both, corrects the position and sets the result. getScale reads the support
 * matrix, so 1 means fitted. Touch handling and scale type are untouched until enable() is called.
 */
package com.evvoria.ilocallife.common.widget.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that, once enable() is called, fits its image in the centre and zooms it with a
 * pinch (1x to 4x) or a double tap (1x/2x), panning while zoomed.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final float MAX_SCALE = 4f;

    private boolean mEnabled;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns on the zoom and pan gestures.
     */
    public void enable() {
        mEnabled = true;
        // MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector follow the gesture for scrolls and double
                // taps.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The factor is the target over the current scale: at 1 it gives 2 / 1 = 2; at any
                // scale above 1, such as 3, it gives 1 / 3, back to fitted.
                zoomBy((getScale() > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE) / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        updateBaseMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Zoom always scales x and y alike, so the x scale is the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mEnabled) {
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mEnabled) {
            // Refits to the new size while keeping the current zoom and pan.
            updateBaseMatrix();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        // While zoomed (or pinching) the pager must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        // Both detectors see every event; returning true keeps the rest of the gesture coming
        // here.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the resulting scale to 1..4 and scales by the ratio that reaches it: at 3 with
        // factor 2, the target is 4 and f is 4 / 3.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
        float f = target / getScale();
        mSuppMatrix.postScale(f, f, focusX, focusY);
        applyMatrix();
    }

    /**
     * FIT_CENTER by hand: the drawable's bounds mapped into the view's, keeping its aspect.
     */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Skipped until there is a drawable and a measured size; the old base matrix stays.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 400 x 200 drawable in a 200 x 200 view scales by 0.5 to 200 x 100 and moves
        // down 50 to centre.
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps the image centred when smaller than the view and its edges at the view's otherwise.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            mSuppMatrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
        }
        // Rebuilt after the correction, which went into the support matrix.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * Shift for one axis: a span of 100 starting at 30 in a 200 view gives (200 - 100) / 2 - 30 =
     * 20, centring it; a larger span starting at 40 gives -40, and one ending at 100 gives 100,
     * pinning that edge.
     */
    private static float fix(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
