/*
 * Tests the picture picker on files written to Robolectric's external storage. It covers the
 * folder rows and their counts, and selecting pictures into the strip and removing them. It also
 * covers the limits of 3 and 9 pictures and the path order handed to CollageActivity. Back and
 * home navigation are checked, as are Util.LocalImgFileList's rules on empty folders, non-picture
 * files and unmounted storage.
 */
package com.example.choisemorepictures;

import static com.example.choisemorepictures.TestSupport.click;
import static com.example.choisemorepictures.TestSupport.openPicker;
import static com.example.choisemorepictures.TestSupport.picture;
import static com.example.choisemorepictures.TestSupport.pickerWith;
import static com.example.choisemorepictures.TestSupport.select;
import static com.example.choisemorepictures.TestSupport.storage;
import static com.example.choisemorepictures.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.logic.FileTraversal;
import com.example.logic.Util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import veltavik.collageeditor.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class ImgsActivityTest {

	@Test
	public void pickerListsFoldersAndSendsTheSelectedPictures() throws Exception {
		File root = storage();
		String a = picture(new File(root, "Camera"), "a.jpg", Color.RED);
		String b = picture(new File(root, "Camera"), "b.png", Color.GREEN);
		String c = picture(new File(root, "Camera"), "c.jpg", Color.BLUE);
		picture(new File(root, "Trips"), "d.jpg", Color.YELLOW);
		ImgsActivity picker = openPicker();

		ListView folders = (ListView) picker.findViewById(R.id.img_folder_list);
		// Camera and Trips each hold pictures, so there are two rows. Camera comes first and shows
		// its three pictures as "(3)".
		assertEquals(2, folders.getAdapter().getCount());
		View row = folders.getChildAt(0);
		assertEquals("Camera", ((TextView) row.findViewById(R.id.filename_textview)).getText().toString());
		assertEquals("(3)", ((TextView) row.findViewById(R.id.filecount_textview)).getText().toString());
		// Thumbnails load on another thread, so the test polls until the row's image appears.
		waitFor(() -> ((ImageView) row.findViewById(R.id.filephoto_imgview)).getDrawable() != null);

		select(picker, 0, 1, 2);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.image_list).getVisibility());
		LinearLayout strip = (LinearLayout) picker.findViewById(R.id.selected_image_layout);
		TextView count = (TextView) picker.findViewById(R.id.text_selected);
		assertEquals(3, strip.getChildCount());
		assertEquals("selected(3), max(9)", count.getText().toString());
		waitFor(() -> ((ImageView) strip.getChildAt(2)).getDrawable() != null);

		// Clicking a strip entry removes that picture from the selection, here b.
		strip.getChildAt(1).performClick();
		assertEquals(2, strip.getChildCount());
		assertEquals("selected(2), max(9)", count.getText().toString());

		// With two pictures selected, Go starts nothing. Selecting b again makes three, and Go
		// then starts CollageActivity for a result with request code 1000.
		click(picker, "Go");
		assertNull(shadowOf(picker).getNextStartedActivity());
		select(picker, 1);
		click(picker, "Go");
		ShadowActivity.IntentForResult sent = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(CollageActivity.class.getName(), sent.intent.getComponent().getClassName());
		assertEquals(1000, sent.requestCode);
		// The order is a, c, b because b was removed from the strip and then selected again last.
		assertEquals(Arrays.asList(a, c, b), ((CollageContext) picker.getApplication()).getPics());

		// A result code of 1001 from the collage makes the picker finish.
		shadowOf(picker).receiveResult(sent.intent, 1001, null);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void backReturnsToFoldersAndHomeClosesThePicker() throws Exception {
		ImgsActivity picker = pickerWith(Color.RED);
		// The back button leaves the picture grid for the folder list.
		picker.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.folder_list).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.image_list).getVisibility());

		select(picker);
		// The hardware back key likewise returns from the grid to the folder list.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.folder_list).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.image_list).getVisibility());

		picker.findViewById(R.id.home_img).performClick();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void goNeedsThreePicturesAndTheStripHoldsNine() throws Exception {
		// Ten pictures of colour 0. The tenth selection is refused with a toast, and the strip
		// keeps nine.
		int[] colors = new int[10];
		ImgsActivity picker = pickerWith(colors);
		assertEquals("You hava already selected 9 photos!", ShadowToast.getTextOfLatestToast());
		assertEquals(9, ((LinearLayout) picker.findViewById(R.id.selected_image_layout)).getChildCount());

		LinearLayout strip = (LinearLayout) picker.findViewById(R.id.selected_image_layout);
		// Removing seven entries leaves two, below the minimum of three. Go then shows a toast and
		// starts nothing.
		for (int i = 0; i < 7; i++) {
			strip.getChildAt(0).performClick();
		}
		click(picker, "Go");
		assertEquals("Please at least selected 3 photos!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(picker).getNextStartedActivity());
	}

	@Test
	public void folderListLeavesOutFoldersWithoutPicturesAndNeedsMountedStorage() throws Exception {
		File root = storage();
		// Only DCIM/Camera is listed. a.JPG matches because names are lowercased before
		// comparison. The empty folder, the .txt file and DCIM, which holds no picture of its own,
		// are all left out. filename is the folder's own name.
		picture(new File(root, "DCIM/Camera"), "a.JPG", Color.RED);
		new File(root, "Empty").mkdirs();
		picture(new File(root, "Docs"), "notes.txt", Color.RED);
		Util util = new Util(RuntimeEnvironment.getApplication());

		List<FileTraversal> folders = util.LocalImgFileList();
		assertEquals(1, folders.size());
		assertEquals("Camera", folders.get(0).filename);
		assertEquals(new File(root, "DCIM/Camera").getPath(), folders.get(0).filepath);
		assertEquals(Arrays.asList(new File(root, "DCIM/Camera/a.JPG").getPath()), folders.get(0).filecontent);

		// When storage is reported as unmounted, the result is null rather than an empty list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(util.LocalImgFileList());
	}
}
