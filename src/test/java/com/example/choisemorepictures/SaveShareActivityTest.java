/*
 * Runs the save screen two ways. The first test goes from a picker with three one-colour pictures
 * through the collage to the save screen, then checks the written file, its size against the
 * collage, the media-scan broadcast, the share chooser, and how back and home unwind the screens
 * through result 1001. The second points the save path below a plain file so the write fails, and
 * checks the failure text and that share then starts nothing.
 */
package com.example.choisemorepictures;

import static com.example.choisemorepictures.TestSupport.go;
import static com.example.choisemorepictures.TestSupport.open;
import static com.example.choisemorepictures.TestSupport.pickerWith;
import static com.example.choisemorepictures.TestSupport.storage;
import static com.example.choisemorepictures.TestSupport.template;
import static com.example.choisemorepictures.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.logic.Constants;
import com.example.logic.Util;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import veltavik.collageeditor.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class SaveShareActivityTest {

	@Test
	public void saveWritesTheCollageSharesItAndHomeLeavesForTheStart() throws Exception {
		// With no path set, the picture is expected in DCIM/Camera on external storage.
		Constants.IMAGE_SAVE_PATH = null;
		ImgsActivity picker = pickerWith(Color.RED, Color.GREEN, Color.BLUE);
		CollageActivity collage = go(picker);
		View shown = template(collage).imgLayout;
		ImgLayoutView cells = template(collage).imgView;
		// The cells' extent is the furthest right and bottom edge among their children, in the
		// cells view's own coordinates.
		int cellsRight = 0, cellsBottom = 0;
		for (int i = 0; i < cells.getChildCount(); i++) {
			cellsRight = Math.max(cellsRight, cells.getChildAt(i).getRight());
			cellsBottom = Math.max(cellsBottom, cells.getChildAt(i).getBottom());
		}
		collage.findViewById(R.id.btn_save_share).performClick();
		SaveShareActivity save = open(SaveShareActivity.class);
		// Saving finishes off the main thread; waitFor polls up to 250 times, 20 ms apart, idling
		// the looper each time.
		waitFor(() -> save.findViewById(R.id.save_result).getVisibility() == View.VISIBLE);

		File file = new File(save.strPath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file.getParentFile());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(shown.getWidth(), saved.getWidth());
		assertEquals(shown.getHeight(), saved.getHeight());
		// The saved picture is the cells framed by 8 dp of background, with no empty band.
		int frame = 2 * Util.dip2px(save, 8);
		assertEquals(cellsRight + frame, saved.getWidth());
		assertEquals(cellsBottom + frame, saved.getHeight());
		assertEquals("Save Path: " + file.getPath(), ((TextView) save.findViewById(R.id.save_path)).getText().toString());
		// The thumbnail shows the very bitmap kept in Constants.BITMAP, not a copy.
		assertSame(Constants.BITMAP, ((BitmapDrawable) ((ImageView) save.findViewById(R.id.image_thumb)).getDrawable()).getBitmap());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast asks the media scanner to index the saved file.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());

		save.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		save.findViewById(R.id.btn_back).performClick();
		assertTrue(save.isFinishing());
		save.findViewById(R.id.btn_home).performClick();
		assertEquals(1001, shadowOf(save).getResultCode());
		// The activities are built apart, so the test passes home's result 1001 on by hand with
		// request code 1000; each screen must finish in turn, back to the start.
		collage.onActivityResult(1000, 1001, null);
		assertTrue(collage.isFinishing());
		picker.onActivityResult(1000, 1001, null);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aFolderThatCannotBeWrittenShowsTheFailureAndShareDoesNothing() throws Exception {
		File blocker = new File(storage(), "blocker");
		// A plain file named blocker stands where a folder is needed, so the Camera folder under
		// it cannot be made and the save must fail.
		blocker.createNewFile();
		Constants.IMAGE_SAVE_PATH = new File(blocker, "Camera").getPath();
		// The picture the save screen writes; no collage made it here.
		Constants.BITMAP = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		SaveShareActivity save = Robolectric.buildActivity(SaveShareActivity.class).setup().get();
		// Cleared after setup so later tests find no blocked path.
		Constants.IMAGE_SAVE_PATH = null;
		waitFor(() -> save.findViewById(R.id.save_result).getVisibility() == View.VISIBLE);

		assertEquals(R.drawable.save_fail, shadowOf(((ImageView) save.findViewById(R.id.save_result_logo)).getDrawable()).getCreatedFromResId());
		assertEquals(save.getString(R.string.save_fail_tips), ((TextView) save.findViewById(R.id.save_tips)).getText().toString());
		assertEquals("Error found: No sdcard or Memory limited!", ((TextView) save.findViewById(R.id.save_path)).getText().toString());
		save.findViewById(R.id.share_btn).performClick();
		// With nothing saved, share starts no activity.
		assertNull(shadowOf(save).getNextStartedActivity());
	}
}
