/*
 * Adapts a list of PostItem rows to inflated friends_item views, reusing each row's views through
 * a ViewHolder kept in its tag. setItems swaps the whole list and redraws. getView fills every
 * field on each call, because a recycled row still shows the previous item's values. The adapter
 * is itself the ImageListener for author pictures, so a finished download redraws the list and
 * getView asks ImageCache again.
 */
package com.nordavik.lpsense.friendswidget;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavik.lpsense.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the friends widget: author, service, text, time and the author's picture, which
 * ImageCache loads; the list redraws when one arrives.
 */
final class FriendsAdapter extends BaseAdapter implements ImageListener {

	private final FriendsWidget widget;

	private final ImageCache images;

	/**
	 * Starts empty so the list can show before the first reload; setItems replaces it without
	 * copying.
	 */
	private List<PostItem> items = new ArrayList<>();

	FriendsAdapter(FriendsWidget widget) {
		this.widget = widget;
		this.images = new ImageCache(widget);
	}

	final void setItems(List<PostItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id does not follow its item when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates its layout and looks up its views; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(widget.getContext()).inflate(R.layout.friends_item, parent, false);
			holder = new ViewHolder(this);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			holder.typeIconView = (ImageView) convertView.findViewById(R.id.type_icon);
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.captionView = (TextView) convertView.findViewById(R.id.caption);
			holder.bodyView = (TextView) convertView.findViewById(R.id.body);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PostItem item = items.get(position);
		holder.titleView.setText(item.author);
		holder.statusView.setText(item.label);
		holder.bodyView.setText(item.text);
		holder.dateView.setText(DateUtils.getRelativeTimeSpanString(item.time));
		// Facebook rows show the caption, or the likes-and-comments footer when there is no
		// caption. A row with neither gets an empty caption.
		holder.captionView.setText(item.subtitle == null ? item.footer : item.subtitle);
		// Type 0 marks a Facebook post; every other type gets the Twitter icon.
		holder.typeIconView.setImageResource(item.type == 0 ? R.drawable.facebook_button_normal : R.drawable.twitter_button_normal);
		// Rows without a picture URL are cleared, so a recycled row never keeps the previous
		// author's photo. Otherwise ImageCache is asked each time, with this adapter as the
		// listener.
		holder.photoView.setImageDrawable(item.picture == null ? null : images.loadDrawable(item.picture, this));
		holder.thumbView.setImageResource(R.drawable.bookmarks_button_normal);
		// The link marker shows only for items that have a link.
		holder.thumbView.setVisibility(item.link == null ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void onImageLoaded(Drawable drawable, String url) {
		// a failed download is not asked for again on every redraw
		if (drawable != null)
			notifyDataSetChanged();
	}
}
