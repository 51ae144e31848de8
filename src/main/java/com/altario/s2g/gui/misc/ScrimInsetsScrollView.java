/*
 * Keeps the most recent system window insets and fills those edge areas with a styled drawable.
 * fitSystemWindows stores a copy of the insets and enables drawing only when a scrim exists. draw
 * then paints four bands after the normal content, offset by the scroll so the bands stay put on
 * screen. The drawable is registered as the scrim's callback only while the view is attached.
 */
package com.altario.s2g.gui.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.altario.R;

/**
 * A ScrollView that draws a scrim drawable over the system window insets.
 */
public class ScrimInsetsScrollView extends ScrollView {

    private Drawable scrim;
    private Rect insets;
    private OnInsetsCallback insetsCallback;
    /**
     * Reused for every band in draw, so drawing allocates no rectangles.
     */
    private Rect tempRect = new Rect();

    public ScrimInsetsScrollView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Index 0 is the first ScrimInsetsView attribute; if it is absent, scrim stays null and the
     * band drawing is skipped.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (a == null) {
            return;
        }
        scrim = a.getDrawable(0);
        a.recycle();

        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && scrim != null) {
            int sc = canvas.save();
            // Translating by the scroll offset cancels the scroll, so bands drawn at 0..height sit
            // at the visible edges rather than moving with the content.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            tempRect.set(0, 0, width, insets.top);
            scrim.setBounds(tempRect);
            scrim.draw(canvas);

            // Bottom
            tempRect.set(0, height - insets.bottom, width, height);
            scrim.setBounds(tempRect);
            scrim.draw(canvas);

            // Left
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            scrim.setBounds(tempRect);
            scrim.draw(canvas);

            // Right
            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrim.setBounds(tempRect);
            scrim.draw(canvas);

            // Restoring to the saved count undoes the translation before any later drawing.
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copying keeps later changes to the caller's Rect out of the stored insets; returning
        // true consumes the insets so children do not receive them.
        this.insets = new Rect(insets);
        setWillNotDraw(scrim == null);
        // Redraws on the next animation frame so the bands match the new insets.
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrim != null) {
            // With this view as callback, a changing scrim can request redraws; detaching clears
            // it so the drawable stops referencing the view.
            scrim.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrim != null) {
            scrim.setCallback(null);
        }
    }

    /**
     * Sets the insets callback.
     */
    public void setOnInsetsCallback(OnInsetsCallback listener) {

    	this.insetsCallback = listener;
    }   

    public interface OnInsetsCallback {
    }
}
