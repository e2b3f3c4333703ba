package com.example.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picture files and their folders, bitmaps and the geometry of the collage cells.
 */
public class Util {

	private static final String[] PICTURE_ENDINGS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
	/** Longest side of a thumbnail handed to imgExcute's callback. */
	private static final int THUMB_SIZE = 200;
	/** Longest side of a collage picture, so that nine of them fit in memory. */
	private static final int PICTURE_SIZE = 800;

	Context context;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whatever thread created this
	 * Util.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * One FileTraversal per folder of external storage that holds pictures, folders with none left
	 * out; null where external storage is not mounted.
	 */
	public List<FileTraversal> LocalImgFileList() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		List<FileTraversal> list = new ArrayList<FileTraversal>();
		// Walks the whole tree; each folder is added after its subfolders, since they are added
		// during its loop.
		addFolders(Environment.getExternalStorageDirectory(), list);
		return list;
	}

	private void addFolders(File dir, List<FileTraversal> list) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that cannot be read; it and its subtree are skipped.
		if (files == null) {
			return;
		}
		// Sorting keeps the order of folders and of each folder's pictures the same from run to
		// run.
		Arrays.sort(files);
		FileTraversal folder = new FileTraversal();
		folder.filepath = dir.getAbsolutePath();
		folder.filename = dir.getName();
		for (File file : files) {
			if (file.isDirectory()) {
				addFolders(file, list);
			} else if (isPicture(file.getName())) {
				folder.filecontent.add(file.getAbsolutePath());
			}
		}
		if (!folder.filecontent.isEmpty()) {
			list.add(folder);
		}
	}

	private static boolean isPicture(String name) {
		// Case-insensitive, so a.JPG counts; only the ending of the name is checked, never the
		// content.
		String lower = name.toLowerCase();
		for (String ending : PICTURE_ENDINGS) {
			if (lower.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads a thumbnail of the file off the UI thread and hands it, with the view, to the
	 * callback on the UI thread; the bitmap is null where the file does not decode.
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		// One new thread per call and nothing cancels it, so the callback can arrive after the
		// view was reused.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeSampled(path, THUMB_SIZE);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes the file, halving it while its longer side exceeds maxSize; null where it does not
	 * decode.
	 */
	private static Bitmap decodeSampled(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size; where the file does not decode the sizes are -1, the
		// loop ends at once and the second decode gives null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Powers of two only: 3000x2000 with maxSize 800 gives sample 4, a 750x500 bitmap.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The picture file scaled down for the collage, as JPEG bytes; no bytes where it does not
	 * decode.
	 */
	public static byte[] decodeBitmap(String path) {
		Bitmap bitmap = decodeSampled(path, PICTURE_SIZE);
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Re-encoded at quality 90, so the bytes are never the file's own, even for a small JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Freed here; only the bytes leave this method.
		bitmap.recycle();
		return out.toByteArray();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 60dp at density 2.625 is 157.5, plus 0.5 gives 158.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True when the point lies inside the polygon of the first count points or on its border.
	 */
	public static boolean pointInPolygon(PointF point, PointF[] polygon, int count) {
		boolean inside = false;
		// j trails i, so each pass takes the edge from polygon[j] to polygon[i], the first pass
		// closing from the last point to the first; count 0 gives false.
		for (int i = 0, j = count - 1; i < count; j = i++) {
			PointF a = polygon[i];
			PointF b = polygon[j];
			float cross = (b.x - a.x) * (point.y - a.y) - (b.y - a.y) * (point.x - a.x);
			// cross divided by the edge's length is the point's distance from its line; within
			// half a pixel of it, and inside the edge's box widened by half a pixel, counts as on
			// the border.
			if (Math.abs(cross) <= 0.5f * Math.hypot(b.x - a.x, b.y - a.y)
					&& point.x >= Math.min(a.x, b.x) - 0.5f && point.x <= Math.max(a.x, b.x) + 0.5f
					&& point.y >= Math.min(a.y, b.y) - 0.5f && point.y <= Math.max(a.y, b.y) + 0.5f) {
				return true;
			}
			// Ray cast to the right: each edge crossing the point's horizontal line flips inside.
			// The y test is true only when a.y and b.y differ, so the division never divides by
			// zero.
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** A new bitmap of what the view shows. */
	public static Bitmap getViewBitmap(View view) {
		// createBitmap rejects a zero width or height, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes the bitmap as a new JPEG file in dir, creating the folder when missing; returns the
	 * file's path, or null where it cannot.
	 */
	public static String saveBitmap(Bitmap bitmap, String dir) {
		if (bitmap == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File folder = new File(dir);
		// dir naming a plain file, or mkdirs failing, both end in null.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		File file = new File(folder, "collage_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// compress reports failure by returning false, not by throwing.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
}
