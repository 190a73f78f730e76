/*
 * Queries the activities that answer the main launcher intent, sorts them by display name and
 * shows them in an AbsListView through AppListAdapter. A tap turns the chosen row into an explicit
 * launch intent, returns it as this activity's result and closes the activity.
 */
package com.nordavik.lpsense;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.List;

/**
 * Lists the launchable apps; the one tapped goes back as its launch intent.
 */
public final class AppList extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so AppIconCache can load icons through it. It is set in onCreate before the
     * adapter is built.
     */
    PackageManager packageManager;
    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(launchable, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        adapter = new AppListAdapter(this, this, apps);
        AbsListView list = new AbsListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so the click position indexes the adapter directly.
        ResolveInfo app = (ResolveInfo) adapter.getItem(position);
        // NEW_TASK starts the chosen app in its own task rather than in the caller's.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        setResult(RESULT_OK, intent);
        finish();
    }
}
