/*
 * Builds an ArrayAdapter of LabelIconItem from {label, icon} resource pairs, passing each pair's
 * index as its kind. Each row is a TextView showing the label, with the icon on its left.
 */
package com.nordavik.lpsense;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Menu rows of a label and an icon, one per {label, icon} resource pair; the row's position is
 * the item's kind.
 */
public final class LabelIconAdapter extends ArrayAdapter<LabelIconItem> {

    public LabelIconAdapter(Context context, int[][] entries) {
        super(context, R.layout.add_list_item);
        for (int i = 0; i < entries.length; i++)
            add(new LabelIconItem(this, context.getResources(), entries[i][0], entries[i][1], i));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Given only a layout id, ArrayAdapter needs the row layout's root to be a TextView. The
        // toString text it sets there is then replaced by the label.
        TextView row = (TextView) super.getView(position, convertView, parent);
        LabelIconItem item = getItem(position);
        row.setText(item.label);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        return row;
    }
}
