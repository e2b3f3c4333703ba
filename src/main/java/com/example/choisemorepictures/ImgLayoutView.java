/*
 * Arranges picture cells in polygon shapes taken from text templates. setPicToTemplate chooses the
 * template set for the image count and adds one DragImageView per image, with ids starting at 1.
 * setLayoutType parses one template into scaled polygons, and onLayout places each child on its
 * polygon's bounding box, passes it local vertices and its boundary, and fits images flagged for
 * reset. For a drag between cells, pointInWhichPolygon finds the cell under a parent point,
 * exChangeChildImage swaps pictures, and setChildBorderRed keeps one highlighted cell. Call
 * setPicToTemplate before setLayoutType, and both before the first layout.
 */
package com.example.choisemorepictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.example.logic.Constants;
import com.example.logic.Util;

import java.util.ArrayList;

/**
 * 自定义容器类
 */
public class ImgLayoutView extends ViewGroup {

    /**
     * The strings for the current image count; layoutType indexes them. Each holds polygons split
     * by "@", points split by ";" and coordinates split by ",".
     */
    private String[] mModel;
    private ArrayList<PointF[]> childModel; // 记录每个子空间各顶点坐标
    private int layoutType;
    /**
     * One flag per cell, set when the polygons are reparsed or pictures are swapped. onLayout fits
     * those cells and clears their flags.
     */
    private boolean[] isReset;
    private ArrayList<String> mImages;
    /**
     * Number of cells and images, from 3 to 9.
     */
    private int modelType = 3; // 模板像素记录样式

    /**
     * Convert template units to pixels. The template's 546-unit width maps onto the display width
     * less Util.dip2px(120), and its 796-unit height maps onto Util.dip2px(382).
     */
    public float scaleX = 1f;
    public float scaleY = 1f;

    Context ctx;
    Handler mParentHandler;

    public ImgLayoutView(Context context, Handler handler) {
        super(context);
        this.ctx = context;
        this.mParentHandler = handler;
        this.layoutType = 0;

        // 获取屏幕多边形大小，进行自缩放
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float width = wm.getDefaultDisplay().getWidth();

        width -= Util.dip2px(context, 120f);
        scaleX = width / 546f;
        scaleY = Util.dip2px(ctx, 382f) / 796f;
    }

    public void setPicToTemplate(ArrayList<String> images, int modelType) {
        initOtherComponent(ctx, images, modelType);
    }

    public int getModelCount() {
        // Counts the layout variants for the current image count. It needs setPicToTemplate first.
        return mModel.length;
    }

    private void initOtherComponent(Context context, ArrayList<String> images, int modelType) {
        mImages = images;

        // Any count other than 3 to 9 falls back to 3 cells, using the first three images.
        switch (modelType) {
            case 3:
                mModel = Constants.MODEL3;
                break;
            case 4:
                mModel = Constants.MODEL4;
                break;
            case 5:
                mModel = Constants.MODEL5;
                break;
            case 6:
                mModel = Constants.MODEL6;
                break;
            case 7:
                mModel = Constants.MODEL7;
                break;
            case 8:
                mModel = Constants.MODEL8;
                break;
            case 9:
                mModel = Constants.MODEL9;
                break;
            default:
                modelType = 3;
                mModel = Constants.MODEL3;
                break;
        }

        this.modelType = modelType;

        // Adds modelType children, so images must hold at least that many entries.
        for (int i = 0; i < modelType; i++) {
            DragImageView dragView = new DragImageView(context, mParentHandler);
            // Ids start at 1, matching the 1-based cell numbers used by pointInWhichPolygon,
            // exChangeChildImage and setChildBorderRed.
            dragView.setId(i+1);
            dragView.setImageSource(images.get(i));
            dragView.setupView();
            addView(dragView);
        }
    }

    /**
     * Takes a point in parent coordinates and returns the 1-based number of the first polygon that
     * contains it, or -1 if none does.
     */
    public int pointInWhichPolygon(PointF point) {

        for (int i = 0; i < childModel.size(); i++) {
            if (Util.pointInPolygon(point, childModel.get(i), childModel.get(i).length)) {
                return i+1;
            }
        }
        return -1;
    }

    /**
     * i and j are 1-based, and values out of range are ignored. newBmp goes to cell j along with
     * cell i's source, so i is the cell the dragged picture left. When i equals j the picture
     * returns to its own cell.
     */
    public void exChangeChildImage(int i, int j, Bitmap newBmp) {
        if (i <= 0 || i > childModel.size()) {
            return;
        }

        if (j <= 0 || j > childModel.size()) {
            return;
        }

        // Both cells are fitted again with center() at the next onLayout.
        isReset[i-1] = true;
        isReset[j-1] = true;

        if (i == j) {
            DragImageView imgView = (DragImageView) getChildAt(i-1);
            imgView.changeImageSource(mImages.get(i-1), newBmp);
            imgView.setupView();
            imgView.setIsBorderRed(false);
        } else {
            DragImageView childDrag1 = (DragImageView) getChildAt(i-1);
            DragImageView childDrag2 = (DragImageView) getChildAt(j-1);

            // Cell j's current bitmap is read before cell j is overwritten.
            BitmapDrawable bmpDrawble = (BitmapDrawable) childDrag2.getDrawable();
            Bitmap bmp = bmpDrawble.getBitmap();

            childDrag1.changeImageSource(mImages.get(j-1), bmp);
            childDrag2.changeImageSource(mImages.get(i-1), newBmp);

            // Swaps the list entries so index k still names the source shown in cell k+1.
            String imgSrc = mImages.get(i-1);
            mImages.set(i-1, mImages.get(j-1));
            mImages.set(j-1, imgSrc);

            childDrag1.setupView();
            childDrag2.setupView();
            childDrag1.setIsBorderRed(false);
            childDrag2.setIsBorderRed(false);
        }
        
        if (mCurRedChild != -1) {
        	setChildBorderRed(mCurRedChild, false);
		}
    }

    private int mCurRedChild = -1;

    /**
     * index is 1-based. With red set to true, any other highlighted cell is cleared first, so at
     * most one is tracked. With red set to false, tracking is cleared and the given cell loses its
     * outline.
     */
    public void setChildBorderRed(int index, boolean red) {
        if (red) {
            if (mCurRedChild == -1) {
                mCurRedChild = index;
                DragImageView childDrag = (DragImageView) getChildAt(index-1);
                childDrag.setIsBorderRed(true);
            } else {
                if (mCurRedChild != index) {
                    DragImageView childDrag = (DragImageView) getChildAt(mCurRedChild-1);
                    childDrag.setIsBorderRed(false);
                    mCurRedChild = index;

                    childDrag = (DragImageView) getChildAt(index-1);
                    childDrag.setIsBorderRed(true);
                }
            }
        } else {
            mCurRedChild = -1;
            DragImageView childDrag = (DragImageView) getChildAt(index-1);
            childDrag.setIsBorderRed(false);
        }
    }

    /**
     * Returns {minX, minY, maxX, maxY} and needs at least two points. Example: (0,0), (10,5) and
     * (4,20) give {0, 0, 10, 20}.
     */
    public float[] getMAXLeftTopRightBottom(PointF[] polygon) {
        float[] data = {Math.min(polygon[0].x, polygon[1].x),
                        Math.min(polygon[0].y, polygon[1].y),
                        Math.max(polygon[0].x, polygon[1].x),
                        Math.max(polygon[0].y, polygon[1].y)};

        for (int i = 2; i < polygon.length; i++) {
            data[0] = Math.min(polygon[i].x, data[0]);
            data[1] = Math.min(polygon[i].y, data[1]);
            data[2] = Math.max(polygon[i].x, data[2]);
            data[3] = Math.max(polygon[i].y, data[3]);
        }

        return data;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            float[] data = getMAXLeftTopRightBottom(childModel.get(i));
            DragImageView child = (DragImageView) getChildAt(i);
            PointF[] newParam = new PointF[childModel.get(i).length];

            for (int j = 0; j < childModel.get(i).length; j++) {
                // Moves the vertices into child coordinates. Example: (100,50), (200,50) and
                // (150,120) have the box {100, 50, 200, 120} and become (0,0), (100,0) and
                // (50,70).
                newParam[j] = new PointF(childModel.get(i)[j].x - data[0], childModel.get(i)[j].y - data[1]);
            }
            child.setPolygonPoint(newParam);
            child.setBoundary(data);
            child.setVisibility(VISIBLE);

            child.measure((int) (data[2] - data[0]), (int) (data[3] - data[1]));
            child.layout((int) data[0], (int) data[1], (int) data[2], (int) data[3]);

            // Runs after layout() so getWidth() and getHeight() return the new cell size.
            if (isReset[i]) {
                child.setImageMatrix(child.center(true, true, child.getWidth(), child.getHeight()));
                isReset[i] = false;
            }      
        }
    }

    /**
     * layoutType indexes mModel, so setPicToTemplate must have run first. The call replaces every
     * polygon and marks every cell for fitting.
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        
        if (childModel == null) {
            childModel = new ArrayList<PointF[]>();
        }
        
        childModel.clear();

        String[] item = mModel[layoutType].split("@");

        isReset = new boolean[item.length];

        for (int i = 0; i < item.length; i++) {
            String str = item[i];
            String[] point = str.split(";");
            PointF[] pFs = new PointF[point.length];

            for (int j = 0; j < point.length; j++) {
                String[] cPoint = point[j].split(",");
                // Template units are scaled per axis into screen pixels.
                PointF oPoint = new PointF(Float.parseFloat(cPoint[0]) * scaleX,
                        Float.parseFloat(cPoint[1]) * scaleY);

                pFs[j] = oPoint;
            }

            childModel.add(pFs);
            isReset[i] = true;
        }
    }

    public int getLayoutType() {
        return this.layoutType;
    }

    public int getModelType() {
        return this.modelType;
    }

    /**
     * Recycles each child's decoded bitmap, so none of them can be drawn afterward.
     */
    public void clean() {
        for (int i = 0; i < getChildCount(); i++) {
            DragImageView child = (DragImageView) getChildAt(i);
            child.clean();
        }
    }
}
