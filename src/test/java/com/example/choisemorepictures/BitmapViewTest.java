/*
 * Drives BitmapView directly with solid 90 by 90 squares. It places three pictures over a white
 * background, drags one with touch events and checks that a touch takes the topmost picture. It
 * then reorders with up and down, deletes a picture and reads the pixels drawn onto a canvas. The
 * second test checks that up and down do nothing with a lone picture.
 */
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
		// The background takes no slot, so the third picture placed sits at index 2.
		assertSame(blue, view.arr_bitmap[2]);

		float[] at = {30, 30};
		// Maps point 30,30 of picture 1 through its matrix into view coordinates. The touch then
		// lands on that picture wherever type placed it.
		view.matrix[1].mapPoints(at);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		assertEquals(1, view.num_bitmap);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] - 38, at[1] + 15, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] - 38, at[1] + 15, 0));
		view.layout(0, 0, 400, 700);
		// After the drag by -38,+15 the green pixel has followed the finger. The spot it left
		// shows only the white background.
		assertEquals(Color.GREEN, drawn(view).getPixel((int) at[0] - 38, (int) at[1] + 15));
		assertEquals(Color.WHITE, drawn(view).getPixel((int) at[0], (int) at[1]));

		// Green now lies over red's corner: a touch there takes the picture drawn on top.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 72, 72, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 72, 72, 0));
		assertEquals(1, view.num_bitmap);
		// down lowers the held picture one layer, so red shows at 72,72. num_bitmap keeps indexing
		// green in its new slot.
		view.down();
		assertEquals(Color.RED, drawn(view).getPixel(72, 72));
		assertSame(green, view.arr_bitmap[view.num_bitmap]);
		view.up();
		assertEquals(Color.GREEN, drawn(view).getPixel(72, 72));
		assertSame(green, view.arr_bitmap[view.num_bitmap]);
		view.delDec(view.num_bitmap);
		assertEquals(Color.RED, drawn(view).getPixel(72, 72));

		Bitmap filter = square(Color.GRAY);
		view.addFilter(filter, 0);
		// A filter goes to slot 9, after the nine picture slots 0 to 8.
		assertSame(filter, view.arr_bitmap[9]);
	}

	@Test
	public void upAndDownChangeNothingWithoutAPictureAboveOrBelow() {
		BitmapView view = new BitmapView(RuntimeEnvironment.getApplication());
		Bitmap only = square(Color.RED);
		view.type(only, 0);
		view.up();
		view.down();
		assertSame(only, view.arr_bitmap[0]);
		// Slots 1 to 8 stay null, so neither call moved the lone picture into an empty slot.
		for (int i = 1; i < 9; i++) {
			assertNull(view.arr_bitmap[i]);
		}
	}

	private static Bitmap drawn(BitmapView view) {
		Bitmap drawn = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn;
	}

	private static Bitmap square(int color) {
		Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
