package com.altario.common.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.altario.s2g.gui.delegates.KeyboardDelegate;

/**
 * This is used to determine when the back button is pressed
 */
public class BackAwareEditText extends AppCompatEditText {

    //Delegate to handle the fact that the keyboard has been dismissed
    private KeyboardDelegate keyboardDelegate;

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Checked before the input method sees the key, so the back press is caught while the keyboard
     * is still up.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN half of a back press reports, so one press notifies the delegate
        // once; with no delegate set, nothing is reported.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK &&
                event.getAction()==KeyEvent.ACTION_DOWN &&
                keyboardDelegate != null) {

            keyboardDelegate.onKeyboardDismissed(this);
        }

        // The event is still dispatched, so the back press keeps its normal effect after the
        // delegate runs.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Set the keyboard delegate.
     */
    public void setKeyboardDelegate(KeyboardDelegate keyboardDelegate) {
        this.keyboardDelegate = keyboardDelegate;
    }
}
