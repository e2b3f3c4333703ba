/*
 * Runs the collage screens end to end under Robolectric. Pictures picked through the test picker
 * reach CollageActivity, whose TemplateActivity shows them as DragImageView cells in an
 * ImgLayoutView. The tests page through layouts, pan cells and long-press them to swap pictures,
 * and check every layout's cell polygons. They also cover a picture that fails to decode, leaving
 * while pictures load, and out-of-range swaps. The helpers send one- and two-finger touches and
 * compare colours with a tolerance.
 */
package com.example.choisemorepictures;

import static com.example.choisemorepictures.TestSupport.click;
import static com.example.choisemorepictures.TestSupport.go;
import static com.example.choisemorepictures.TestSupport.openPicker;
import static com.example.choisemorepictures.TestSupport.pickerWith;
import static com.example.choisemorepictures.TestSupport.picture;
import static com.example.choisemorepictures.TestSupport.select;
import static com.example.choisemorepictures.TestSupport.storage;
import static com.example.choisemorepictures.TestSupport.template;
import static com.example.choisemorepictures.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.logic.Util;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import veltavik.collageeditor.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

	@Test
	public void collagePagesLayoutsPansAndSwapsPictures() throws Exception {
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
		CollageActivity collage = go(pickerWith(colors));
		TemplateActivity template = template(collage);
		ImgLayoutView layout = template.imgView;
		assertEquals("1/3", collage.pageIndex.getText().toString());
		for (int k = 0; k < 3; k++) {
			// Each cell shows its picture in the order the pictures were picked.
			assertColor(colors[k], bitmap(cell(layout, k)).getPixel(10, 10));
		}

		click(template, "Next");
		assertEquals("2/3", collage.pageIndex.getText().toString());
		// With three pictures the counter shows three pages. Next from 3/3 wraps to 1/3, and Prev
		// from 1/3 goes to 3/3.
		click(template, "Next");
		click(template, "Next");
		assertEquals("1/3", collage.pageIndex.getText().toString());
		click(template, "Prev");
		assertEquals("3/3", collage.pageIndex.getText().toString());
		click(template, "Layout");
		LinearLayout thumbs = (LinearLayout) template.findViewById(R.id.template_thum_container);
		assertEquals(View.VISIBLE, template.findViewById(R.id.template_list).getVisibility());
		assertEquals(3, thumbs.getChildCount());
		thumbs.getChildAt(1).performClick();
		// Idling runs the work posted to the main looper before the counter is read. Picking the
		// second thumbnail gives page 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", collage.pageIndex.getText().toString());

		DragImageView one = cell(layout, 0);
		DragImageView two = cell(layout, 1);
		touch(one, MotionEvent.ACTION_DOWN, 20, 20);
		touch(one, MotionEvent.ACTION_MOVE, 50, 20);
		// A one-finger drag of 30 pixels pans the cell's matrix by 30. On release the translation
		// snaps back to 0.
		assertEquals(30f, translateX(one), 0.01f);
		touch(one, MotionEvent.ACTION_UP, 50, 20);
		assertEquals(0f, translateX(one), 0.01f);

		List<String> pics = template.appContext.getPics();
		List<String> before = new ArrayList<String>(pics);
		Bitmap first = bitmap(one);
		Bitmap second = bitmap(two);
		longPress(one);
		assertEquals(View.VISIBLE, template.mCoverLayer.getVisibility());
		// Touches are sent to cell one, which holds the drag. This converts the centre of cell two
		// into cell one's coordinates.
		float x = two.getLeft() + two.getWidth() / 2f - one.getLeft();
		float y = two.getTop() + two.getHeight() / 2f - one.getTop();
		touch(one, MotionEvent.ACTION_MOVE, x, y);
		// While a picture is dragged over another cell, that cell gets a red border as the drop
		// target.
		assertTrue(two.isBorderRed);
		touch(one, MotionEvent.ACTION_UP, x, y);
		assertSame(second, bitmap(one));
		// The drop swaps the bitmap objects themselves. The shared picture list swaps its first
		// two paths to match.
		assertSame(first, bitmap(two));
		assertEquals(View.GONE, template.mCoverLayer.getVisibility());
		Collections.swap(before, 0, 1);
		assertEquals(before, pics);

		longPress(one);
		// The release is at layout x = -5, left of every cell, so the hold ends without a swap and
		// the earlier swap stands.
		touch(one, MotionEvent.ACTION_UP, -5 - one.getLeft(), 5);
		assertSame(second, bitmap(one));
		assertSame(first, bitmap(two));

		// A second finger while a picture is held neither zooms nor ends the hold.
		longPress(one);
		secondFinger(one, MotionEvent.ACTION_POINTER_DOWN);
		secondFinger(one, MotionEvent.ACTION_POINTER_UP);
		// This release uses the same point as the first swap. Swapping back to first and second
		// shows the hold outlived the second finger.
		touch(one, MotionEvent.ACTION_UP, x, y);
		assertSame(first, bitmap(one));
		assertSame(second, bitmap(two));
		assertEquals(View.GONE, template.mCoverLayer.getVisibility());

		template.mCoverLayer.setImageSrc(Uri.parse(pics.get(0)));
		Bitmap cover = ((BitmapDrawable) template.mCoverLayer.getDrawable()).getBitmap();
		// The cover layer scales a picture so that its shorter side is 60 dp in pixels.
		assertEquals(Util.dip2px(template, 60), Math.min(cover.getWidth(), cover.getHeight()));

		click(template, "Add/Del");
		assertTrue(collage.isFinishing());
	}

	@Test
	public void ninePicturesFillNineCellsAndBackClosesTheCollage() throws Exception {
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW, Color.BLACK, Color.WHITE, Color.GRAY};
		CollageActivity collage = go(pickerWith(colors));
		ImgLayoutView layout = template(collage).imgView;
		// Nine pictures give two pages, with all nine cells filled in order.
		assertEquals("1/2", collage.pageIndex.getText().toString());
		assertEquals(9, layout.getChildCount());
		for (int k = 0; k < 9; k++) {
			assertColor(colors[k], bitmap(cell(layout, k)).getPixel(10, 10));
		}
		collage.findViewById(R.id.btn_back).performClick();
		assertTrue(collage.isFinishing());
	}

	@Test
	public void everyLayoutsCellsAreParsedToCoverTheGridEachHitAsItself() throws Exception {
		String path = picture(storage(), "p.jpg", Color.RED);
		// For every picture count from 3 to 9 and each layout, the cells are laid out at 1000 by
		// 1000 and checked two ways. The mean of each cell's vertices, in layout coordinates, must
		// resolve to cell k + 1, since pointInWhichPolygon counts from 1. The shoelace areas must
		// sum to the 546 by 796 grid scaled by scaleX and scaleY.
		for (int count = 3; count <= 9; count++) {
			ImgLayoutView layout = new ImgLayoutView(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
			layout.setPicToTemplate(new ArrayList<String>(Collections.nCopies(count, path)), count);
			for (int type = 0; type < layout.getModelCount(); type++) {
				layout.setLayoutType(type);
				// forceLayout makes measure and layout really run again after the layout type
				// changes.
				layout.forceLayout();
				layout.measure(0, 0);
				layout.layout(0, 0, 1000, 1000);
				float area = 0;
				for (int k = 0; k < count; k++) {
					DragImageView cell = cell(layout, k);
					PointF[] p = cell.mPolygonPoint;
					float cx = 0;
					float cy = 0;
					for (int i = 0; i < p.length; i++) {
						PointF q = p[(i + 1) % p.length];
						area += (p[i].x * q.y - q.x * p[i].y) / 2;
						cx += p[i].x / p.length;
						cy += p[i].y / p.length;
					}
					// The message count/type/k names the failing case.
					assertEquals(count + "/" + type + "/" + k, k + 1,
							layout.pointInWhichPolygon(new PointF(cx + cell.getLeft(), cy + cell.getTop())));
				}
				// The tolerance of 1 absorbs float rounding summed over many cells.
				assertEquals(546 * layout.scaleX * 796 * layout.scaleY, Math.abs(area), 1f);
			}
		}
	}

	@Test
	public void pointInPolygonCountsInsideAndBorderNotOutside() {
		// A slanted four-sided shape. Its top edge runs from 0,325 to 546,205, so at x 273 it lies
		// at 325 - 120 * 273 / 546 = 265. Point 273,265 is on the border and counts as inside,
		// while 273,260 is outside.
		PointF[] slanted = {new PointF(0, 325), new PointF(546, 205), new PointF(546, 471), new PointF(0, 591)};
		assertTrue(Util.pointInPolygon(new PointF(273, 400), slanted, 4));
		assertTrue(Util.pointInPolygon(new PointF(273, 265), slanted, 4));
		assertFalse(Util.pointInPolygon(new PointF(273, 260), slanted, 4));
		assertFalse(Util.pointInPolygon(new PointF(600, 400), slanted, 4));
		// With count 3 only the triangle 0,325 / 546,205 / 546,471 is used. Point 0,210 lies above
		// its left corner. Point 400,300 lies between the top edge, near y 237, and the closing
		// edge, near y 432.
		assertFalse(Util.pointInPolygon(new PointF(0, 210), slanted, 3));
		assertTrue(Util.pointInPolygon(new PointF(400, 300), slanted, 3));
	}

	@Test
	public void aPictureThatDoesNotDecodeLeavesItsCellEmptyToHoldAndDropOn() throws Exception {
		File folder = new File(storage(), "Pictures");
		picture(folder, "p0.jpg", Color.RED);
		picture(folder, "p1.jpg", Color.GREEN);
		// Three bytes that are no image, so the third cell gets no bitmap.
		Files.write(new File(folder, "p2.jpg").toPath(), new byte[] {1, 2, 3});
		ImgsActivity picker = openPicker();
		select(picker, 0, 1, 2);
		TemplateActivity template = template(go(picker));
		DragImageView one = cell(template.imgView, 0);
		DragImageView empty = cell(template.imgView, 2);
		assertNull(bitmap(empty));
		longPress(empty);
		// Long-pressing an empty cell leaves the cover layer hidden. The release then ends the
		// touch.
		assertEquals(View.GONE, template.mCoverLayer.getVisibility());
		touch(empty, MotionEvent.ACTION_UP, 20, 20);

		Bitmap red = bitmap(one);
		longPress(one);
		// Dropped on the empty cell, the red bitmap moves there and cell one is left with none.
		touch(one, MotionEvent.ACTION_UP, empty.getLeft() + 20 - one.getLeft(), empty.getTop() + 20 - one.getTop());
		assertSame(red, bitmap(empty));
		assertNull(bitmap(one));
	}

	@Test
	public void leavingWhileThePicturesLoadFreesThemOnceLoaded() throws Exception {
		String path = picture(storage(), "p.jpg", Color.RED);
		CountDownLatch loading = new CountDownLatch(1);
		((CollageContext) RuntimeEnvironment.getApplication()).setPics(new ArrayList<String>(Collections.nCopies(3, path)) {
			@Override
			public String get(int index) {
				if (index == 1) {
					try {
						loading.await();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return super.get(index);
			}
		});
		ActivityController<CollageActivity> collage = Robolectric.buildActivity(CollageActivity.class).setup();
		TemplateActivity template = template(collage.get());
		waitFor(() -> template.imgView != null && template.imgView.getChildCount() == 1);
		collage.get().findViewById(R.id.btn_back).performClick();
		// The activity is torn down while two pictures are still waiting to load. After the latch
		// opens, the test waits until the third cell's bitmap has been recycled and the container
		// has been emptied.
		collage.pause().stop().destroy();
		loading.countDown();
		waitFor(() -> template.imgView.getChildCount() == 3 && cell(template.imgView, 2).getDrawable() != null
				&& bitmap(cell(template.imgView, 2)).isRecycled());
		assertEquals(0, template.imgLayout.getChildCount());
	}

	@Test
	public void swapWithACellOutsideTheLayoutChangesNothing() throws Exception {
		CollageActivity collage = go(pickerWith(Color.RED, Color.GREEN, Color.BLUE));
		TemplateActivity template = template(collage);
		List<String> before = new ArrayList<String>(template.appContext.getPics());
		Bitmap first = bitmap(cell(template.imgView, 0));
		// Index 4 lies past the three cells. The asserts check that neither this call nor the
		// 0-and-1 call changes cell 0's bitmap or the picture list.
		template.imgView.exChangeChildImage(1, 4, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		template.imgView.exChangeChildImage(0, 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertSame(first, bitmap(cell(template.imgView, 0)));
		assertEquals(before, template.appContext.getPics());
	}

	private static DragImageView cell(ImgLayoutView layout, int k) {
		return (DragImageView) layout.getChildAt(k);
	}

	private static Bitmap bitmap(DragImageView cell) {
		return ((BitmapDrawable) cell.getDrawable()).getBitmap();
	}

	private static void secondFinger(View view, int action) {
		// Builds a two-pointer event with pointer id 1 at 60,60 beside pointer 0 at 20,20. The
		// index shifted into the action marks pointer 1 as the one going down or up.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 20;
		at[0].y = 20;
		at[1].x = 60;
		at[1].y = 60;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float translateX(DragImageView cell) {
		float[] values = new float[9];
		cell.matrix.getValues(values);
		return values[Matrix.MTRANS_X];
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void longPress(DragImageView cell) {
		touch(cell, MotionEvent.ACTION_DOWN, 20, 20);
		// Lets 800 ms of main-looper time pass with the finger down, enough for the long press to
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	static void assertColor(int expected, int actual) {
		// Each channel may differ by less than 12, because the pictures pass through JPEG. The
		// failure message shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}
}
