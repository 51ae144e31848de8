/*
 * Lays out the main view and a sliding panel from one value, slideOffset. The panel's top is
 * placed between minHeight and maxHeight according to it. onMeasure derives maxHeight from the
 * drag view's height and sizes both children. Touch handling grabs a gesture that starts on the
 * drag view and turns finger movement into offset changes. On release it animates to 0 or 1
 * through slideTo. Every offset change goes through applyOffset, which clamps it, re-lays out the
 * children and notifies the listener.
 */
package com.altario.p2g.gui.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.LayoutMeasureDelegate;

/**
 * Holds two children: the main view on top and a panel that slides over its lower part. The top of
 * the panel moves between getMinHeight (offset 0, collapsed: the panel shows most of the screen)
 * and getMaxHeight (offset 1, expanded: only the drag view of the panel stays on screen). The panel
 * is dragged by its drag view, and a tap on the drag view opens or closes it.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Told about every move of the panel, and when it comes to rest open or closed.
     */
    public interface PanelSlideListener {
        void onPanelSlide(float slideOffset);

        void onPanelExpanded();

        void onPanelCollapsed();
    }

    private PanelSlideListener panelSlideListener;
    private LayoutMeasureDelegate delegate;
    private View dragView;
    /**
     * Starts at 1, so until the first slide the panel sits expanded.
     */
    private float slideOffset = 1.0F;
    private int minHeight;
    private int maxHeight;
    /**
     * A release that moved less than this many pixels from the down point counts as a tap.
     */
    private final int touchSlop;
    private boolean dragging;
    private float downY;
    /**
     * The offset at ACTION_DOWN is the base that drag distance is added to.
     */
    private float downOffset;
    /**
     * Holds the running animation, if any, so a new slideTo can stop it.
     */
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // minHeight is fixed here from resources. Only maxHeight changes, during measuring.
        minHeight = getResources().getDimensionPixelSize(R.dimen.sliding_panel_min_height);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    /**
     * The delegate gets the collapsed height once the layout has been measured.
     */
    public void setDelegate(LayoutMeasureDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * Moves the panel to the given offset (0 collapsed, 1 expanded), reporting each step.
     */
    public void slideTo(float offset) {
        // Listeners are removed before cancel because cancelling ends the animation. The old end
        // listener would otherwise snap to the old target and fire its callbacks.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        final float target = offset;
        // The animation starts from the current offset, so an interrupted slide continues smoothly
        // from where the panel is.
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The exact target is applied at the end, whatever value the last frame produced.
                applyOffset(target);
                if (panelSlideListener != null) {
                    // Only exact targets of 0 or 1 fire these callbacks. Other targets report only
                    // onPanelSlide.
                    if (target == 0.0F) {
                        panelSlideListener.onPanelCollapsed();
                    } else if (target == 1.0F) {
                        panelSlideListener.onPanelExpanded();
                    }
                }
            }
        });
        animator.start();
    }

    private void applyOffset(float offset) {
        // The offset is clamped, so a drag past either end stops there. For example 1.3 becomes 1.
        slideOffset = Math.max(0.0F, Math.min(1.0F, offset));
        requestLayout();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(slideOffset);
        }
    }

    private int getPanelTop() {
        // For example, with minHeight 200, maxHeight 1000 and offset 0.5, the top is 200 + 800 ×
        // 0.5 = 600. Fractions are truncated.
        return (int) (minHeight + (maxHeight - minHeight) * slideOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // With fewer than two children nothing is measured and maxHeight keeps its last value.
        if (getChildCount() < 2) {
            return;
        }
        View panel = getChildAt(1);
        // The drag view is measured first, because the expanded panel leaves only it on screen.
        panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - minHeight), MeasureSpec.EXACTLY));
        // Without a drag view its height counts as 0, so maxHeight becomes the full height and the
        // expanded panel leaves the screen.
        int dragHeight = dragView != null ? dragView.getMeasuredHeight() : 0;
        // For example, a height of 1600 with a 120 px drag view gives 1480. The max with minHeight
        // keeps maxHeight from ever being below minHeight.
        int newMaxHeight = Math.max(minHeight, height - dragHeight);
        // The main view is as tall as maxHeight, so it fills exactly the area above the expanded
        // panel's drag view.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newMaxHeight, MeasureSpec.EXACTLY));
        // The delegate hears only about a change. It is passed minHeight, not the new maxHeight.
        if (newMaxHeight != maxHeight) {
            maxHeight = newMaxHeight;
            if (delegate != null) {
                delegate.onHeightMeasured(minHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 2) {
            return;
        }
        View main = getChildAt(0);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        View panel = getChildAt(1);
        int top = getPanelTop();
        // The panel is height − minHeight tall, so at offset 0 it ends at the bottom edge. At
        // offset 1 only the drag view's height stays above the bottom.
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    private boolean isDragViewHit(float x, float y) {
        if (dragView == null) {
            return false;
        }
        Rect rect = new Rect();
        dragView.getDrawingRect(rect);
        // The drag view's rect is moved into this layout's coordinates, the same space as the
        // touch event's x and y.
        offsetDescendantRectToMyCoords(dragView, rect);
        return rect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The choice is made once per gesture. Returning true on ACTION_DOWN sends the whole
            // gesture to onTouchEvent, so the drag view's own children get none of it.
            dragging = isDragViewHit(event.getX(), event.getY());
            downY = event.getY();
            downOffset = slideOffset;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (maxHeight > minHeight) {
                    // A downward move raises the offset. For example, with maxHeight − minHeight =
                    // 800, a 200 px drag adds 0.25 to downOffset. The guard avoids dividing by
                    // zero.
                    applyOffset(downOffset + (event.getY() - downY) / (maxHeight - minHeight));
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // A tap is decided by the offset at ACTION_DOWN: above 0.5 it collapses, otherwise
                // it expands.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // A tap opens a closed panel and closes an open one.
                    slideTo(downOffset > 0.5F ? 0.0F : 1.0F);
                } else {
                    // A real drag snaps to the nearer end. Exactly 0.5 goes to expanded.
                    slideTo(slideOffset >= 0.5F ? 1.0F : 0.0F);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                slideTo(slideOffset >= 0.5F ? 1.0F : 0.0F);
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming here while dragging.
        return true;
    }
}
