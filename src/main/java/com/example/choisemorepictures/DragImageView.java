/*
 * Shows one picture cell that is clipped to a polygon and lets the user pan it with one finger or
 * pinch-zoom it with two, through a live matrix that is rebuilt from a snapshot taken when each
 * gesture starts. A press inside the polygon that stays still for 800 ms calls executeLongClick.
 * That empties the cell and enters MOVE mode, which forwards later finger positions and the
 * release to the parent handler as MoveImageView messages, in parent coordinates. The parent must
 * call setPolygonPoint and setBoundary before touches or drawing. It must call center() to fit the
 * image once the cell's size is known.
 */
package com.example.choisemorepictures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.logic.Util;

public class DragImageView extends ImageView {
	
	/**
	 * The live transform for the image. savedMatrix is copied from it when a gesture starts, so
	 * each move rebuilds from that copy plus the total finger offset instead of adding small steps
	 * together.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	private Bitmap bitmap = null;
	private Paint mPaint;
	private Paint mBorderPaint;
	private Paint mRedPaint;

	/**
	 * Compared in checkView with the matrix's x scale (value index 0) while zooming.
	 */
	float minScaleR = 1f;// 最小缩放比例
	static final float MAX_SCALE = 15f;// 最大缩放比例

	static final int NONE = 0;// 初始状态
	static final int DRAG = 1;// 拖动
	static final int ZOOM = 2;// 缩放
	static final int MOVE = 3;//相互拖动
	/**
	 * Chooses what ACTION_MOVE does: DRAG pans, ZOOM scales, MOVE forwards positions to the
	 * parent, and NONE does nothing.
	 */
	int mode = NONE;

	/**
	 * True only between a press inside the polygon and the first movement, second finger or lift.
	 * Each of those clears it together with the pending long-press runnable.
	 */
	boolean isExchange = false; //交换图片模式

	Handler mParentHandler;

	/**
	 * Held in this view's own coordinates. getPressLocation adds the cell's left and top offsets
	 * to move it into parent coordinates.
	 */
	PointF prev = new PointF();//按下位置
	PointF mid = new PointF();//缩放时，两点连线的中点
	float dist = 1f;//两点之间的距离

	/**
	 * Vertices relative to this view's top-left corner. onDraw uses them for clipping and the red
	 * outline, and ACTION_DOWN uses them for hit testing.
	 */
	PointF[] mPolygonPoint;//多边形顶点
	int mPolygonPointCount = 0;
	/**
	 * The cell's bounding box in parent coordinates as {left, top, right, bottom}. Only indices 0
	 * and 1 are read here, to offset touch points.
	 */
	float[] boundary;//边界值

	private DisplayMetrics dm;

	private String mImageSrc = "";
	/**
	 * Start at 1 and are replaced by center(). checkDragAway reads them as the area the image must
	 * keep covered.
	 */
	private int mViewWidth = 1;
	private int mViewHeight = 1;

	public DragImageView(Context cxt, Handler handler) {
		super(cxt);
		// Receives the long-press hand-off and the MOVE-mode position and release messages.
		this.mParentHandler = handler;
		setupView();

		// Posted on ACTION_DOWN with an 800 ms delay. Any movement, second finger or lift removes
		// it first.
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				executeLongClick();
			}
		};
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();

		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				executeLongClick();
			}
		};
	}

	private Runnable mLongPressRunnable;

	/**
	 * Runs on the UI thread from the long-press runnable. It sends MESSAGE_BEGIN_MOVE with the
	 * image, its source and the press point in parent coordinates, then empties this cell and
	 * switches to MOVE so later moves go to the parent as MESSAGE_ON_MOVE and the release as
	 * MESSAGE_END_MOVE.
	 */
	public void executeLongClick() {
		// A cell whose picture did not decode has nothing to hand on.
		if (bitmap == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(80);

		int id = getId();

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id); // 子控件id
		bundle.putString("src", mImageSrc);
		bundle.putParcelable("bitmap", ((BitmapDrawable) getDrawable()).getBitmap());
		PointF cPoint = getPressLocation();
		bundle.putFloat("x", cPoint.x);
		bundle.putFloat("y", cPoint.y);
		msg.setData(bundle);
		msg.what = MoveImageView.MESSAGE_BEGIN_MOVE;
		// dispatchMessage handles the message at once on the calling thread rather than queueing
		// it, so the parent sees MESSAGE_BEGIN_MOVE before the drawable is cleared below.
		mParentHandler.dispatchMessage(msg);

		setImageDrawable(null);
		mode = DragImageView.MOVE;
		setIsBorderRed(true);
	}

	public void setImageSource(String src) {
		this.mImageSrc = src;

		byte[] imgByte = Util.decodeBitmap(mImageSrc);
		// BitmapFactory returns null when the bytes do not decode. The null checks in
		// executeLongClick, center and clean cover that case.
		bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
		setImageBitmap(bitmap);
	}

	/**
	 * Leaves the bitmap field unchanged. Callers then run setupView(), which reloads the field
	 * from the new drawable so center() sizes from the new image.
	 */
	public void changeImageSource(String src, Bitmap bitmap) {
		mImageSrc = src;
		setImageBitmap(bitmap);
	}

	public void setPolygonPoint(PointF[] polygonPoint) {
		this.mPolygonPoint = polygonPoint;
		// The count follows the array, and the drawing and hit-test loops use it as their bound.
		this.mPolygonPointCount = polygonPoint.length;
	}

	public void setBoundary(float[] b) {
		boundary = b;
	}

	/**
	 * Example: a press at (20, 30) in a cell whose boundary starts at (100, 50) gives (120, 80) in
	 * parent coordinates.
	 */
	public PointF getPressLocation() {
		return new PointF(prev.x + boundary[0], prev.y + boundary[1]);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setupView() {
		Context ctx = getContext();
		dm = ctx.getResources().getDisplayMetrics();

		Drawable dr = getDrawable();
		if (dr != null) {
			BitmapDrawable d = (BitmapDrawable) dr;
			bitmap = d.getBitmap();
		}

		setScaleType(ScaleType.MATRIX);

		setImageBitmap(bitmap);
		setImageMatrix(matrix);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
                    // Returning false for a touch outside the polygon leaves the event unconsumed,
                    // so ViewGroup dispatch can offer it to another child under the finger whose
                    // rectangle overlaps this one.
                    if (Util.pointInPolygon(new PointF(event.getX(), event.getY()), mPolygonPoint, mPolygonPointCount)) {
                        isExchange = true; //暂设交换模式，延时后检测

                        postDelayed(mLongPressRunnable, 800);

                        savedMatrix.set(matrix);
                        prev.set(event.getX(), event.getY());
                        mode = DRAG;
                    } else {
                        return false;
                    }
                    // Consuming the down event makes this view receive the rest of the gesture.
                    return true;
				case MotionEvent.ACTION_POINTER_DOWN:
					isExchange = false;
					removeCallbacks(mLongPressRunnable);
					// Baseline finger distance. ACTION_MOVE divides the new distance by it to get
					// the zoom factor.
					dist = spacing(event);
					// 如果连续两点距离大于10，则判定为多点模式------------------- 缩放
					// A picture held for exchange stays held; it does not zoom.
					if (mode != MOVE && spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
					isExchange = false;
					removeCallbacks(mLongPressRunnable);

					if (mode == MOVE) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putFloat("x", event.getX() + boundary[0]);
						bundle.putFloat("y", event.getY() + boundary[1]);
						msg.setData(bundle);
						msg.what = MoveImageView.MESSAGE_END_MOVE;
						mParentHandler.dispatchMessage(msg);
					}
					else if (mode == DRAG) {
						// A pan that left a gap between the image and the cell edge is shifted
						// back here.
						checkDragAway(new PointF(event.getX(), event.getY()));
					}

					mode = NONE;
					// Returning here skips the setImageMatrix and checkView calls below. The cases
					// that break out of the switch reach them.
					return true;
				case MotionEvent.ACTION_POINTER_UP:
					isExchange = false;
					removeCallbacks(mLongPressRunnable);
					// Lifting one finger of a pinch also snaps the image back inside the cell and
					// ends the gesture. The remaining finger does not resume dragging. A held
					// picture stays held until the last finger lifts.
					checkDragAway(new PointF(event.getX(), event.getY()));
					if (mode != MOVE) {
						mode = NONE;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Exact float comparison, so any change in position, even less than a pixel,
					// cancels the pending long press.
					if (isExchange && (event.getX() != prev.x || event.getY() != prev.y)) {
						isExchange = false;
						removeCallbacks(mLongPressRunnable);
					}

					if (mode == MOVE) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putFloat("x", event.getX() + boundary[0]);
						bundle.putFloat("y", event.getY() + boundary[1]);
						msg.setData(bundle);
						msg.what = MoveImageView.MESSAGE_ON_MOVE;
						mParentHandler.dispatchMessage(msg);
						// In MOVE mode the cell is empty, so the matrix update below is skipped.
						return true;
					}
					else if (mode == DRAG) {
						matrix.set(savedMatrix);
						// Example: a press at (10, 10) followed by a move to (25, 4) translates
						// the saved matrix by (15, -6).
						matrix.postTranslate(event.getX() - prev.x, event.getY()
								- prev.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						// Positions less than 10 px apart are ignored, because a near-zero
						// distance would give an extreme ratio.
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							float tScale = newDist / dist;
							// Example: fingers that started 100 px apart and are now 150 px apart
							// scale the saved matrix by 1.5 about their starting midpoint.
							matrix.postScale(tScale, tScale, mid.x, mid.y);
						}
					}
					break;
				}
				setImageMatrix(matrix);
				checkView();
				return false;
			}

		});

	}

	/**
	 * Resets the matrix and scales the image uniformly so that it covers the whole cell, scaled
	 * from its top-left corner. It also records the cell size and returns a copy of the matrix for
	 * the caller to pass to setImageMatrix.
	 */
	public Matrix center(boolean horizontal, boolean vertical, int viewWidth, int viewHeight) {
		matrix.reset();
		// A picture that did not decode leaves no bitmap to fit, and the cell stays empty.
		if (bitmap == null) {
			return new Matrix();
		}
		Matrix m = new Matrix(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap
				.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;

		// Saved for checkDragAway and checkView, which have no size of their own.
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;

		if (vertical) {
			// 图片小于屏幕大小，则居中显示。大于屏幕，上方填充。
			if (height < mViewHeight) {
				deltaY = (mViewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < mViewHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			if (width < mViewWidth) {
				deltaX = (mViewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < mViewWidth) {
				deltaX = mViewWidth - rect.right;
			}
		}


		float scale_width = (float) viewWidth / bitmap.getWidth();
		float scale_height = (float) viewHeight / bitmap.getHeight();

		// 图片较大 缩小  图片较小 放大
		if (scale_width < scale_height) {
			matrix.postScale(scale_height, scale_height);
		} else {
			matrix.postScale(scale_width, scale_width);
		}

		return new Matrix(matrix);
	}

	public void setIsBorderRed(boolean red) {
		// Redraws only when the flag actually changes.
		if (isBorderRed != red) {
			isBorderRed = red;
			invalidate();
		}
	}

	boolean isBorderRed = false;

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (mPaint == null) {
				mPaint = new Paint();
				mPaint.setFilterBitmap(false);
				mPaint.setAntiAlias(true);
			}

			Path path = new Path();
			path.moveTo(mPolygonPoint[0].x, mPolygonPoint[0].y);
			for (int i = 1; i < mPolygonPointCount; i++) {
				path.lineTo(mPolygonPoint[i].x, mPolygonPoint[i].y);
			}
			path.lineTo(mPolygonPoint[0].x, mPolygonPoint[0].y);
			path.close();

			// Clipping keeps the gray fill, the image and the outline inside the polygon rather
			// than the whole bounding rectangle.
			canvas.clipPath(path);
			canvas.drawColor(Color.GRAY);

			Drawable drawable = getDrawable();
			// An empty cell, such as one emptied by a long press, shows only gray and, when
			// flagged, the outline.
			if (drawable == null) {
				if (isBorderRed) {
					if (mRedPaint == null) {
						mRedPaint = new Paint();
						mRedPaint.setStrokeWidth(10);
						mRedPaint.setColor(Color.RED);
					}

					// Draws edge i to i+1 for each vertex, and the line after the loop closes the
					// shape from the last vertex to the first. The 10 px stroke is centred on each
					// edge, so the clip hides its outer half.
					for (int i = 0; i < mPolygonPointCount - 1; i++) {
						canvas.drawLine(mPolygonPoint[i].x, mPolygonPoint[i].y, mPolygonPoint[i+1].x, mPolygonPoint[i+1].y, mRedPaint);
					}

					canvas.drawLine(mPolygonPoint[0].x, mPolygonPoint[0].y, mPolygonPoint[mPolygonPointCount-1].x, mPolygonPoint[mPolygonPointCount-1].y, mRedPaint);	
				}

				return ;
			}

			Matrix mDrawMatrix = getImageMatrix();
			if (mDrawMatrix == null) {
				drawable.draw(canvas);
			} else {
				// Restores the canvas after drawing the image so the matrix does not transform the
				// outline drawn next.
				int saveCount = canvas.getSaveCount();
				canvas.save();

				if (mDrawMatrix != null) {
					canvas.concat(mDrawMatrix);
				}

				drawable.draw(canvas);
				canvas.restoreToCount(saveCount);
			}
			
			if (isBorderRed) {
				if (mRedPaint == null) {
					mRedPaint = new Paint();
					mRedPaint.setStrokeWidth(10);
					mRedPaint.setColor(Color.RED);
				}

				for (int i = 0; i < mPolygonPointCount - 1; i++) {
					canvas.drawLine(mPolygonPoint[i].x, mPolygonPoint[i].y, mPolygonPoint[i+1].x, mPolygonPoint[i+1].y, mRedPaint);
				}

				canvas.drawLine(mPolygonPoint[0].x, mPolygonPoint[0].y, mPolygonPoint[mPolygonPointCount-1].x, mPolygonPoint[mPolygonPointCount-1].y, mRedPaint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only during a pinch. When the x scale passes either limit, center() rebuilds the matrix
	 * as the cover fit for the cell.
	 */
	private void checkView() {
		float[] p = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			if (p[0] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
				center(true, true, mViewWidth, mViewHeight);
			}
			if (p[0] > MAX_SCALE) {
				matrix.set(savedMatrix);
				center(true, true, mViewWidth, mViewHeight);
			}
		}

	}

	/**
	 * Shifts the image so that no gap opens at any edge of the cell. It compares the translated
	 * edges, at the x scale, with the cell size. On each axis the right or bottom rule is applied
	 * last, so it wins when both apply.
	 */
	private void checkDragAway(PointF point) {
		Drawable drawable = getDrawable();
		// A cell emptied by a long press has nothing to move back.
		if (drawable == null) {
			return;
		}
		// The drawable's unscaled size, which the matrix scale value multiplies below.
		Rect rect = drawable.getBounds();

		float[] p = new float[9];
		matrix.getValues(p);

		float w = 0;
		float h = 0;
		// 当拖出超出视图边框 回弹
		if (p[Matrix.MTRANS_X] > 0) {
			w = 0 - p[Matrix.MTRANS_X];
		}

		if (p[Matrix.MTRANS_Y] > 0) {
			h = 0 - p[Matrix.MTRANS_Y];
		}

		if (p[Matrix.MTRANS_X] + rect.width() * p[0] < mViewWidth) {
			// Example: a 200 px wide image at scale 1.2 is 240 px wide. At translate x of -80 its
			// right edge sits at 160 in a 300 px cell, so it is shifted right by 140.
			w = mViewWidth - (p[Matrix.MTRANS_X] + rect.width() * p[0]);
		}

		if (p[Matrix.MTRANS_Y] + rect.height() * p[0] < mViewHeight) {
			h = mViewHeight - (p[Matrix.MTRANS_Y] + rect.height() * p[0]);
		}

		if (w != 0 || h != 0) {
			matrix.postTranslate(w, h);
			setImageMatrix(matrix);
		}

	}

	/**
	 * Needs at least two pointers. Example: fingers at (0, 0) and (30, 40) are 50 px apart.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Android does not allow a recycled bitmap to be drawn, so this is meant for when the cell is
	 * no longer shown.
	 */
	public void clean() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
