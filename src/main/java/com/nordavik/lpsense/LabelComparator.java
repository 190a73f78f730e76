/*
 * Orders resolved activities by their visible labels, comparing them with the collator that
 * ExcludeActivity holds.
 */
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
    public final int compare(Object first, Object second) {
        ResolveInfo firstInfo = (ResolveInfo)first;
        ResolveInfo secondInfo = (ResolveInfo)second;
        // Labels are loaded again on every call and never cached. Each comparison therefore loads
        // two labels through the package manager.
        return activity.collator.compare(firstInfo.loadLabel(packageManager).toString(), secondInfo.loadLabel(packageManager).toString());
    }
}
