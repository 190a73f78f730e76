/*
 * Told when a view becomes selected or stops being selected.
 */
package com.nordavik.lpsense;

import android.view.View;

public interface SelectionListener {
    void onSelectionChanged(View view, boolean selected);
}
