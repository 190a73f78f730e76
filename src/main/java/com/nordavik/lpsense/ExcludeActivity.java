/*
 * Lists every launchable activity by label with a check box. A box is ticked when its
 * package/activity string is in the hidden set stored in the default shared preferences. Each tap
 * rebuilds that set from all current check states and commits it. The apps list, the labels and
 * the list rows share the same indices throughout.
 */
package com.nordavik.lpsense;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps by label, each with a check box; the checked ones are hidden from the drawer.
 */
public final class ExcludeActivity extends Activity implements AdapterView.OnItemClickListener {
    static final String HIDDEN_APPS_KEY = "key_hidden_apps";
    final Collator collator = Collator.getInstance();
    private List<ResolveInfo> apps;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(apps, new LabelComparator(this, pm));
        String[] labels = new String[apps.size()];
        // labels[i] belongs to apps.get(i), so list position i, its label and componentOf(i)
        // always name the same app.
        for (int i = 0; i < labels.length; i++)
            labels[i] = apps.get(i).loadLabel(pm).toString();

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // The default is an empty set, so on first run nothing is checked.
        Set<String> hidden = PreferenceManager.getDefaultSharedPreferences(this).getStringSet(HIDDEN_APPS_KEY, new HashSet<String>());
        for (int i = 0; i < labels.length; i++)
            list.setItemChecked(i, hidden.contains(componentOf(i)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    /**
     * Builds the package/activity key under which the app at this position is stored, the same
     * form AppIconCache uses for its keys.
     */
    private String componentOf(int position) {
        ResolveInfo app = apps.get(position);
        return app.activityInfo.packageName + "/" + app.activityInfo.name;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A fresh set is built rather than editing the one getStringSet returned, which is not to
        // be changed. It holds only checked apps that are still listed, so entries for apps no
        // longer installed drop out on the next tap.
        Set<String> hidden = new HashSet<String>();
        for (int i = 0; i < apps.size(); i++) {
            if (list.isItemChecked(i))
                hidden.add(componentOf(i));
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putStringSet(HIDDEN_APPS_KEY, hidden).commit();
    }
}
