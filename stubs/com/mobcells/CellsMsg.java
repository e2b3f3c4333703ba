// Stand-in for the MobCells remote switches: no remote configuration here, so every key answers
// the default it is given.
package com.mobcells;

import android.content.Context;

public final class CellsMsg {

	public static String getConfig(Context context, String key, String defaultValue) {
		return defaultValue;
	}
}
