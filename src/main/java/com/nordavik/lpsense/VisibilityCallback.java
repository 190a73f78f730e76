/*
 * A pair of hooks, called on show and on hide.
 */
package com.nordavik.lpsense;

public interface VisibilityCallback {
    void onShow();
    void onHide();
}
