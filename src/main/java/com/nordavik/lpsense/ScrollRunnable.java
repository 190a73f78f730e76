/*
 * Each run reads the list's first position, children and height, starts one smoothScrollBy lasting
 * 200 ms, records in lastPosition which position it scrolled for, and may post itself again. A run
 * that finds the same position as the last one starts no scroll and just reposts, because the
 * earlier scroll has not yet moved the list. The gap kept from an edge is the fading-edge length.
 * Modes 3 and 4 compare against startPosition.
 */
package com.nordavik.lpsense;

import android.view.View;

// Smooth-scrolls the list step by step towards a target position, reposting itself until it is reached.
final class ScrollRunnable implements Runnable {
    private int mode;
    private AbsListView listView;
    private int padding;
    private int startPosition;
    private int endPosition;
    private int duration;
    private int lastPosition;

    ScrollRunnable(AbsListView listView) {
        this.listView = listView;
    }

    // Mode 1 scrolls down and 2 up, until the target position is visible.
    final void start(int position, int mode) {
        // Removing pending posts first keeps two scroll chains from running at once.
        listView.removeCallbacks(this);
        this.mode = mode;
        this.endPosition = position;
        // A bound of -1 means mode 3's i < startPosition is never true and mode 4's
        // nextLastPosition > startPosition always is.
        this.startPosition = -1;
        this.lastPosition = -1;
        this.duration = 200;
        this.padding = android.view.ViewConfiguration.get(listView.getContext()).getScaledFadingEdgeLength();
        listView.post(this);
    }

    @Override
    public final void run() {
        int listPadding;
        int i;
        int height = this.listView.getHeight();
        int firstPos = this.listView.firstPosition;
        switch(this.mode) {
        case 1:
            // This variable is reused below to hold how much of the last child is visible.
            int lastViewIndex = this.listView.getChildCount() - 1;
            int lastPos = firstPos + lastViewIndex;
            if(lastViewIndex >= 0) {
                if(lastPos == this.lastPosition) {
                    this.listView.post(this);
                    return;
                }
                View lastView = this.listView.getChildAt(lastViewIndex);
                int lastViewHeight = lastView.getHeight();
                // The distance from the last child's top to the list's bottom, which is how much
                // of that child is visible.
                lastViewIndex = height - lastView.getTop();
                listPadding = this.padding;
                // At the final item, the list's bottom padding is kept in place of the fade gap.
                if(lastPos >= this.listView.itemCount - 1) {
                    listPadding = this.listView.listPadding.bottom;
                }

                // Example: height 800, last child top 750 and height 100, gap 20. Visible is 50,
                // so the scroll is 100 - 50 + 20 = 70, which leaves its bottom at 780.
                this.listView.smoothScrollBy(lastViewHeight - lastViewIndex + listPadding, this.duration);
                this.lastPosition = lastPos;
                // The chain stops once the last visible position reaches endPosition.
                if(lastPos < this.endPosition) {
                    this.listView.post(this);
                    return;
                }
            }
            break;
        case 2:
            if(firstPos == this.lastPosition) {
                this.listView.post(this);
                return;
            }

            // With no children there is nothing to scroll, and the chain ends without reposting.
            View firstView = this.listView.getChildAt(0);
            if(firstView == null) {
                return;
            }

            i = firstView.getTop();
            listPadding = this.padding;
            if(firstPos <= 0) {
                listPadding = this.listView.listPadding.top;
            }

            // Example: first child top -30, gap 20. The scroll is -50, which moves content down
            // and leaves that child's top 20 pixels below the list top.
            this.listView.smoothScrollBy(i - listPadding, this.duration);
            this.lastPosition = firstPos;
            if(firstPos > this.endPosition) {
                this.listView.post(this);
                return;
            }
            break;
        case 3:
            int childCount = this.listView.getChildCount();
            // Stops when the first position still equals startPosition, when at most one child is
            // shown, or when the last item is already visible.
            if(firstPos == this.startPosition || childCount <= 1 || childCount + firstPos >= this.listView.itemCount) {
                return;
            }

            // This mode works from the second visible row, at first position plus one.
            i = firstPos + 1;
            if(i == this.lastPosition) {
                this.listView.post(this);
                return;
            }

            View secondView = this.listView.getChildAt(1);
            int itemHeight = secondView.getHeight();
            listPadding = secondView.getTop();
            int stopAt = this.padding;
            // While that row is above the bound, its bottom is scrolled to the gap line. Math.max
            // keeps the distance from ever going negative.
            if(i < this.startPosition) {
                this.listView.smoothScrollBy(Math.max(0, itemHeight + listPadding - stopAt), this.duration);
                this.lastPosition = i;
                this.listView.post(this);
                return;
            }

            // Final step: a second row whose top is below the gap is raised to it, for example top
            // 50 and gap 20 give 30.
            if(listPadding > stopAt) {
                this.listView.smoothScrollBy(listPadding - stopAt, this.duration);
                return;
            }
            break;
        case 4:
            // The index of the second-to-last child. With fewer than two children the chain ends.
            int nextLastPosition = this.listView.getChildCount() - 2;
            if(nextLastPosition < 0) {
                return;
            }

            nextLastPosition = nextLastPosition + firstPos;
            if(nextLastPosition == this.lastPosition) {
                this.listView.post(this);
                return;
            }

            View secondLastView = this.listView.getChildAt(nextLastPosition - firstPos);
            i = secondLastView.getHeight();
            listPadding = secondLastView.getTop();
            // Here itemHeight holds the distance from that child's top to the list bottom.
            itemHeight = height - listPadding;
            stopAt = this.padding;
            this.lastPosition = nextLastPosition;
            if(nextLastPosition > this.startPosition) {
                // Scrolling back by that distance minus the gap puts the child's top one gap above
                // the list bottom.
                this.listView.smoothScrollBy(-(itemHeight - stopAt), this.duration);
                this.listView.post(this);
                return;
            }

            // stopAt becomes the gap line measured from the top, and i the child's bottom.
            // Example: height 800, gap 20, bottom 700 give a scroll of -80.
            stopAt = height - stopAt;
            i = i + listPadding;
            if(stopAt > i) {
                this.listView.smoothScrollBy(-(stopAt - i), this.duration);
                return;
            }
            break;
        default:
            // An unknown mode does nothing and does not repost, which ends the chain.
            return;
        }
    }
}
