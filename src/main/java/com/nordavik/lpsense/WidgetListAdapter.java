/*
 * Lists eight built-in widget choices for the launcher. Each is a LabelIconItem built from a
 * string and a drawable resource, with its kind equal to its list position. Each row is a single
 * TextView that shows the label with the icon on its left. The item is also set as the row's tag.
 */
package com.nordavik.lpsense;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class WidgetListAdapter extends BaseAdapter {
   private final LayoutInflater inflater;
   private final ArrayList items;


   public WidgetListAdapter(Launcher launcher) {
      this.items = new ArrayList();
      // The "layout_inflater" name is the value of Context.LAYOUT_INFLATER_SERVICE.
      this.inflater = (LayoutInflater)launcher.getSystemService("layout_inflater");
      Resources resources = launcher.getResources();
      // Insertion order fixes both position and kind. For example, Twitter is position 4 with kind
      // 4, so adding an entry in the middle shifts every later position.
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_people, R.drawable.contacts_button_normal, 0));
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_bookmarks, R.drawable.bookmarks_button_normal, 1));
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_calendar, R.drawable.calendar_button_normal, 2));
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_sms, R.drawable.sms_button_normal, 3));
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_twitter, R.drawable.twitter_button_normal, 4));
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_facebook, R.drawable.facebook_button_normal, 5));
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_friends, R.drawable.friends_button, 6));
      this.items.add(new LabelIconItem(this, resources, R.string.lpwidget_gmail, R.drawable.gmail_button, 7));
   }

   public final int getCount() {
      return this.items.size();
   }

   public final Object getItem(int position) {
      return this.items.get(position);
   }

   public final long getItemId(int position) {
      // The position can serve as a stable id because the list is only filled in the constructor
      // and never changes afterwards.
      return position;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      LabelIconItem item = (LabelIconItem)this.getItem(position);
      if(convertView == null) {
         // The row layout's root must be a TextView, because the view is cast below without a
         // check. A recycled row is reused as it is.
         convertView = this.inflater.inflate(R.layout.add_list_item, parent, false);
      }

      TextView textView = (TextView)convertView;
      textView.setTag(item);
      textView.setText(item.label);
      // Intrinsic bounds keep each icon at its resource size. A null icon leaves the left side
      // empty.
      textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
      return convertView;
   }
}
