/*
 * Full-screen waiting page shown before an interstitial ad; it publishes itself through a static
 * field so MainActivity's handler can finish it, and Back asks that handler to show the ad and
 * close it.
 */
package com.example.choisemorepictures;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import veltavik.collageeditor.photoeditor.R;

public class LoadingActivity extends Activity{
    /**
     * Static handle so MainActivity's handler can close this screen; it is set in onCreate and
     * cleared in onDestroy.
     */
    public static LoadingActivity loadingActivityInstance;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mob_waiting);
        loadingActivityInstance = this;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points here, so a newer instance registered in
        // between is not wiped.
        if (loadingActivityInstance == this) {
            loadingActivityInstance = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //显示广告并关闭加载页
            MainActivity.mAdHandler.sendEmptyMessage(99999);
            return true;
        }
        // Other keys return false without calling super, so they get no default handling here.
        return false;
    }
}
