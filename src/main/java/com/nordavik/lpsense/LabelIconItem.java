/*
 * Holds a label and an optional icon, both read from resources once in the constructor. An icon id
 * of -1 leaves icon null. The kind and owner are only stored.
 */
package com.nordavik.lpsense;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

public final class LabelIconItem {
    public final Drawable icon;
    public final CharSequence label;
    private int kind;
    private BaseAdapter owner;

    public LabelIconItem(BaseAdapter owner, Resources resources, int labelId, int iconId, int kind) {
        this.owner = owner;
        label = resources.getString(labelId);
        if (iconId != -1)
            icon = resources.getDrawable(iconId);
        else
            icon = null;
        this.kind = kind;
    }
}
