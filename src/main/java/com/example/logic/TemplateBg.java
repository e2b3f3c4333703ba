/*
 * Looks up the drawables tem_1, tem_2 and so on, one number at a time, until a lookup returns 0,
 * and shows them in a grid. The clicked position is returned as the data Uri of a RESULT_OK
 * intent.
 */
package com.example.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import veltavik.collageeditor.photoeditor.R;

/**
 * Chooser of the collage background: shows tem_1, tem_2, ... and finishes with the picked
 * position as the result's data.
 */
public class TemplateBg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bgslayout);

		List<HashMap<String, Object>> backgrounds = new ArrayList<HashMap<String, Object>>();
		int id;
		// getIdentifier returns 0 for a missing name, so the list stops at the first gap. With
		// only tem_1, tem_2 and tem_4 present, two backgrounds appear.
		while ((id = getResources().getIdentifier("tem_" + (backgrounds.size() + 1), "drawable", getPackageName())) != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", id);
			backgrounds.add(map);
		}
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new SimpleAdapter(this, backgrounds, R.layout.gv, new String[] {"img"}, new int[] {R.id.icon}));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions start at 0, so picking tem_1 returns the Uri "0".
				setResult(RESULT_OK, new Intent().setData(Uri.parse(String.valueOf(position))));
				finish();
			}
		});
	}
}
