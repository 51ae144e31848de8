/*
 * Lets a page image be pinch-zoomed, panned and tapped through one Matrix that maps drawable
 * coordinates to view coordinates. resetZoom builds the fitted matrix. The scale detector
 * multiplies it around the pinch focus, and onTouchEvent adds pan translations. After every
 * change, fixTranslation pulls the image back inside the view. A tap is mapped back through the
 * inverse matrix before it reaches the delegate.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.altario.p2g.gui.delegates.CoordinateProductDelegate;

/**
 * Image view of a circular page. Once made scalable, the image is fitted into the view and can be
 * zoomed with two fingers (from minScale up to three times) and moved while zoomed; a tap reports
 * its point in the image's own coordinates to the delegate. A view that is not scalable behaves
 * as a plain ImageView.
 */
public class TouchImageView extends ImageView {
    /**
     * Upper bound for saveScale, so the image never grows past three times its fitted size.
     */
    private static final float MAX_SCALE = 3f;

    /**
     * The current zoom, relative to the fitted image.
     */
    public float saveScale = 1f;
    /**
     * Lower bound for saveScale. Panning is allowed only while saveScale is above it.
     */
    public float minScale = 1f;

    /**
     * The only transform shared by zooming, panning, fitting and tap mapping. Every change is
     * pushed to the view with setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The previous touch point, used for the pan delta on each move.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean scalable;
    private CoordinateProductDelegate delegate;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float previousScale = saveScale;
                // For example, saveScale 2.5 and a gesture factor of 1.5 give 3.75, clamped to 3.
                // The matrix is then scaled by 3 / 2.5 = 1.2, not by 1.5.
                saveScale = Math.max(minScale, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
                float factor = saveScale / previousScale;
                // Scaling about the focus point keeps the spot between the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (delegate != null) {
                    float[] point = {e.getX(), e.getY()};
                    Matrix inverse = new Matrix();
                    // The inverse turns view pixels back into drawable pixels. For example, with a
                    // fit scale of 0.5 and no offset, a tap at (100, 200) reports (200, 400).
                    matrix.invert(inverse);
                    inverse.mapPoints(point);
                    delegate.onCoordinates(point[0], point[1]);
                }
                return true;
            }
        });
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
        if (scalable) {
            // MATRIX scale type is required for setImageMatrix to take effect.
            setScaleType(ScaleType.MATRIX);
            // This does nothing before the view has a size. onSizeChanged repeats it once the view
            // is laid out.
            resetZoom(getDrawable());
        }
    }

    public void setDelegate(CoordinateProductDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Fits the drawable into the view, centred, and sets the zoom back to minScale.
     */
    public void resetZoom(Drawable drawable) {
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // For example, a 1000×1500 view and a 2000×2000 drawable give min(0.5, 0.75) = 0.5. The
        // 1000×1000 result is shifted down by 250 to centre it.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        // saveScale is reset to minScale while the matrix holds the fitted scale, so zoom is
        // measured from the fit.
        saveScale = minScale;
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (scalable) {
            // A new image always starts fitted and unzoomed.
            resetZoom(drawable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scalable) {
            resetZoom(getDrawable());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scalable) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, so a pinch and a tap are recognised from the same
        // stream.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch and at the minimum zoom, where the image is
                // already fitted.
                if (!scaleDetector.isInProgress() && saveScale > minScale) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                // last is updated on every move, even when nothing pans, so a pan that starts
                // later does not jump.
                last.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // While zoomed, the moves pan the image instead of swiping the pager.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(saveScale > minScale);
        }
        // Always true, so the view receives the whole gesture, including the up that the tap
        // detection needs.
        return true;
    }

    /**
     * Keeps the image inside the view: centred along a side where it is smaller than the view, and
     * with no gap at the edges along a side where it is larger.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image's bounds are mapped into view coordinates under the current matrix.
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            // For example, a view 1000 wide and an image 800 wide at left 50 give dx = 100 − 50 =
            // 50, which moves the image's left edge to 100.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // A wider image whose left edge has moved right is pulled back so that edge meets the
            // view's left side.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }
}
