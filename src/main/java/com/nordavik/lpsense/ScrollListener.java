/*
 * Receives the new horizontal and vertical scroll offsets.
 */
package com.nordavik.lpsense;

public interface ScrollListener {
    void onScroll(int scrollX, int scrollY);
}
