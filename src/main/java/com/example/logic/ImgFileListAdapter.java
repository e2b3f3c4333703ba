/*
 * Binds each map in listdata to a row, reusing a recycled row or inflating a new one. It reads the
 * "filename", "filecount" and "imgpath" keys and starts an off-thread thumbnail load through Util.
 * showThumbnail is also used by ImgsAdapter, so both lists guard recycled views in the same way.
 */
package com.example.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import veltavik.collageeditor.photoeditor.R;

/**
 * The picker's folder list: one row a folder with its thumbnail, name and count.
 */
public class ImgFileListAdapter extends BaseAdapter {

	Context context;
	List<HashMap<String, String>> listdata;
	Util util;

	public ImgFileListAdapter(Context context, List<HashMap<String, String>> listdata) {
		this.context = context;
		this.listdata = listdata;
		// Util posts its results through a Handler on the main looper, so callbacks reach the UI
		// thread whichever thread builds the adapter.
		this.util = new Util(context);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgfileadapter, parent, false);
		}
		HashMap<String, String> item = listdata.get(position);
		((TextView) convertView.findViewById(R.id.filename_textview)).setText(item.get("filename"));
		((TextView) convertView.findViewById(R.id.filecount_textview)).setText(item.get("filecount"));
		ImageView photo = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
		showThumbnail(util, photo, item.get("imgpath"));
		return convertView;
	}

	/**
	 * Loads the picture into the view unless the view has been reused for another picture by the
	 * time it arrives.
	 */
	static void showThumbnail(Util util, ImageView view, final String path) {
		// Clearing first stops a recycled row from showing its previous picture while the new one
		// loads.
		view.setImageDrawable(null);
		view.setTag(path);
		util.imgExcute(view, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView img, Bitmap imgBitmap) {
				// The tag holds the path of this view's latest request, so a late result is
				// dropped. For example, a row rebound from a.jpg to b.jpg ignores a.jpg's bitmap
				// when it arrives.
				if (path.equals(img.getTag())) {
					img.setImageBitmap(imgBitmap);
				}
			}
		}, path);
	}
}
