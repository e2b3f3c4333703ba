/*
 * Shows each path in data as a grid cell with a thumbnail and a check box. The thumbnail is loaded
 * through ImgFileListAdapter.showThumbnail. A click on a cell goes to OnItemClickClass with the
 * cell's position and its check box, and the caller decides about selection.
 */
package com.example.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import veltavik.collageeditor.photoeditor.R;

/**
 * The picker's grid of one folder's pictures; a click on a cell is handed to OnItemClickClass.
 */
public class ImgsAdapter extends BaseAdapter {

	Context context;
	List<String> data;
	OnItemClickClass onItemClickClass;
	Util util;

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		this.util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem, parent, false);
		}
		// The check box is final so that the listener below can hand this cell's check box to the
		// caller.
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		ImgFileListAdapter.showThumbnail(util, (ImageView) convertView.findViewById(R.id.imageView1), data.get(position));
		// A new listener is set on every bind, so a reused cell reports its current position, not
		// the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		});
		return convertView;
	}

	public interface OnItemClickClass {
		void OnItemClick(View v, int Position, CheckBox checkBox);
	}
}
