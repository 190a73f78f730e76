/*
 * Reports a click with the item's view, the clicked object, its position and a selection listener.
 */
package com.nordavik.lpsense;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, SelectionListener selectionListener, Object clicked, int position);
}
