/*
 * A touch-editable collage view: it draws an optional background under its own matrix, an optional
 * frame stretched over the view, then eleven image slots, each with its own matrix, back to front
 * in arr_index's order. Public methods fill, reorder or clear slots and set the background or
 * frame, each ending in invalidate so onDraw repaints. onTouchEvent hit-tests a touch, brings the
 * hit slot to the front, then drags it with one finger or scales and rotates it with two; with
 * lock_flag 0 the background follows too. Per-slot gesture state lives in parallel arrays indexed
 * by slot, and num_bitmap names the slot acted on.
 */
package com.example.choisemorepictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

//图片摆放移动类
public class BitmapView extends ImageView {

	Bitmap bitmap, bitmap_filter, bitmap_frame, bitmap_word, bitmap_selected,
			compositionbitmap, bmpbackgroud;
	/*
	 * bitmap_pic代表背景图 bitmap_frame 代表边框图 bitmap_word代表文字 arr_bitmap 代表摆放的图片
	 */
	Bitmap bitmap_pic;
	private Bitmap bmp1;

	/**
	 * 1 while a slot has been selected by touch, which makes onDraw outline num_bitmap's slot; 0
	 * hides the outline and also makes delDec do nothing.
	 */
	int rec_line;

	// 触摸模式
	int mode = 0;
	/**
	 * Holds the last result of matrixCheck(int), which returns false, so every gesture update is
	 * applied.
	 */
	boolean matrixCheck = false;
	private int height, width;
	/**
	 * Touch modes: DRAG follows one finger, ZOOM scales and rotates between two, NONE ignores
	 * moves until the next down event.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	/**
	 * Slot count: slots 0 to 8 take images from type(Bitmap, int), slot 9 takes addFilter's image,
	 * and slot 10 is what num_bitmap points at after the background is set or grabbed.
	 */
	private static final int DEC_NUM = 11;

	// 背景图拖动变换参数
	float x_down_pic = 0, y_down_pic = 0;
	PointF start_pic = new PointF();
	PointF mid_pic = new PointF();
	float oldDist_pic = 1;
	float oldRotation_pic = 0;
	/**
	 * matrix_pic is what onDraw uses for the background; savedMatrix_pic is its value at gesture
	 * start and matrix1_pic the candidate rebuilt from it on each move.
	 */
	Matrix matrix1_pic = new Matrix();
	Matrix matrix_pic = new Matrix();
	Matrix savedMatrix_pic = new Matrix();

	int flag_locked = 1;

	// 前摄图像拖动变换参数
	Float[] x_down = new Float[DEC_NUM], y_down = new Float[DEC_NUM],
			oldDist = new Float[DEC_NUM], oldRotation = new Float[DEC_NUM];
	/**
	 * Per-slot copies of the background gesture state, indexed by slot number.
	 */
	PointF[] start = new PointF[DEC_NUM], mid = new PointF[DEC_NUM];
	/**
	 * As with the background, savedMatrix holds a slot's matrix at gesture start and matrix1 the
	 * candidate rebuilt from it on each move.
	 */
	Matrix[] matrix1 = new Matrix[DEC_NUM], savedMatrix = new Matrix[DEC_NUM];

	Bitmap[] arr_bitmap = new Bitmap[DEC_NUM];// 用于存放最后合成图的贴图
	/**
	 * matrix[i] maps slot i's bitmap into view coordinates; up and down swap it together with the
	 * bitmap so each image keeps its transform.
	 */
	Matrix[] matrix = new Matrix[DEC_NUM];
	int num_bitmap;// 当前选中图片的下标
	/**
	 * Slot numbers in z-order: index 0 is drawn last, so it is on top and is hit-tested first; it
	 * starts as 0 to 10, so slot 0 begins in front.
	 */
	ArrayList<Integer> arr_index = new ArrayList<Integer>();
	int count = 1;
	Bitmap cacheBitmap = null;
	private int view_width = 0, view_height = 0;
	// 为0时背景图随手势一起移动
	public int lock_flag = 1;
	int widthScreen, heightScreen;

	/**
	 * Each of the three constructors sets the same state: slot 0 selected, sizes taken from the
	 * screen's display metrics rather than the laid-out view, then initData.
	 */
	public BitmapView(Context context) {
		super(context);
		num_bitmap = 0;
		view_height = context.getResources().getDisplayMetrics().heightPixels;
		view_width = context.getResources().getDisplayMetrics().widthPixels;
		widthScreen = view_height;
		heightScreen = view_width;
		initData();
	}

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		num_bitmap = 0;
		view_height = context.getResources().getDisplayMetrics().heightPixels;
		view_width = context.getResources().getDisplayMetrics().widthPixels;
		widthScreen = view_height;
		heightScreen = view_width;
		initData();
	}

	public BitmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		num_bitmap = 0;
		view_height = context.getResources().getDisplayMetrics().heightPixels;
		view_width = context.getResources().getDisplayMetrics().widthPixels;
		widthScreen = view_height;
		heightScreen = view_width;
		initData();
	}
	
	/**
	 * Gives every slot a matrix on a default grid and resets its gesture state.
	 */
	private void initData() {
		Log.v("test", "width:" + view_width);
		Log.v("test", "height:" + view_height);
		// Worked example for a 1080 by 1920 screen: wstep is (1080 - 200) / 3 = 293 and hstep is
		// (1920 - 200) / 3 = 573, giving column x offsets 50, 343, 636 and row y offsets 50, 623,
		// 1196.
		int wstep = (view_width - 200) / 3;
		int hstep = (view_height - 200) / 3;
		// Each ratio reduces to about one third whatever the screen size, so scaleNew shrinks
		// every slot image to a third of its pixel size.
		float scaleWidth = (float) view_width / 3 / view_width;
		float scaleHeight = (float) view_height / 3 / view_height;

		float scaleNew = 1;
		if(scaleWidth > scaleHeight) {
			scaleNew = scaleHeight;
		} else {
			scaleNew = scaleWidth;
		}
		
		for (int i = 0; i < DEC_NUM; i++) {
			matrix[i] = new Matrix();
			// Slots 0 to 2 fill the first row and 3 to 5 the second; slots 6 and up share the
			// third row, so slots 9 and 10 continue past the third column at 3 and 4 column steps.
			if(i < 3) {
				matrix[i].postScale(scaleNew, scaleNew);
				matrix[i].postTranslate(i * wstep + 50, 50);
			} else if(i > 2 && i < 6) {
				matrix[i].postScale(scaleNew, scaleNew);
				matrix[i].postTranslate((i-3) * wstep + 50, hstep + 50);
			} else {
				matrix[i].postScale(scaleNew, scaleNew);
				matrix[i].postTranslate((i-6) * wstep + 50, hstep * 2 + 50);
			}
			

			matrix1[i] = new Matrix();
			savedMatrix[i] = new Matrix();
			start[i] = new PointF();
			mid[i] = new PointF();
			x_down[i] = 0f;
			y_down[i] = 0f;
			oldDist[i] = 1f;
			oldRotation[i] = 0f;
			arr_index.add(i, i);
		}
		rec_line = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getHeight and getWidth report the size from the latest layout pass, so these are 0
		// before the view has first been laid out.
		height = this.getHeight();//控件高度
		width = this.getWidth();//控件宽度

	}

	//画图函数
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Layering is background, then frame, then slots, so slots always cover the frame.
		if (bitmap_pic != null)
			canvas.drawBitmap(bitmap_pic, matrix_pic, null);

		// 绘制边框
		if (bitmap_frame != null) {
			// The frame is scaled to fill the whole view, without keeping its own aspect ratio.
			RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
			canvas.drawBitmap(bitmap_frame, null, rectF, null);
		}

		// 绘制用户添加的图片
		for (int j = 0; j < arr_index.size(); j++) {
			// Walking arr_index from its end paints index 0 last, so it appears on top.
			int i = arr_index.get(arr_index.size() - 1 - j);
			if (arr_bitmap[i] != null) {
				//按照用户设置进行绘制
				canvas.drawBitmap(arr_bitmap[i], matrix[i], null);
				// 添加边框
				if (rec_line == 1) {
					// The outline of num_bitmap is drawn after each painted slot, so its final
					// copy sits above every slot; it is skipped when the selected slot is empty.
					if (matrix[num_bitmap] != null&&arr_bitmap[num_bitmap] != null) {
						Paint paint = new Paint();
						paint.setARGB(255, 138, 43, 226);
						paint.setStrokeWidth(5);
						float[] f = new float[9];
						// Corners are the bitmap's (0,0), (w,0), (w,h), (0,h) mapped by the
						// matrix's affine terms; for a scale of 0.5 and translate (50, 50), a 400
						// by 300 bitmap gives (50,50), (250,50), (250,200), (50,200).
						matrix[num_bitmap].getValues(f);
						bitmap_selected = arr_bitmap[num_bitmap];
						float x1, x2, x3, x4, y1, y2, y3, y4;
						x1 = f[0] * 0 + f[1] * 0 + f[2];
						y1 = f[3] * 0 + f[4] * 0 + f[5];
						x2 = f[0] * bitmap_selected.getWidth() + f[1] * 0 + f[2];
						y2 = f[3] * bitmap_selected.getWidth() + f[4] * 0 + f[5];
						x4 = f[0] * 0 + f[1] * bitmap_selected.getHeight() + f[2];
						y4 = f[3] * 0 + f[4] * bitmap_selected.getHeight() + f[5];
						x3 = f[0] * bitmap_selected.getWidth() + f[1]
								* bitmap_selected.getHeight() + f[2];
						y3 = f[3] * bitmap_selected.getWidth() + f[4]
								* bitmap_selected.getHeight() + f[5];
						// Lines go corner 1 to 2 to 3 to 4 and back to 1, tracing the quad even
						// when the image is rotated.
						canvas.drawLine(x1, y1, x2, y2, paint);
						canvas.drawLine(x2, y2, x3, y3, paint);
						canvas.drawLine(x4, y4, x1, y1, paint);
						canvas.drawLine(x3, y3, x4, y4, paint);
					}
				}
			}

		}
	}

	// 把图片放入前9个位置中第一个空位
	public void type(Bitmap bmp1, int num) {
		// Only slots 0 to 8 are searched; when all nine are full the bitmap is not stored and the
		// selection stays as it was.
		for (int i = 0; i < 9; i++) {
			if (arr_bitmap[i] == null) {
				num_bitmap = i;
				arr_bitmap[i] = bmp1;
				break;
			}
		}
		invalidate();
	}
     // 向上一层
	public void up() {
		int n = num_bitmap, k;
		// Slot indices 0..DEC_NUM-3 can hold stickers here; the slot holding the next non-null
		// bitmap above in arr_index's drawing order is swapped with the selected one, along with
		// its matrix, so each image keeps its own transform, and the selection follows the image.
		Bitmap cur_bitmap = arr_bitmap[num_bitmap];
		Matrix mat = matrix[num_bitmap];
		Bitmap temp_bitmap = null;
		Matrix temp_matrix = null;
		// Stepping toward index 0 of arr_index moves toward the front; empty slots and slots 9 and
		// 10 are passed over.
		for (k = arr_index.indexOf(num_bitmap) - 1; k >= 0; k--) {
			n = arr_index.get(k);
			temp_matrix = matrix[n];
			temp_bitmap = arr_bitmap[n];
			if (temp_bitmap != null && n < DEC_NUM - 2)
				break;
		}
		// 只在上方找到图片时交换
		if (k >= 0 && num_bitmap < DEC_NUM - 2) {
			// arr_index is not changed: the two images trade slot numbers, and so trade places in
			// the drawing order.
			arr_bitmap[num_bitmap] = temp_bitmap;
			arr_bitmap[n] = cur_bitmap;
			matrix[num_bitmap] = temp_matrix;
			matrix[n] = mat;
			num_bitmap = n;
		}

		invalidate();
	}
     //  向下一层
	public void down() {
		// Mirror of up: steps toward the end of arr_index, the back, and swaps with the first
		// non-empty slot below 9 found there; nothing changes when the selected slot is already
		// lowest or is 9 or 10.
		int n = num_bitmap, k;
		Bitmap cur_bitmap = arr_bitmap[num_bitmap];
		Matrix mat = matrix[num_bitmap];
		Bitmap temp_bitmap = null;
		Matrix temp_matrix = null;

		for (k = arr_index.indexOf(num_bitmap) + 1; k < arr_index.size(); k++) {
			n = arr_index.get(k);
			temp_bitmap = arr_bitmap[n];
			temp_matrix = matrix[n];
			if (temp_bitmap != null && n < DEC_NUM - 2)
				break;
		}
		// 只在下方找到图片时交换
		if (k < arr_index.size() && num_bitmap < DEC_NUM - 2) {
			arr_bitmap[num_bitmap] = temp_bitmap;
			arr_bitmap[n] = cur_bitmap;
			matrix[num_bitmap] = temp_matrix;
			matrix[n] = mat;
			num_bitmap = n;
		}

		invalidate();
	}
	// 设置背景图
	public void type(Bitmap bitmap) {
		// Selecting slot 10 moves later gestures off the previously selected sticker.
		this.bitmap_pic = bitmap;
		num_bitmap = 10;
		invalidate();
	}
   // 添加边框
	public void addFrame(Bitmap bitmap_frame_input) {
		// Passing null removes the frame, since onDraw skips a null frame.
		bitmap_frame = bitmap_frame_input;
		invalidate();
	}

	public void writeViewText(String tietext, int color) {
		invalidate();
	}
    // 移动
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index bits so second-finger events match POINTER_DOWN and
		// POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 设置模式为拖动模式
		case MotionEvent.ACTION_DOWN:
			// With the background unlocked, its drag baseline is recorded and slot 10 is selected
			// unless the hit test below picks a slot.
			if (lock_flag == 0) {
				mode = DRAG; // 背景图随之移动
				x_down_pic = event.getX();// 获得点击横坐标
				y_down_pic = event.getY();// 获得点击纵坐标
				savedMatrix_pic.set(matrix_pic);// 指定指触点为起始点
				num_bitmap = 10;
			}

			float x_down1 = event.getX();
			float y_down1 = event.getY();
			// 把图片的矩阵赋值给inMatrix，然后获得它的逆矩阵
			// 以当前矩阵逆矩阵对用户触点的坐标进行调整
			Matrix inMatrix = new Matrix();
			// Each touch is mapped back into every image's own coordinates through the inverse of
			// its matrix; a hit is a point strictly inside 0..width by 0..height of that bitmap.
			// Images are tried front-first in arr_index's order, so the one drawn on top wins.
			for (int k = 0; k < DEC_NUM; k++) {
				int i = arr_index.get(k);
				inMatrix.set(matrix[i]);
				inMatrix.invert(inMatrix);
				float dst[] = new float[2];
				if (inMatrix != null && arr_bitmap[i] != null) {
					inMatrix.mapPoints(dst, new float[] { x_down1, y_down1 });
					if (dst[0] > 0
							&& dst[0] < arr_bitmap[i].getWidth()
							&& dst[1] > 0
							&& dst[1] < arr_bitmap[i].getHeight()) {

						// The hit slot becomes selected with the outline on, and its down point
						// and matrix become the drag baseline.
						num_bitmap = i;
						rec_line = 1;

						mode = DRAG;
						x_down[num_bitmap] = event.getX();
						y_down[num_bitmap] = event.getY();
						savedMatrix[num_bitmap].set(matrix[num_bitmap]);

						// 图层置顶
						int j = arr_index.indexOf(num_bitmap);
						arr_index.remove(j);
						arr_index.add(0, num_bitmap);
						break;
					}
					// A miss on a non-empty slot hides the outline; a later hit in the same loop
					// turns it back on before breaking, and if every slot misses it stays off.
					rec_line = 0;
					this.invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; remaining fingers do nothing until the next
			// ACTION_DOWN or ACTION_POINTER_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Records the two-finger baseline: distance, angle and midpoint when the second finger
			// lands, plus the matrix they will be applied to.
			mode = ZOOM;
			if (lock_flag == 0) {
				oldDist_pic = spacing(event);
				oldRotation_pic = rotation(event);
				savedMatrix_pic.set(matrix_pic);
				midPoint(mid_pic, event);
			}
			oldDist[num_bitmap] = spacing(event);
			oldRotation[num_bitmap] = rotation(event);

			savedMatrix[num_bitmap].set(matrix[num_bitmap]);
			midPoint(mid[num_bitmap], event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {

				float rotation;
				// Each move rebuilds the candidate from the saved matrix using the total change
				// since the gesture began, so per-event errors do not compound; fingers 200 px
				// apart at start and 300 px now give scale 1.5, and an angle going from 10 to 40
				// degrees rotates by 30, both about the starting midpoint.
				matrix1[num_bitmap].set(savedMatrix[num_bitmap]);
				rotation = rotation(event) - oldRotation[num_bitmap];
				float newDist = spacing(event);
				float scale = newDist / oldDist[num_bitmap];
				matrix1[num_bitmap].postScale(scale, scale, mid[num_bitmap].x,
						mid[num_bitmap].y);
				matrix1[num_bitmap].postRotate(rotation, mid[num_bitmap].x,
						mid[num_bitmap].y);
				// matrixCheck returns false, so the candidate is copied into the live matrix.
				matrixCheck = matrixCheck(num_bitmap);
				if (matrixCheck == false) {
					matrix[num_bitmap].set(matrix1[num_bitmap]);
					invalidate();
				}
				if (lock_flag == 0) {
					// The background gets the same scale and rotation, computed against its own
					// baseline and midpoint.
					matrix1_pic.set(savedMatrix_pic);
					rotation = rotation(event) - oldRotation_pic;
					newDist = spacing(event);
					scale = newDist / oldDist_pic;
					matrix1_pic.postScale(scale, scale, mid_pic.x, mid_pic.y);
					matrix1_pic.postRotate(rotation, mid_pic.x, mid_pic.y);
					matrixCheck = matrixCheck(num_bitmap);
					if (matrixCheck == false) {
						matrix_pic.set(matrix1_pic);
						invalidate();
					}
				}
			} else if (mode == DRAG) {
				// Dragging translates the saved matrix by the finger's offset from its down point;
				// down at (100, 100) and now at (130, 90) moves the slot 30 right and 10 up.
				matrix1[num_bitmap].set(savedMatrix[num_bitmap]);
				matrix1[num_bitmap].postTranslate(
						event.getX() - x_down[num_bitmap],
						event.getY() - y_down[num_bitmap]);
				matrixCheck = matrixCheck(num_bitmap);
				if (matrixCheck == false) {
					matrix[num_bitmap].set(matrix1[num_bitmap]);
					invalidate();
				}
				if (lock_flag == 0) {
					matrix1_pic.set(savedMatrix_pic);
					matrix1_pic.postTranslate(event.getX() - x_down_pic,
							event.getY() - y_down_pic);
					matrixCheck = matrixCheck(num_bitmap);
					if (matrixCheck == false) {
						matrix_pic.set(matrix1_pic);
						invalidate();
					}
				}
			}
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving here.
		return true;
	}

	private boolean matrixCheck(int num) {
		return false;
	}

	/**
	 * Callers reach this only with two or more fingers down, in POINTER_DOWN and ZOOM moves, since
	 * getX(1) needs a second pointer.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The midpoint is written into the given PointF, so no new object is made per event.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees of the vector from pointer 1 to pointer 0, between -180 and 180; only
	 * differences of it are used, so the reference direction does not matter.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Acts only while a slot is outlined; empties slot num, resets its matrix to a plain translate
	 * of (200, 200) without initData's one-third scale, resets its gesture state and turns the
	 * outline off.
	 */
	public void delDec(int num) {
		if (rec_line == 1) {
			if (arr_bitmap[num] != null) {
				arr_bitmap[num] = null;
				Toast.makeText(getContext(), "item deleted", Toast.LENGTH_LONG)
						.show();
			}
			matrix[num] = new Matrix();
			matrix[num].postTranslate(200, 200);
			matrix1[num] = new Matrix();
			savedMatrix[num] = new Matrix();
			start[num] = new PointF();
			mid[num] = new PointF();
			x_down[num] = 0f;
			y_down[num] = 0f;
			oldDist[num] = 1f;
			oldRotation[num] = 0f;
			rec_line = 0;

			this.invalidate();
		}
	}
	
	public void addFilter(Bitmap bmp1, int num) {
		// Slot 9 takes the filter image.
		arr_bitmap[9] = bmp1;
		// Selecting slot 9 makes gestures move the filter; up and down never move slot 9 to
		// another slot.
		this.num_bitmap = 9;
		invalidate();
	}
}
