package com.example.choisemorepictures;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import veltavik.collageeditor.photoeditor.R;

/** Pictures on the emulated storage and the steps a user takes through the app's screens. */
final class TestSupport {

	/** The emulated external storage, mounted. */
	static File storage() {
		// The state is set on every call, so the app sees storage mounted whatever ran before.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Environment.getExternalStorageDirectory();
	}

	/** Writes a 120 x 90 JPEG of one colour. */
	static String picture(File dir, String name, int color) throws IOException {
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getPath();
	}

	/** Runs the main looper until the condition holds, giving the app's threads time. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// There are at most 250 tries of 20 ms, about 5 seconds. The assert then fails the test
		// rather than let it hang.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Skips to the next activity of that class that the app started and creates it. */
	static <T extends Activity> T open(Class<T> type) {
		Intent intent;
		// Started activities of other classes are consumed and skipped. An empty queue fails the
		// assert.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + type.getSimpleName() + " started", intent);
		} while (!intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view that shows the word, then runs what that posted. */
	static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// The first view found is clicked. found.get(0) throws when no view shows the word.
		assertTrue(word, found.get(0).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the app's start: the main screen's start button; the main screen's ad is left aside. */
	static ImgsActivity openPicker() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(main, "Start");
		ImgsActivity picker = open(ImgsActivity.class);
		// The rest of the queue is dropped, such as the loading page the main screen started, so
		// later open calls see only newer starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return picker;
	}

	/** Opens the first folder and taps the grid's pictures at those positions. */
	static void select(ImgsActivity picker, int... positions) throws InterruptedException {
		shadowOf((ListView) picker.findViewById(R.id.img_folder_list)).performItemClick(0);
		GridView grid = (GridView) picker.findViewById(R.id.img_list);
		waitFor(() -> grid.getChildCount() > 0);
		for (int position : positions) {
			// setSelection brings the position on screen. Children are indexed from the first
			// visible one, so position 7 with 4 first visible is child 3.
			grid.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
			grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
		}
	}

	/** From the app's start, a folder of pictures of those colours, all of them picked. */
	static ImgsActivity pickerWith(int... colors) throws Exception {
		File folder = new File(storage(), "Pictures");
		int[] positions = new int[colors.length];
		for (int i = 0; i < colors.length; i++) {
			// There is one picture per colour, and every position is picked.
			picture(folder, "p" + i + ".jpg", colors[i]);
			positions[i] = i;
		}
		ImgsActivity picker = openPicker();
		select(picker, positions);
		return picker;
	}

	/** The picker's go button, up to the collage with its pictures placed. */
	static CollageActivity go(ImgsActivity picker) throws Exception {
		click(picker, "Go");
		CollageActivity collage = open(CollageActivity.class);
		// One child in the layout means the pictures have been placed.
		waitFor(() -> template(collage).imgLayout.getChildCount() == 1);
		return collage;
	}

	static TemplateActivity template(CollageActivity collage) {
		return (TemplateActivity) collage.getCurrentActivity();
	}
}
