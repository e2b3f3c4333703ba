/*
 * Checks that the collage's background follows the TemplateBg chooser: each grid pick finishes the
 * chooser, its result goes to the template by hand with request code 3, and the layout's
 * background must then match the chosen drawable by its top-left pixel. Closing the chooser with
 * back must leave the last pick in place.
 */
package com.example.choisemorepictures;

import static com.example.choisemorepictures.TestSupport.click;
import static com.example.choisemorepictures.TestSupport.go;
import static com.example.choisemorepictures.TestSupport.open;
import static com.example.choisemorepictures.TestSupport.pickerWith;
import static com.example.choisemorepictures.TestSupport.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;

import com.example.logic.TemplateBg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavik.collageeditor.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class TemplateBgTest {

	@Test
	public void pickedBackgroundBecomesTheCollagesAndBackKeepsIt() throws Exception {
		TemplateActivity template = template(go(pickerWith(Color.RED, Color.GREEN, Color.BLUE)));
		// Grid position 1 must give tem_2 and position 3 tem_4.
		int[] picks = {1, 3};
		int[] backgrounds = {R.drawable.tem_2, R.drawable.tem_4};
		for (int i = 0; i < picks.length; i++) {
			click(template, "Bg");
			TemplateBg chooser = open(TemplateBg.class);
			GridView grid = (GridView) chooser.findViewById(R.id.gridview);
			assertEquals(4, grid.getAdapter().getCount());
			shadowOf(grid).performItemClick(picks[i]);
			assertTrue(chooser.isFinishing());
			template.onActivityResult(3, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
			assertEquals(color(template.getResources().getDrawable(backgrounds[i])), color(template.imgLayout.getBackground()));
		}

		click(template, "Bg");
		TemplateBg chooser = open(TemplateBg.class);
		// Back picks nothing, so the background stays tem_4 from the last round of the loop.
		chooser.onBackPressed();
		template.onActivityResult(3, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(color(template.getResources().getDrawable(R.drawable.tem_4)), color(template.imgLayout.getBackground()));
	}

	/**
	 * Compares backgrounds by one pixel; a drawable that is not a BitmapDrawable fails the cast.
	 */
	private static int color(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}
}
