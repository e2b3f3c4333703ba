package com.example.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Receives a picture loaded by Util.imgExcute, on the UI thread.
 */
public interface ImgCallBack {
	/**
	 * imgBitmap is null where the file does not decode.
	 */
	void resultImgCall(ImageView img, Bitmap imgBitmap);
}
