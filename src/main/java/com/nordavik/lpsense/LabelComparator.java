package com.nordavik.lpsense;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

final class LabelComparator implements Comparator {
    private PackageManager packageManager;
    private ExcludeActivity activity;

    public LabelComparator(ExcludeActivity activity, PackageManager pm) {
        this.activity = activity;
        packageManager = pm;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        ResolveInfo resolveinfo = (ResolveInfo)obj;
        ResolveInfo resolveinfo1 = (ResolveInfo)obj1;
        return activity.collator.compare(resolveinfo.loadLabel(packageManager).toString(), resolveinfo1.loadLabel(packageManager).toString());
    }
}
