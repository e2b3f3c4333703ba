// Stand-in for the MobCells offer-wall view, which cannot be had here. onClick opens nothing; it
// counts the calls in opened.
package com.mobcells;

import android.content.Context;

public class CellsView {

	/** How often the offer wall was asked to open. */
	public static int opened;

	private UpdateViewsListeners listener;

	public CellsView(Context context) {
	}

	public void setUpdateViewsListeners(String tag, UpdateViewsListeners listener) {
		this.listener = listener;
	}

	void update(int unreadCount) {
		if (listener != null) {
			listener.updateViews(unreadCount > 0, unreadCount);
		}
	}

	public static void onClick(Context context) {
		opened++;
	}
}
