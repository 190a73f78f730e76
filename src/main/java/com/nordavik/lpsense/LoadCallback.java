/*
 * Told when a load starts, and again with the loaded result when it ends.
 */
package com.nordavik.lpsense;

public interface LoadCallback {
    void onLoadStart();
    void onLoadComplete(Object obj);
}
