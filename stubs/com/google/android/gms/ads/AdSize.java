// Stand-in for Google Mobile Ads: asks no ad server.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
