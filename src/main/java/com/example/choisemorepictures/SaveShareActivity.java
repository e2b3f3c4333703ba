/*
 * Saves the shared Constants.BITMAP to storage on a background thread as soon as the screen opens,
 * then shows the outcome. The worker posts message 1000 carrying the saved path to handler, which
 * hides the progress view and either shows the path and asks the media scanner to index the file,
 * or shows a failure when the path is null. Sharing is allowed only after a successful save, and
 * the home button returns result 1001.
 */
package com.example.choisemorepictures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.logic.Constants;
import com.example.logic.Util;

import java.io.File;

import veltavik.collageeditor.photoeditor.R;

public class SaveShareActivity extends Activity implements android.view.View.OnClickListener
{

	LinearLayout btnBack;
	LinearLayout btnHome;
	LinearLayout saving;
	LinearLayout saveResult;
	LinearLayout shareBtn;
	
	ImageView imageThumb;
	ImageView saveResultLogo;
	
	TextView saveTips;
	TextView savePath;
	
	Bitmap		bitmap;
	String		strPath;
	
	/**
	 * strPath is assigned only here, so sharing stays disabled until the save has reported back.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1000:
				strPath = msg.getData().getString("result");
				saving.setVisibility(View.GONE);
				// A null path means Util.saveBitmap could not write the file.
				if(strPath != null)
				{
					savePath.setText("Save Path: "+strPath);
					//发出更新图库广播
					try{
						// The scanner broadcast makes the new file appear in the gallery.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);      
				        Uri uri = Uri.fromFile(new File(strPath));      
				        scanIntent.setData(uri);      
				        sendBroadcast(scanIntent);   
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
				else
				{
					saveResultLogo.setImageResource(R.drawable.save_fail);
					saveTips.setText(R.string.save_fail_tips);
					savePath.setText("Error found: No sdcard or Memory limited!");
				}
				saveResult.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_share);
		
		bitmap = Constants.BITMAP;
		if(Constants.IMAGE_SAVE_PATH == null)
		{
			// Default target is DCIM/Camera on external storage when no path has been set.
			Constants.IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
		}
		// Views must be bound before saveBitmap, since its result message updates them.
		initView();
		initListener();
		saveBitmap();
		imageThumb.setImageBitmap(bitmap);
	}

	public void initView()
	{
		saving = (LinearLayout)findViewById(R.id.saving);
		btnBack = (LinearLayout)findViewById(R.id.btn_back);
		btnHome = (LinearLayout)findViewById(R.id.btn_home);
		saveResult = (LinearLayout)findViewById(R.id.save_result);
		shareBtn = (LinearLayout)findViewById(R.id.share_btn);
		saveResultLogo = (ImageView)findViewById(R.id.save_result_logo);
		imageThumb = (ImageView)findViewById(R.id.image_thumb);
		saveTips = (TextView)findViewById(R.id.save_tips);
		savePath = (TextView)findViewById(R.id.save_path);
	}
	
	public void initListener()
	{
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	}
	
	//保存图片
	public void saveBitmap()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// This local strPath is separate from the field; the field is only written by
				// handler, so the worker never touches activity state directly.
				String strPath = Util.saveBitmap(bitmap, Constants.IMAGE_SAVE_PATH);
				Bundle	bundle = new Bundle();
				bundle.putString("result", strPath);
				Message msg = new Message();
				msg.what = 1000;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}}).start();
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		//返回编辑页
		case R.id.btn_back:
			SaveShareActivity.this.finish();
			break;
			//返回主页
		case R.id.btn_home:
			//用于结束前面所有activity
			setResult(1001, null);				
			SaveShareActivity.this.finish();
			break;
			//分享
		case R.id.share_btn:
			// A visible progress view means saving is still running and a null path means it
			// failed; both block sharing.
			if(!saving.isShown() && strPath != null)
			{
				Intent it = new Intent(Intent.ACTION_SEND);
				//设置MIME类型
				it.setType("image/*");
				it.putExtra(Intent.EXTRA_SUBJECT, "Share");
				//设置文本内容
				it.putExtra(Intent.EXTRA_TEXT, "");
				//添加图片附件
				Uri	u = Uri.fromFile(new File(strPath));
				it.putExtra(Intent.EXTRA_STREAM, u);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(it, getTitle()));
			}
			break;
		default:
			break;
		}
	}
	
	
}
