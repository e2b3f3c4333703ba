// Stand-in for the MobCells offer-wall SDK, which cannot be had here. onResume reports the
// unread count to the view's listener: 0, unless a test sets another with setUnreadCount.
package com.mobcells;

import android.content.Context;

public final class MobCells {

	private static int unreadCount;

	public static void init(Context context, String appId) {
	}

	public static void onResume(Context context, CellsView view) {
		view.update(unreadCount);
	}

	public static void onPause(Context context) {
	}

	/** For tests only: the unread count that later onResume calls report. */
	public static void setUnreadCount(int count) {
		unreadCount = count;
	}
}
