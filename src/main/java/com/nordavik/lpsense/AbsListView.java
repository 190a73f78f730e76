/*
 * Caches the list's first visible position, item count and padding after every layout and scroll.
 * A smooth scroll whose target lies outside the visible rows goes to ScrollRunnable, which reads
 * those cached fields.
 */
package com.nordavik.lpsense;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ListView;

/**
 * The project's list view: a ListView whose smooth scrolling to a position runs through
 * ScrollRunnable. It keeps the fields that ScrollRunnable reads: the first visible position, the
 * item count and the list padding.
 */
public class AbsListView extends ListView {
    int firstPosition;
    int itemCount;
    final Rect listPadding = new Rect();
    private final ScrollRunnable scroller = new ScrollRunnable(this);

    public AbsListView(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Clamps the target into the items. With an empty list getCount() - 1 is -1, so the target
        // becomes 0.
        position = Math.max(0, Math.min(position, getCount() - 1));
        int last = firstPosition + getChildCount() - 1;
        // With first visible 10 and five children, last is 14. A target of 3 starts the scroller
        // with 2 and 20 starts it with 1. A target of 12 is already on screen and starts nothing.
        if (position <= firstPosition)
            scroller.start(position, 2);
        else if (position >= last)
            scroller.start(position, 1);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Refreshes the cached fields after each layout as well, since a layout can change them
        // without any scroll.
        onScrollChanged(0, 0, 0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        firstPosition = getFirstVisiblePosition();
        itemCount = getCount();
        listPadding.set(getListPaddingLeft(), getListPaddingTop(), getListPaddingRight(), getListPaddingBottom());
    }
}
