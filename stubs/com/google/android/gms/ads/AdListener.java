// Stand-in for Google Mobile Ads: asks no ad server.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
