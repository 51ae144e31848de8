// Stand-in for appcompat-v7's Toolbar (served only as an aar): a horizontal bar that holds the
// views a layout puts in it, after an optional navigation button.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class Toolbar extends LinearLayout {

    private ImageButton navButton;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setNavigationIcon(Drawable icon) {
        if (navButton == null) {
            navButton = new ImageButton(getContext());
            navButton.setBackground(null);
            addView(navButton, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        navButton.setImageDrawable(icon);
    }

    /**
     * Unlike appcompat, which creates the button on demand, this and the listener setter need
     * setNavigationIcon called first.
     */
    public void setNavigationContentDescription(CharSequence description) {
        navButton.setContentDescription(description);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navButton.setOnClickListener(listener);
    }
}
