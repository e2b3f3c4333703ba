/*
 * Home screen: initialises MobCells, shows a gift button with an unread badge, and loads an AdMob
 * interstitial. When the ad loads and the remote "admob" switch is "on", it opens LoadingActivity
 * and a second later sends message 99999, whose handler shows the ad if loaded and finishes the
 * loading page. chise opens the photo picker, and Back shows the quit-rate dialog instead of
 * closing.
 */
package com.example.choisemorepictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsMsg;
import com.mobcells.CellsView;
import com.mobcells.MobCells;
import com.mobcells.UpdateViewsListeners;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import veltavik.collageeditor.photoeditor.R;

import rate.mobcells.Rate;

public class MainActivity extends Activity {

    /**
     * Static so the static mAdHandler can reach it; set to null when the ad closes or this
     * activity is destroyed.
     */
    private static InterstitialAd           interstitial;
    /**
     * Message 99999 comes from the delayed runnable below and from Back on LoadingActivity; it
     * shows the ad only if one is loaded but finishes the loading page either way, so that page
     * does not stay up when no ad is ready.
     */
    public static Handler                   mAdHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 99999:
                {
                    if(interstitial != null)
                    {
                        if(interstitial.isLoaded())
                        {
                            interstitial.show();
                        }
                    }
                    if(LoadingActivity.loadingActivityInstance != null)
                    {
                        LoadingActivity.loadingActivityInstance.finish();
                    }
                }
            }
        }
    };

    private CellsView                       cellsView;
    private Button                          gift;
    private FrameLayout                     giftCount;
    private TextView                        giftText;
    ListView listView;
    ArrayList<String> listfile = new ArrayList<String>();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MobCells.init(this, "YOUR_MOBCELLS_APP_ID");
        setContentView(R.layout.activity_main);
        gift = (Button)findViewById(R.id.gift);
        giftCount = (FrameLayout)findViewById(R.id.gift_count);
        giftText = (TextView)findViewById(R.id.gift_text);

        if(cellsView == null)
        {
            cellsView = new CellsView(this);
        }
        cellsView.setUpdateViewsListeners("MobCells", new UpdateViewsListeners() {
            @Override
            public void updateViews(boolean isNeedUpdate, int nUnreadCount) {

                // Badge shows the unread count and is hidden when the count is zero.
                if(nUnreadCount > 0)
                {
                    //  更新未读消息数量 UI
                    giftText.setText(nUnreadCount+"");
                    giftCount.setVisibility(View.VISIBLE);
                }else {
                    giftCount.setVisibility(View.GONE);
                }
            }
        });

        //  调用喜好墙
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  展示喜好墙
                CellsView.onClick(view.getContext());
            }
        });

        interstitial = new InterstitialAd(this);
        // Ad unit id comes from MobCells remote config, with the given string as fallback.
        interstitial.setAdUnitId(CellsMsg.getConfig(this, "admobid", "YOUR_ADMOB_AD_UNIT_ID"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener( new AdListener(){
            @Override
            public void onAdLoaded() {
                if(interstitial != null)
                {
                    //  如果开关是开
                    if(CellsMsg.getConfig(MainActivity.this, "admob", "on").equals("on"))
                    {
                        Intent intent = new Intent(MainActivity.this, LoadingActivity.class);
                        startActivity(intent);
                        // The one-second delay gives LoadingActivity time to appear before the ad
                        // is shown over it.
                        mAdHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdHandler.sendEmptyMessage(99999);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onAdClosed() {
                // Dropping the ad stops a later 99999 message from showing it again; the loading
                // page is closed here too.
                interstitial = null;
                if(LoadingActivity.loadingActivityInstance != null)
                {
                    LoadingActivity.loadingActivityInstance.finish();
                }
            }
        });
    }

    public void chise(View v){
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ImgsActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Lifecycle is forwarded to both SDKs here and in onPause, keeping their resume/pause
        // calls paired.
        MobCells.onResume(this, cellsView);
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobCells.onPause(this);
        MobclickAgent.onPause(this);
    }


    @Override
    public void onBackPressed(){
        // super is not called, so Back never closes the screen directly; Rate.showQuitRate handles
        // it.
        Rate.showQuitRate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static ad means the handler cannot show it after the home screen is gone.
        interstitial = null;
        if(LoadingActivity.loadingActivityInstance != null)
        {
            LoadingActivity.loadingActivityInstance.finish();
        }
    }

}
