/*
 * ImageView that ignores its normal layout drawing and paints its bitmap centered on a pivot
 * point, semi-transparent, so a caller can move it by calling moveTo. setImageSrc and
 * setImageSource scale the picture so its shorter side becomes 60 dp, and the id field tags which
 * image is being shown.
 */
package com.example.choisemorepictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.logic.Util;

public class MoveImageView extends ImageView 
{
	
	public final static int						MESSAGE_BEGIN_MOVE = 8001;
	public final static int						MESSAGE_ON_MOVE = 8002;
	public final static int						MESSAGE_END_MOVE = 8003;
	public final static int						MESSAGE_INITIAL = 8004;
	private static final int                    IMAGE_SIZE = 60;
	private int									mCurrentId = 0;
	private PointF								pivot = new PointF(0, 0);
	private Paint								transPaint = new Paint();
	private Bitmap								mBitmap = null;
	private Context context;

	public MoveImageView(Context context) 
	{
		super(context);
		this.context = context;
		init();
	}
	
	public MoveImageView(Context context, AttributeSet attr) 
	{
		super(context, attr);
		this.context = context;
		init();
	}
	
	private void init()
	{
		// Alpha 170 of 255 draws the image about two-thirds opaque.
		transPaint.setAlpha(170);
	}
	
	/**
	 * uri.toString() is used as a file path; unlike setImageSource, the original bitmap is not
	 * kept in mBitmap.
	 */
	public void setImageSrc(Uri uri) {

		BitmapDrawable bmp = (BitmapDrawable)Drawable.createFromPath(uri.toString());
		if (bmp != null)
		{
			Bitmap bitmap = bmp.getBitmap();
			
			Matrix matrix = new Matrix();
			float h = 0.0f;
			// Scale factor fits the shorter side to 60 dp: if 60 dp converts to 120 px, a 300x600
			// image gets 0.4 and becomes 120x240.
			if(bitmap.getWidth() <= bitmap.getHeight()){
				h = Util.dip2px(context, IMAGE_SIZE)/(float)(bitmap.getWidth());
			}else{
				h = Util.dip2px(context, IMAGE_SIZE)/(float)(bitmap.getHeight());
			}
			matrix.postScale(h, h);

			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			setScaleType(ImageView.ScaleType.MATRIX);
			setImageBitmap(resizeBmp);
			
		}
	}
	public void setImageSource(Bitmap bitmap) {

		if (bitmap != null)
		{
			// The original is kept for getOriginalBitmap and is what clean recycles, so the
			// caller's bitmap becomes owned here.
			mBitmap = bitmap;

			Matrix matrix = new Matrix();
			float h = 0.0f;
			if(bitmap.getWidth() <= bitmap.getHeight()){
				h = Util.dip2px(context, IMAGE_SIZE)/(float)(bitmap.getWidth());
			}else{
				h = Util.dip2px(context, IMAGE_SIZE)/(float)(bitmap.getHeight());
			}
			matrix.postScale(h, h);

			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			setScaleType(ImageView.ScaleType.MATRIX);
			setImageBitmap(resizeBmp);
		}

	}

	public Bitmap getOriginalBitmap()
	{
		return mBitmap;
	}
	
	protected void onDraw(Canvas canvas)
	{
		// Assumes the drawable is a non-null BitmapDrawable, as set by the two setters; any other
		// drawable makes this cast fail.
		final BitmapDrawable bitmapDrawable = (BitmapDrawable)getDrawable();
		final Bitmap bitmap = bitmapDrawable.getBitmap();
		// Centers on the pivot: a 120 px wide bitmap with pivot x of 200 starts drawing at x =
		// 140.
		canvas.drawBitmap(bitmap, pivot.x - (bitmap.getWidth() / 2), pivot.y - (bitmap.getHeight() / 2), transPaint);
	}
	
	public void moveTo(float x, float y)
	{
		pivot.set(x, y);
		invalidate();
	}
	
	
	public void setImageId(int id)
	{
		mCurrentId = id;
	}
	
	public int getImageId()
	{
		return mCurrentId;
	}
	
	public void clean()
	{
		// Only the original is recycled; the scaled copy shown on screen is a separate bitmap.
		if (mBitmap != null)
			mBitmap.recycle();
	}
}
