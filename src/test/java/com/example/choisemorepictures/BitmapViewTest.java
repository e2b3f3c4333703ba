package com.example.choisemorepictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapViewTest {

	@Test
	public void picturesArePlacedDraggedLayeredDeletedAndDrawn() {
		BitmapView view = new BitmapView(RuntimeEnvironment.getApplication());
		Bitmap background = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
		background.eraseColor(Color.WHITE);
		Bitmap red = square(Color.RED);
		Bitmap green = square(Color.GREEN);
		Bitmap blue = square(Color.BLUE);
		view.type(background);
		view.type(red, 0);
		view.type(green, 0);
		view.type(blue, 0);
		assertSame(blue, view.arr_bitmap[2]);

		float[] at = {30, 30};
		view.matrix[1].mapPoints(at);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		assertEquals(1, view.num_bitmap);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + 40, at[1] + 100, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 40, at[1] + 100, 0));

		Bitmap drawn = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
		view.layout(0, 0, 400, 700);
		view.draw(new Canvas(drawn));
		assertEquals(Color.GREEN, drawn.getPixel((int) at[0] + 40, (int) at[1] + 100));
		assertEquals(Color.WHITE, drawn.getPixel((int) at[0], (int) at[1]));

		view.up();
		assertSame(green, view.arr_bitmap[2]);
		assertSame(blue, view.arr_bitmap[1]);
		view.down();
		assertSame(blue, view.arr_bitmap[0]);
		assertSame(red, view.arr_bitmap[1]);
		view.delDec(1);
		assertNull(view.arr_bitmap[1]);
	}

	@Test
	public void upAndDownChangeNothingWithoutAPictureAboveOrBelow() {
		BitmapView view = new BitmapView(RuntimeEnvironment.getApplication());
		Bitmap only = square(Color.RED);
		view.type(only, 0);
		view.up();
		view.down();
		assertSame(only, view.arr_bitmap[0]);
		for (int i = 1; i < 9; i++) {
			assertNull(view.arr_bitmap[i]);
		}
	}

	private static Bitmap square(int color) {
		Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
