// Stand-in for the rate-or-quit prompt shown on back: no prompt here, it quits by finishing the
// activity.
package rate.mobcells;

import android.app.Activity;

public final class Rate {

	public static void showQuitRate(Activity activity) {
		activity.finish();
	}
}
