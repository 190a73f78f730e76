package com.nordavik.lpsense;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class LabelIconItem {
    public final Drawable icon;
    public final CharSequence label;
    private int kind;
    private LabelIconAdapter owner;

    public LabelIconItem(LabelIconAdapter owner, Resources resources, int labelId, int iconId, int kind) {
        this.owner = owner;
        label = resources.getString(labelId);
        if (iconId != -1)
            icon = resources.getDrawable(iconId);
        else
            icon = null;
        this.kind = kind;
    }
}
