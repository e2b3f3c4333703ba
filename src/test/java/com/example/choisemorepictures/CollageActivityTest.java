package com.example.choisemorepictures;

import static com.example.choisemorepictures.TestSupport.click;
import static com.example.choisemorepictures.TestSupport.go;
import static com.example.choisemorepictures.TestSupport.pickerWith;
import static com.example.choisemorepictures.TestSupport.picture;
import static com.example.choisemorepictures.TestSupport.storage;
import static com.example.choisemorepictures.TestSupport.template;
import static com.example.choisemorepictures.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
			assertColor(colors[k], bitmap(cell(layout, k)).getPixel(10, 10));
		}

		click(template, "Next");
		assertEquals("2/3", collage.pageIndex.getText().toString());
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
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", collage.pageIndex.getText().toString());

		DragImageView one = cell(layout, 0);
		DragImageView two = cell(layout, 1);
		touch(one, MotionEvent.ACTION_DOWN, 20, 20);
		touch(one, MotionEvent.ACTION_MOVE, 50, 20);
		assertEquals(30f, translateX(one), 0.01f);
		touch(one, MotionEvent.ACTION_UP, 50, 20);
		assertEquals(0f, translateX(one), 0.01f);

		List<String> pics = template.appContext.getPics();
		List<String> before = new ArrayList<String>(pics);
		Bitmap first = bitmap(one);
		Bitmap second = bitmap(two);
		longPress(one);
		assertEquals(View.VISIBLE, template.mCoverLayer.getVisibility());
		float x = two.getLeft() + two.getWidth() / 2f - one.getLeft();
		float y = two.getTop() + two.getHeight() / 2f - one.getTop();
		touch(one, MotionEvent.ACTION_MOVE, x, y);
		assertTrue(two.isBorderRed);
		touch(one, MotionEvent.ACTION_UP, x, y);
		assertSame(second, bitmap(one));
		assertSame(first, bitmap(two));
		assertEquals(View.GONE, template.mCoverLayer.getVisibility());
		Collections.swap(before, 0, 1);
		assertEquals(before, pics);

		longPress(one);
		touch(one, MotionEvent.ACTION_UP, -5 - one.getLeft(), 5);
		assertSame(second, bitmap(one));
		assertSame(first, bitmap(two));

		template.mCoverLayer.setImageSrc(Uri.parse(pics.get(0)));
		Bitmap cover = ((BitmapDrawable) template.mCoverLayer.getDrawable()).getBitmap();
		assertEquals(Util.dip2px(template, 60), Math.min(cover.getWidth(), cover.getHeight()));

		click(template, "Add/Del");
		assertTrue(collage.isFinishing());
	}

	@Test
	public void ninePicturesFillNineCellsAndBackClosesTheCollage() throws Exception {
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW, Color.BLACK, Color.WHITE, Color.GRAY};
		CollageActivity collage = go(pickerWith(colors));
		ImgLayoutView layout = template(collage).imgView;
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
		for (int count = 3; count <= 9; count++) {
			ImgLayoutView layout = new ImgLayoutView(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
			layout.setPicToTemplate(new ArrayList<String>(Collections.nCopies(count, path)), count);
			for (int type = 0; type < layout.getModelCount(); type++) {
				layout.setLayoutType(type);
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
					assertEquals(count + "/" + type + "/" + k, k + 1,
							layout.pointInWitchPolygon(new PointF(cx + cell.getLeft(), cy + cell.getTop())));
				}
				assertEquals(546 * layout.scaleX * 796 * layout.scaleY, Math.abs(area), 1f);
			}
		}
	}

	@Test
	public void pointInPolygonCountsInsideAndBorderNotOutside() {
		PointF[] slanted = {new PointF(0, 325), new PointF(546, 205), new PointF(546, 471), new PointF(0, 591)};
		assertTrue(Util.pointInPolygon(new PointF(273, 400), slanted, 4));
		assertTrue(Util.pointInPolygon(new PointF(273, 265), slanted, 4));
		assertFalse(Util.pointInPolygon(new PointF(273, 260), slanted, 4));
		assertFalse(Util.pointInPolygon(new PointF(600, 400), slanted, 4));
		assertFalse(Util.pointInPolygon(new PointF(0, 210), slanted, 3));
		assertTrue(Util.pointInPolygon(new PointF(400, 300), slanted, 3));
	}

	@Test
	public void swapWithACellOutsideTheLayoutChangesNothing() throws Exception {
		CollageActivity collage = go(pickerWith(Color.RED, Color.GREEN, Color.BLUE));
		TemplateActivity template = template(collage);
		List<String> before = new ArrayList<String>(template.appContext.getPics());
		Bitmap first = bitmap(cell(template.imgView, 0));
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}
}
