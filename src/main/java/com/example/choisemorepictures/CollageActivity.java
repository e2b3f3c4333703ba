/*
 * A tab host screen with one tab running TemplateActivity, whose header buttons go back, switch
 * tabs, or save and share. Save/share captures the template's imgLayout as a bitmap into the
 * static Constants.BITMAP, then opens SaveShareActivity with request code 1000; a 1001 result from
 * it is passed up and this screen closes. The static handler lets other code set the page label
 * while an instance is live.
 */
package com.example.choisemorepictures;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.logic.Constants;
import com.example.logic.Util;

import veltavik.collageeditor.photoeditor.R;

public class CollageActivity extends TabActivity implements OnClickListener {

	private TabHost tabHost;
	private ImageView templateBtn, stitchBtn, freeBtn;
	private LinearLayout btnBack, btnSaveShare;
	private Intent intentFree, intentStitch, intentTemplate;
	public static int whichTab = 0;
	/**
	 * Static reference to the live activity so the static handler can update pageIndex; it is set
	 * at the end of onCreate and cleared in onDestroy.
	 */
	public static CollageActivity instance;
	public TextView pageIndex;
	public final static int TEMPLATE_INDEX_CHANGE = 6001;
	
	/**
	 * TEMPLATE_INDEX_CHANGE messages carry the page label under "index_str"; messages before
	 * onCreate or after onDestroy are dropped because instance is null.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TEMPLATE_INDEX_CHANGE:
				if(instance != null) {
					String strIndex = msg.getData().getString("index_str");
					instance.pageIndex.setText(strIndex);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collage);

		pageIndex = (TextView) findViewById(R.id.page_index);
		btnBack = (LinearLayout) findViewById(R.id.btn_back);
		btnSaveShare = (LinearLayout) findViewById(R.id.btn_save_share);
		btnBack.setOnClickListener(this);
		btnSaveShare.setOnClickListener(this);
		stitchBtn = (ImageView) findViewById(R.id.stitch);
		freeBtn = (ImageView) findViewById(R.id.free);
		templateBtn = (ImageView) findViewById(R.id.template);
		intentTemplate = new Intent(this, TemplateActivity.class);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("template").setIndicator("template")
				.setContent(intentTemplate));
		templateBtn.setOnClickListener(this);
		tabHost.setCurrentTabByTag("template");
		
		
		// instance is published only after pageIndex is found, so the handler never sees an unset
		// label view.
		instance = CollageActivity.this;
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so a newer instance created before this one is
		// destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save_share:
			// Activity of the currently shown tab; only a TemplateActivity is captured.
			Activity current = this.getCurrentActivity();
			// The previous shared bitmap is recycled and cleared before a new capture, so it is
			// not held alongside the new one.
			if(Constants.BITMAP != null) {
				Constants.BITMAP.recycle();
			}
			Constants.BITMAP = null;
			if(current instanceof TemplateActivity) {
				// The captured image travels through the static Constants.BITMAP; the Intent
				// itself carries no data.
				Constants.BITMAP = Util.getViewBitmap(((TemplateActivity)current).imgLayout);
				Intent 	intent = new Intent(this, SaveShareActivity.class);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.template:
			tabHost.setCurrentTabByTag("template");
			// Button images are swapped by hand to show which tab is active.
			freeBtn.setImageResource(R.drawable.free_btn);
			templateBtn.setImageResource(R.drawable.template_pressed);
			break;
		case R.id.stitch:
			tabHost.setCurrentTabByTag("stitch");
			freeBtn.setImageResource(R.drawable.free_btn);
			templateBtn.setImageResource(R.drawable.template_btn);
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is this screen's request to SaveShareActivity; a 1001 result is forwarded to the
		// caller before finishing, so the whole flow closes together.
		if(1000 == requestCode && 1001 == resultCode) {
			setResult(1001, null);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
