/*
 * Drives MainActivity under Robolectric and checks it through the static counters CellsView.opened
 * and InterstitialAd.shown and the unread count set on MobCells. Tests read a counter before
 * acting and assert the difference, since the fields are static and not reset here; the main
 * looper is run by hand so posted work happens at known points.
 */
package com.example.choisemorepictures;

import static com.example.choisemorepictures.TestSupport.click;
import static com.example.choisemorepictures.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsView;
import com.mobcells.MobCells;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import veltavik.collageeditor.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void mainScreenOpensPickerAndGiftShowsTheAdOnceAndQuitsOnBack() {
		int opened = CellsView.opened;
		int shown = InterstitialAd.shown;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setting up the main screen must already have started a loading screen; open fails
		// otherwise.
		LoadingActivity loading = open(LoadingActivity.class);

		main.findViewById(R.id.gift).performClick();
		assertEquals(opened + 1, CellsView.opened);
		click(main, "Start");
		open(ImgsActivity.class);

		assertFalse(loading.isFinishing());
		// Advancing the main looper one second runs the work the screens posted; by then the ad
		// has been shown once and the loading screen is finishing, which it was not before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown + 1, InterstitialAd.shown);
		assertTrue(loading.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void giftBadgeShowsUnreadCountAndHidesAtZero() {
		// Set before setup so the resume during setup reports 3, then cleared at once so later
		// resumes, here and in other tests, report 0.
		MobCells.setUnreadCount(3);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MobCells.setUnreadCount(0);
		View badge = controller.get().findViewById(R.id.gift_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", ((TextView) controller.get().findViewById(R.id.gift_text)).getText().toString());
		// The badge draws above the Gift button: the screen's pixel at its centre is the badge's own.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = controller.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		Bitmap alone = Bitmap.createBitmap(badge.getWidth(), badge.getHeight(), Bitmap.Config.ARGB_8888);
		badge.draw(new Canvas(alone));
		int[] at = new int[2];
		badge.getLocationInWindow(at);
		// Half the badge's size: for a 40 by 20 badge the check compares its own pixel (20, 10)
		// with the window's pixel 20 right and 10 down from the badge's top-left corner.
		int x = badge.getWidth() / 2, y = badge.getHeight() / 2;
		assertEquals(alone.getPixel(x, y), shot.getPixel(at[0] + x, at[1] + y));

		// A new resume reports the count, now 0, so the listener gets updateViews(false, 0) and
		// must hide the badge.
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void backOnLoadingPageClosesItShowingTheAdOnlyWhileOneIsLoaded() {
		int shown = InterstitialAd.shown;
		Robolectric.buildActivity(MainActivity.class).setup();
		LoadingActivity first = open(LoadingActivity.class);
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		assertEquals(shown + 1, InterstitialAd.shown);

		// Built directly, as nothing started it; InterstitialAd.show clears the loaded flag, so
		// back here must close the screen without raising the count.
		LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
		assertEquals(shown + 1, InterstitialAd.shown);
	}
}
