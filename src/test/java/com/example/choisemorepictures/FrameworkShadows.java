package com.example.choisemorepictures;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of the tab classes never start a tab's activity; these plain ones,
 * with no methods, let the real framework run, and the sandbox shadow answers the question that
 * SDK 35 asks through a system context Robolectric lacks. Robolectric's finish() only marks the
 * activity, where Android hands a tab's finish to the activity holding the tab.
 */
public class FrameworkShadows {

	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected void finish() {
			// mParent is set only for an activity embedded in another, as a tab's is;
			// finishFromChild lets that holder finish it.
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null) {
				parent.finishFromChild(activity);
			} else {
				super.finish();
			}
		}
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false treats every started intent as an ordinary activity's.
			return false;
		}
	}
}
