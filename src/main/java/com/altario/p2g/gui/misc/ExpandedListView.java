/*
 * An ExpandableListView whose groups stay open. Every constructor installs a layout listener that
 * expands any collapsed group and a group click listener that swallows taps.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

public class ExpandedListView extends ExpandableListView {
    public ExpandedListView(Context context) {
        super(context);
        initListeners();
    }

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ExpandedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    // keeps every group expanded and ignores group clicks
    private void initListeners(){
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, so groups the adapter adds later open too. An adapter
                // must be set before the first pass, because its group count is read directly.
                for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++)
                    if (!isGroupExpanded(i))
                        expandGroup(i);
            }
        });
        setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandablelistview, View view, int i, long l) {
                // Returning true consumes the click, so the default collapse never happens.
                return true;
            }
        });
    }

}
