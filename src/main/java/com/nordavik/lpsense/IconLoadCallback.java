/*
 * Ignores the icon passed in and only tells the adapter its data changed, so the visible rows are
 * rebound.
 */
package com.nordavik.lpsense;

/**
 * Redraws the app list when AppIconCache has loaded an icon.
 */
final class IconLoadCallback implements LoadCallback {
    private final AppListAdapter adapter;

    IconLoadCallback(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadStart() {
        // the row shows the placeholder meanwhile
    }

    @Override
    public void onLoadComplete(Object icon) {
        adapter.notifyDataSetChanged();
    }
}
