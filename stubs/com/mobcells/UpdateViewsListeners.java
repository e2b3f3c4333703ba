// Stand-in for the MobCells offer-wall SDK's listener of unread offers.
package com.mobcells;

public interface UpdateViewsListeners {
	void updateViews(boolean isNeedUpdate, int nUnreadCount);
}
