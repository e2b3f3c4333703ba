/*
 * Builds a photo collage screen from the picture paths kept in the application context. A worker
 * thread creates the ImgLayoutView, and handler then takes over on the main thread:
 * MESSAGE_INITIAL attaches the view and builds the template thumbnail strip. Templates are changed
 * by tapping a thumbnail or by toNext/toPre. Each change re-adds imgView to imgLayout and calls
 * setCurrentTemplateThumb, which moves the highlight and posts an "n/total" label to
 * CollageActivity.handler. Dragging a picture sends the three move messages: the cover layer
 * follows the finger, and on release the picture is swapped into the polygon under that point.
 */
package com.example.choisemorepictures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.logic.TemplateBg;
import com.example.logic.Util;

import java.util.ArrayList;

import veltavik.collageeditor.photoeditor.R;

public class TemplateActivity extends Activity{
	CollageContext appContext; 
	/**
	 * Read by the worker thread, which passes both the list and its size to the layout view.
	 */
	private ArrayList<String> arr_pics; 
	RelativeLayout mMainContainer;
	LinearLayout imgLayout;
	private LinearLayout mTempThumbContainer;
	private HorizontalScrollView templateList;
	ImgLayoutView imgView;
	MoveImageView mCoverLayer;
	private LinearLayout mLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		appContext = (CollageContext) getApplicationContext();
		arr_pics = appContext.getPics();//从全局组件CollageContext里获取选中的图片的路径的集合
		mMainContainer = (RelativeLayout) findViewById(R.id.rl_container);
		imgLayout = (LinearLayout) findViewById(R.id.img_container);
		mLoading = (LinearLayout) findViewById(R.id.loading);
		mTempThumbContainer = (LinearLayout) findViewById(R.id.template_thum_container);
        mCoverLayer = (MoveImageView) findViewById(R.id.cover);
        templateList = (HorizontalScrollView) findViewById(R.id.template_list);
        imgLayout.setBackgroundResource(R.drawable.b_beijing_01);//设置默认背景
        int pad = Util.dip2px(this, 8);
        imgLayout.setPadding(pad, pad, pad, pad);//设置内边距
        // imgView stays null until this thread assigns it, and the thumbnail container stays empty
        // until MESSAGE_INITIAL runs initTemplateList.
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				//为图片拼接布局分配空间，否则会造成空指针异常
				imgView = new ImgLayoutView(TemplateActivity.this, handler);
				//设置模板布局
				imgView.setPicToTemplate(arr_pics, arr_pics.size());
				//设置默认显示模板布局
				imgView.setLayoutType(0);
				//初始化模板列表
				Message msg = new Message();
				// MESSAGE_INITIAL hands control back to the main thread, where the view is added to
				// imgLayout and the thumbnails are built. Views must not be attached from this worker
				// thread.
				msg.what = MoveImageView.MESSAGE_INITIAL;
				handler.sendMessage(msg);
				msg = new Message();
				msg.what = CollageActivity.TEMPLATE_INDEX_CHANGE;
				Bundle bundle = new Bundle();
				// The label is one-based while layout types are zero-based, so the default type 0
				// shows as "1/N".
				bundle.putString("index_str", 1 + "/" +imgView.getModelCount());
				msg.setData(bundle);
				// This message goes to the static handler of another activity, not to this one's
				// handler.
				CollageActivity.handler.sendMessage(msg);
				
			}
		});
        thread.start();
        // A touch anywhere on the container closes an open template list. Returning false leaves
        // the event unconsumed, so child views still receive it.
        mMainContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(templateList.isShown()) {
						templateList.setVisibility(View.GONE);
						// 恢复原状
						int preType = imgView.getLayoutType();
						// The thumbnail child at a position matches the layout type with the same
						// number, because initTemplateList adds one child per model in index
						// order.
						mTempThumbContainer.getChildAt(preType).setBackgroundResource(android.R.color.transparent);
					}
					break;
				}
				return false;
			}
		});
	}
	/**
	 * Adds one 40dp thumbnail per model and looks up its drawable by name. For example, model type
	 * 2 and i = 0 give "temp_thu_2_1". The tag stores the zero-based index that the click listener
	 * reads back.
	 */
	public void initTemplateList() {
		mTempThumbContainer.removeAllViews();
		ImageView thum = null;
		int modelType = imgView.getModelType();
		for (int i = 0; i < imgView.getModelCount(); i++) {
			thum = new ImageView(TemplateActivity.this);
			thum.setImageResource(getResources().getIdentifier("temp_thu_" + modelType + "_" + (i+1), 
					"drawable", getPackageName()));
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(Util.dip2px(this, 40), Util.dip2px(this, 40));
			para.rightMargin = Util.dip2px(TemplateActivity.this, 6);
			thum.setLayoutParams(para);
			int padding = Util.dip2px(TemplateActivity.this, 4);
			thum.setPadding(padding, padding, padding, padding);
			thum.setTag(i);
			thum.setOnClickListener(tempThumbClickListener);
			mTempThumbContainer.addView(thum);
		}
	}
	/**
	 * Tapping the thumbnail that is already current does nothing. Any other tap switches the
	 * layout and moves the highlight.
	 */
	private View.OnClickListener tempThumbClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			int preType = imgView.getLayoutType();
			if(index != preType) {
				// A view can have only one parent, so imgView is removed before it is added back.
				// Adding it while still attached would throw IllegalStateException.
				imgLayout.removeAllViews();
				imgView.setLayoutType(index);
				imgView.invalidate();
				imgLayout.addView(imgView);
				setCurrentTemplateThumb(preType, index);
			}
		}
	};
	/**
	 * Created during activity construction on the main thread, so every message is handled there,
	 * including those sent from the loading thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MESSAGE_BEGIN_MOVE starts a drag: the cover layer takes the image id and bitmap and
			// appears at the touch point.
			case MoveImageView.MESSAGE_BEGIN_MOVE:
				Bundle data = msg.getData();
				if(data != null) {
					mCoverLayer.setImageId(data.getInt("id"));
					mCoverLayer.setImageSource((Bitmap)data.getParcelable("bitmap"));
					mCoverLayer.setVisibility(View.VISIBLE);
					mCoverLayer.moveTo(data.getFloat("x"), data.getFloat("y"));
				}
				break;
			case MoveImageView.MESSAGE_ON_MOVE:
				Bundle movingData = msg.getData();
				if(movingData !=  null) {
					mCoverLayer.moveTo(movingData.getFloat("x"), movingData.getFloat("y"));
					// pointInWhichPolygon returns -1 when the point is in no polygon, and then no
					// border is changed.
					int index = imgView.pointInWhichPolygon(new PointF(movingData.getFloat("x"), movingData.getFloat("y")));
					if(index != -1) {
						imgView.setChildBorderRed(index, true);
					}
				}
				break;
			case MoveImageView.MESSAGE_END_MOVE:
				Bundle upData = msg.getData();
				if(upData != null) {
					int index = imgView.pointInWhichPolygon(new PointF(upData.getFloat("x"), upData.getFloat("y")));
					if(index != -1) {
						// The first argument is the dragged picture's id and the second is the
						// target slot. When the drop falls outside every polygon, the picture's
						// own id is used as the target, which puts it back in place.
						imgView.exChangeChildImage(mCoverLayer.getImageId(), index, mCoverLayer.getOriginalBitmap());
					} else {
						imgView.exChangeChildImage(mCoverLayer.getImageId(), mCoverLayer.getImageId(), mCoverLayer.getOriginalBitmap());
					}
				}
				// The cover is hidden even when the message carries no data, so it cannot stay
				// stuck on screen.
				mCoverLayer.setVisibility(View.GONE);
				break;
			case MoveImageView.MESSAGE_INITIAL:
				// A screen left while loading only frees the pictures once the thread is done.
				if (isFinishing()) {
					imgView.clean();
					break;
				}
				// 制作完毕后进行初次绘制
				imgView.invalidate();
				// 资源加载完毕，移除进度条
				mLoading.setVisibility(View.GONE);
				//为图片拼接布局添加空间，否则不显示
				imgLayout.addView(imgView);
				//初始化模板缩略图列表
				initTemplateList();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Until MESSAGE_INITIAL attaches imgView, the loading thread still builds it, and
		// MESSAGE_INITIAL frees it.
		if (imgView != null && imgView.getParent() != null) {
			imgView.clean();
		}
		// Unlike imgView, the cover layer comes from the layout, so it is cleaned on every
		// destroy.
		mCoverLayer.clean();
	}
	public void toNext(View view){
		imgLayout.removeAllViews();
		int preType = imgView.getLayoutType();
		// Wraps forward. With 4 models, type 3 gives (3 + 1) % 4 = 0.
		int type = (preType + 1) % imgView.getModelCount();//根据模板的个数循环切换模板布局
		imgView.setLayoutType(type);
		imgView.invalidate();
		imgLayout.addView(imgView);
		setCurrentTemplateThumb(preType, type);
	}
	public void toPre(View view){
		imgLayout.removeAllViews();
		int preType = imgView.getLayoutType();
		int type = preType;
		type -- ;
		// Wraps backward. From type 0 the value becomes -1 and is reset to the last model, for
		// example 3 when there are 4 models.
		if(type <= -1) {
			type = imgView.getModelCount() - 1;
		}
		imgView.setLayoutType(type);
		imgView.invalidate();
		imgLayout.addView(imgView);
		setCurrentTemplateThumb(preType, type);
	}
	public void setCurrentTemplateThumb(int preIndex, int curIndex) {
		Message msg = new Message();
		msg.what = CollageActivity.TEMPLATE_INDEX_CHANGE;
		Bundle bundle = new Bundle();
		bundle.putString("index_str", (curIndex + 1) + "/" +imgView.getModelCount());
		msg.setData(bundle);
		CollageActivity.handler.sendMessage(msg);
		// The old thumbnail is cleared before the new one is highlighted. If both indexes are
		// equal, the highlight set last still shows.
		mTempThumbContainer.getChildAt(preIndex).setBackgroundResource(android.R.color.transparent);
		mTempThumbContainer.getChildAt(curIndex).setBackgroundResource(R.color.temp_thum_bg);
	}
	public void toSelBg(View v){
		Intent intent = new Intent(TemplateActivity.this, TemplateBg.class);
		// Request code 3 is the one onActivityResult checks to apply the chosen background.
		startActivityForResult(intent, 3);
	}
	public void toSelTemplate(View v){
		int index = imgView.getLayoutType();
		mTempThumbContainer.getChildAt(index).setBackgroundResource(R.color.temp_thum_bg);
		templateList.setVisibility(View.VISIBLE);
	}
	public void toAddDel(View v){
		finish();
		// Called right after finish(), so the slide animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			if(resultCode == RESULT_OK) {
				Uri value = data.getData();
				// The returned Uri's text must be a plain integer, or parseInt throws. A
				// zero-based choice of 2 selects the drawable named "tem_3".
				int sel = Integer.parseInt(value.toString());
				imgLayout.setBackgroundResource(getResources().getIdentifier("tem_" + (sel + 1), 
						"drawable", getPackageName()));
			}
			break;
		}
	}
}
