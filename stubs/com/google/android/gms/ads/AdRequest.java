// Stand-in for the ad network SDK's AdRequest: an ad network is not rebuilt here.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
