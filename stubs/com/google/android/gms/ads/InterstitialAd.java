// Stand-in for the ad network SDK's InterstitialAd: an ad network is not rebuilt here. A load
// completes later on the main looper and reports onAdLoaded; show() shows nothing and reports
// onAdClosed, counted in shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	/** How often an ad was shown. */
	public static int shown;

	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * The SDK shows a full-screen ad; this stub closes it at once.
	 */
	public void show() {
		loaded = false;
		shown++;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
