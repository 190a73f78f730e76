/*
 * Holds the label and icon views of one app row, together with the adapter that owns the row.
 */
package com.nordavik.lpsense;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one AppListAdapter row.
 */
final class AppViewHolder {
    private AppListAdapter owner;
    TextView label;
    ImageView icon;

    AppViewHolder(AppListAdapter owner) {
        this.owner = owner;
    }
}
