/*
 * Lets the user browse local image folders and pick photos for a collage. onCreate binds the
 * views, then initData builds one row per folder from Util.LocalImgFileList; tapping a row swaps
 * the folder list for a grid of that folder's images, and the back button or Back key swaps it
 * back. When ImgsAdapter reports a pick, a thumbnail is built, filled asynchronously through
 * imgCallBack and appended to the horizontal strip, while filelist keeps the chosen paths; tapping
 * a thumbnail undoes the pick. sendfiles hands filelist to the application context and starts
 * CollageActivity with request 1000, and result 1001 closes this screen too.
 */
package com.example.choisemorepictures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.logic.FileTraversal;
import com.example.logic.ImgCallBack;
import com.example.logic.ImgFileListAdapter;
import com.example.logic.ImgsAdapter;
import com.example.logic.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import veltavik.collageeditor.photoeditor.R;

/**
 * 本地图片列表：每个子列表打开的所有图片
 *
 */
public class ImgsActivity extends Activity {


    LinearLayout mFileList;//文件目录列表
    ListView imgFileList;

    LinearLayout mImageList;//子目录列表
    GridView imgGridView;

    LinearLayout select_layout;//被选择图片列表
    HorizontalScrollView scrollView;

    Button choise_button;//显示被选择图片的个数

    LinearLayout mBtnHome, mBtnBack;

    /**
     * One entry per image folder, in the same order as the list rows, so a row position indexes it
     * directly.
     */
    List<FileTraversal> locallist;
    ImgsAdapter imgsAdapter;
    ImgFileListAdapter listAdapter;
    Util util;
    CollageContext appContext;
    /**
     * Folder whose grid is showing; onItemClickClass reads paths from it, so a folder row must be
     * tapped before any grid pick.
     */
    FileTraversal fileTraversal;
    /**
     * Chosen image paths in pick order, capped at 9 by onItemClickClass and required to hold at
     * least 3 by sendfiles.
     */
    ArrayList<String> filelist;
    Bundle bundle;
    int flag = 0;
    String strPicUrl = "";
    /**
     * Thumbnail views keyed by grid position; positions restart in each folder, so a pick in a
     * second folder can replace an entry from the first.
     */
    HashMap<Integer, ImageView> hashImage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photogrally);

        // The cast requires the application object to be a CollageContext, which later receives
        // the chosen paths.
        appContext = (CollageContext) getApplicationContext();
        util = new Util(this);
        // Views must be bound before initData, which sets adapters and listeners on them.
        initView();
        initData();
    }


    private void initView() {
        mFileList = (LinearLayout) this.findViewById(R.id.folder_list);
        mImageList = (LinearLayout) this.findViewById(R.id.image_list);
        imgFileList = (ListView) this.findViewById(R.id.img_folder_list);
        imgGridView = (GridView) this.findViewById(R.id.img_list);
        scrollView = (HorizontalScrollView) this.findViewById(R.id.scrollview);
        select_layout = (LinearLayout) this.findViewById(R.id.selected_image_layout);
        mBtnHome = (LinearLayout) this.findViewById(R.id.btn_home);
        mBtnBack = (LinearLayout) this.findViewById(R.id.btn_back);
        choise_button = (Button) this.findViewById(R.id.text_selected);
    }

    private void initData() {
        hashImage = new HashMap<Integer, ImageView>();
        filelist = new ArrayList<String>();
        locallist = util.LocalImgFileList();
        List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();

        // A null folder list leaves listdata empty, so the list simply shows no folders.
        if (locallist != null) {
            Bitmap[] bitmaps = new Bitmap[locallist.size()];
            HashMap<String, String> map;
            for (int j = 0; j < locallist.size(); j++) {
                map = new HashMap<String, String>();
                // Count is shown in parentheses, e.g. a folder of 12 images gives "(12)".
                map.put("filecount", "(" + locallist.get(j).filecontent.size() + ")");
                // The folder's first image path is used as the cover picture for its row.
                map.put("imgpath", locallist.get(j).filecontent.get(0) == null ? null : locallist.get(j).filecontent.get(0));
                map.put("filepath", locallist.get(j).filepath);
                map.put("filename", locallist.get(j).filename);
                listdata.add(map);
            }
        }

        listAdapter = new ImgFileListAdapter(this, listdata);
        imgFileList.setAdapter(listAdapter);
        imgFileList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Building listdata in locallist order is what lets the row position pick the
                // right folder here.
                fileTraversal = locallist.get(position);
                // A fresh adapter is made per folder tap and given onItemClickClass, so grid picks
                // are routed back to this activity.
                imgsAdapter = new ImgsAdapter(ImgsActivity.this, fileTraversal.filecontent, onItemClickClass);
                imgGridView.setAdapter(imgsAdapter);
                mFileList.setVisibility(View.GONE);
                mImageList.setVisibility(View.VISIBLE);
            }
        });

        mBtnHome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ((Button) findViewById(R.id.home_img)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        mBtnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaves the grid but keeps the current selection and strip unchanged.
                mImageList.setVisibility(View.GONE);
                mFileList.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    //响应按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back inside a folder returns to the folder list and consumes the key; Back on the
            // folder list falls through to the default, which closes the screen.
            if (mImageList.isShown()) {
                mImageList.setVisibility(View.GONE);
                mFileList.setVisibility(View.VISIBLE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the one sendfiles uses; result 1001 from the collage screen closes this
        // picker as well, so it is not shown again.
        if (1000 == requestCode && 1001 == resultCode) {
            finish();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

        @Override
        public void OnItemClick(View v, int Position, CheckBox checkBox) {
            // Position indexes the open folder's paths, matching the order ImgsAdapter was given.
            String filePath = fileTraversal.filecontent.get(Position);
            try {
                // The thumbnail is created and its load started before the limit check, so a tenth
                // pick still builds a view even though it is then not added.
                ImageView imgView = iconImage(filePath, Position, checkBox);
                if (imgView != null) {
                    hashImage.put(Position, imgView);
                    // Limit check: with 9 paths already held, the pick only shows a toast and
                    // nothing is added.
                    if (filelist.size() >= 9)
                        Toast.makeText(getApplicationContext(),
                                "You hava already selected 9 photos!", Toast.LENGTH_SHORT).show();
                    else {
                        filelist.add(filePath);
                        // Thumbnail side is the strip height minus 10, e.g. a 110 px strip gives
                        // 100 x 100 thumbnails with 10 px margins.
                        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(scrollView.getMeasuredHeight() - 10,
                                scrollView.getMeasuredHeight() - 10);
                        thumbParams.setMargins(10, 10, 10, 10);
                        select_layout.addView(imgView, thumbParams);
                        // The counter reads the strip's child count, which tracks filelist because
                        // each add and remove touches both together.
                        choise_button.setText("selected(" + select_layout.getChildCount() + "), max(9)");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Receives the asynchronously loaded bitmap, shows it center-cropped, then renders the view
     * into its drawing cache and overlays the edit_control drawable stretched across it via
     * FrameBitmap. If the drawing cache is null, only the plain image is kept.
     */
    ImgCallBack imgCallBack = new ImgCallBack() {

        @Override
        public void resultImgCall(ImageView img, Bitmap imgBitmap) {
            if (imgBitmap != null) {
                img.setScaleType(ScaleType.CENTER_CROP);
                img.setImageBitmap(imgBitmap);
                img.setDrawingCacheEnabled(true);
                img.buildDrawingCache();
                Bitmap bm = img.getDrawingCache();
                Bitmap delmB = BitmapFactory.decodeResource(getResources(),
                        R.drawable.edit_control);
                if (bm != null) {
                    Bitmap bitmapresult = FrameBitmap(
                            delmB, bm, 0, 0);
                    img.setImageBitmap(bitmapresult);
                }
            }
        }
    };

    /**
     * Returns at once with an empty view sized like the strip thumbnails; the picture arrives
     * later through imgCallBack, and a tap on the view removes the pick through ImgOnclick.
     */
    public ImageView iconImage(String file_path, int position, CheckBox checkBox) throws FileNotFoundException {
        //得到显示图片的布局
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(scrollView.getMeasuredHeight() - 10,
                scrollView.getMeasuredHeight() - 10);
        ImageView img_icon = new ImageView(this);
        img_icon.setLayoutParams(iconParam);
        //执行异步加载图片
        util.imgExcute(img_icon, imgCallBack, file_path);

        img_icon.setOnClickListener(new ImgOnclick(file_path, checkBox));
        return img_icon;
    }

    /**
     * Undoes one pick: removes the tapped thumbnail from the strip, refreshes the counter and
     * drops the first equal path from filelist.
     */
    class ImgOnclick implements OnClickListener {
        String filepath;
        CheckBox checkBox;

        public ImgOnclick(String filepath, CheckBox box) {
            this.filepath = filepath;
            this.checkBox = box;
        }

        @Override
        public void onClick(View view) {
            select_layout.removeView(view);
            choise_button.setText("selected(" + select_layout.getChildCount() + "), max(9)");
            filelist.remove(filepath);
        }
    }

    class BottomImgIcon implements OnItemClickListener {
        int index;

        public BottomImgIcon(int index) {
            this.index = index;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

        }
    }

    /**
     * 跳转图片编辑界面
     *
     * @param view
     */
    public void sendfiles(View view) {
        // At least 3 paths are needed, e.g. with 2 chosen only a toast is shown.
        if (filelist.size() <= 2) {
            Toast.makeText(getApplicationContext(), "Please at least selected 3 photos!", Toast.LENGTH_SHORT).show();
        } else {
            // Paths travel through the application context rather than the intent, so
            // CollageActivity must read them from there.
            appContext.setPics(filelist);
            Intent intent = new Intent(this, CollageActivity.class);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Stretches frame to src's size, draws src at (x, y) and then frame over it from the top-left
     * corner, so the frame's transparent parts show src. The result is RGB_565, so it keeps no
     * alpha of its own.
     */
    public Bitmap FrameBitmap(Bitmap frame, Bitmap src, int x, int y) {
        int w = src.getWidth();
        int h = src.getHeight();
        frame = Bitmap.createScaledBitmap(frame, w, h, true);
        Bitmap newBM = Bitmap.createBitmap(w, h, Config.RGB_565);
        Canvas cv = new Canvas(newBM);
        cv.drawBitmap(src, x, y, null);//在 x，y坐标画入src

        cv.drawBitmap(frame, 0, 0, null);//在src的左上角画入边框
        return newBM;
    }

    /**
     * Stacks first above second with a 50 px black band between them; e.g. 100x80 and 120x60
     * inputs give a 120x190 result with second starting at y = 130. The band spans only first's
     * width.
     */
    private Bitmap add2Bitmap(Bitmap first, Bitmap second) {
        int width = Math.max(first.getWidth(), second.getWidth());
        int height = first.getHeight() + second.getHeight() + 50;
        Bitmap result = Bitmap.createBitmap(width, height, Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Style.FILL);
        canvas.drawRect(0, first.getHeight(), first.getWidth(), first.getHeight() + 50, p);
        canvas.drawBitmap(second, 0, first.getHeight() + 50, null);
        return result;
    }

}
