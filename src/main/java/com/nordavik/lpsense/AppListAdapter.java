/*
 * Turns a list of resolved activities into rows that show each activity's label and icon. getView
 * reuses recycled rows through a holder kept in the view tag, loads each label through the owning
 * AppList's package manager, and gets each icon from one AppIconCache. Every bind passes a new
 * IconLoadCallback to the cache.
 */
package com.nordavik.lpsense;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class AppListAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    /**
     * Created once in the constructor from the same AppList, so every row bound by this adapter
     * shares one cache.
     */
    private AppIconCache iconCache;

    final AppList list;
    public AppListAdapter(AppList list, Context context, List objects) {
        super(context, 0, objects);
        this.list = list;
        inflater = LayoutInflater.from(context);
        iconCache = new AppIconCache(list);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        AppViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AppViewHolder(this);
            convertView = inflater.inflate(R.layout.app_list_item, viewGroup, false);
            viewHolder.label = (TextView)convertView.findViewById(R.id.label);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
            // Keeping the holder on the row lets a recycled row skip the findViewById lookups on
            // later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder)convertView.getTag();
        }
        ResolveInfo appInfo = (ResolveInfo)getItem(position);
        viewHolder.label.setText(appInfo.activityInfo.loadLabel(list.packageManager));
        // Records on the icon view which item it now shows. A recycled row is re-tagged on every
        // bind, so the tag always names the current item.
        viewHolder.icon.setTag(appInfo);

        // The result is set even on a reused row, so it replaces whatever icon that view showed
        // for an earlier position.
        Drawable icon = iconCache.getIcon(appInfo, new IconLoadCallback(this));
        viewHolder.icon.setImageDrawable(icon);
        return convertView;
    }
}
