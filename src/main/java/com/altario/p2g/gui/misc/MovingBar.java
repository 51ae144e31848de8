/*
 * A drag-to-open bar whose content slides vertically by scrolling. position is the scroll offset
 * between 0 and end, where end is the combined height of the first two children measured in
 * onMeasure. While dragging, touches move position directly. On release, animateTo picks a side
 * and starts a 500 ms Scroller run, which computeScroll steps through on each redraw. The first
 * layout scrolls to end, and a measure delegate, if set, is told the heights of the third and
 * fourth children once.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.altario.p2g.gui.delegates.LayoutMeasureDelegate;

public class MovingBar extends LinearLayout {

    /**
     * Cleared after its first report, so setDelegate must be called before the measure pass that
     * should report.
     */
    private LayoutMeasureDelegate measureDelegate;
    /**
     * False until the first layout, which is the only one that jumps to end.
     */
    public boolean laidOut;

    public MovingBar(Context context) {
        super(context);
        this.context = context;
        initScroller();
    }

    public MovingBar(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        initScroller();
    }

    private void initScroller(){
        scroller = new Scroller(context);
    }

    /**
     * Target scroll offset, kept in 0..end; animateTo sets it to the final value at once while the
     * Scroller is still moving.
     */
    public int position;
    public int end;

    private boolean dragging = false;
    private float dragDelta;
    private float touchStartY;
    private long touchStartTime;

    private Context context;
    public Scroller scroller;

    private static final int stateOpen = 1;
    private static final int stateClosed = 2;

    /**
     * The open state goes to end and the closed state goes to 0. Any other value snaps to the
     * nearer side: with end 400, a position of 150 closes to 0 and a position of 250 opens to 400.
     */
    public final void animateTo(int state){

        switch (state) {
            default:
                if (position < end / 2) {
                    scroller.startScroll(scroller.getCurrX(), position, 0, -1 * position, 500);
                    position = 0;
                } else {
                    scroller.startScroll(scroller.getCurrX(), position, 0, end - position, 500);
                    position = end;
                }
                break;
            case stateOpen:
                scroller.startScroll(scroller.getCurrX(), position, 0, end - position, 500);
                position = end;
                break;
            case stateClosed:
                scroller.startScroll(scroller.getCurrX(), position, 0, -1 * position, 500);
                position = 0;
                break;
        }

        invalidate(); // redraw
    }

    final public boolean isPartiallyOpen() {
        // Any offset short of end counts, including being fully at 0.
        return position != end;
    }

    @Override
    public void computeScroll() {

        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public int getEnd(){
        return end;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Feeding events through onTouchEvent lets the bar track a drag that starts over a child;
        // it takes over the stream only once dragging begins.
        onTouchEvent(event);
        return dragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!laidOut){
            scrollTo(0, end);
            position = end;
        }
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Needs at least two children, or at least four when a delegate is set.
        int topHeight = getChildAt(0).getMeasuredHeight();
        int bottomHeight = getChildAt(1).getMeasuredHeight();
        end = topHeight + bottomHeight;

        if (measureDelegate != null){
            int bottom = getChildAt(2).getMeasuredHeight();
            int shoppingListBottom = getChildAt(3).getMeasuredHeight();
            measureDelegate.onHeightMeasured(bottom + shoppingListBottom);
            measureDelegate = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When the bar is scrolled away from 0 and not dragging, touches below the current scroll
        // offset are left to other views.
        if ((event.getY() > getScrollY()) && getScrollY() != 0 && !dragging)
            return false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartTime = System.currentTimeMillis();
                return true;

            case MotionEvent.ACTION_MOVE:

                if (!dragging && Math.abs(touchStartY - event.getY()) > 10) { // dont register as moving until finger travels 10 pixles
                    dragging = true;
                    touchStartY = event.getY();
                }

                if (dragging) {
                    // Moving the finger up gives a positive delta and raises position; the int
                    // field drops the fraction of each float step.
                    dragDelta = touchStartY - event.getY();
                    touchStartY = event.getY();
                    if (Math.abs(dragDelta) > 1) {
                        position += dragDelta;
                        if (position > end)
                            position = end;
                        if (position < 0)
                            position = 0;
                        scrollTo(0, position);
                        invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                // A release less than 300 ms after the down event follows the direction of the
                // last drag step.
                if (System.currentTimeMillis() - touchStartTime < 300 && dragging) { // if touch is faster then 300ms auto set direction by drag diff
                    if (dragDelta > 0)
                        animateTo(stateOpen);
                    else
                        animateTo(stateClosed);
                } else { // else set direction by position relative to endpoint
                    animateTo(-1);
                }
                dragging = false;
                break;
        }

        return dragging;
    }

    public void setDelegate (LayoutMeasureDelegate delegate){
        measureDelegate = delegate;
    }
}
