/*
 * Places an AdMob banner over the host activity, shows a full-screen interstitial ad once a
 * persisted call count reaches a limit, and offers an exit confirmation dialog. init must run
 * first: it sets the preferences file name, reads the banner and popup types from preferences,
 * adds an overlay container and preloads an interstitial for popup types "2" and "3". The public
 * methods post small Runnable classes to the UI thread, and these read and write the manager's
 * package-private fields. Closing an interstitial loads a fresh one, and the dialog buttons finish
 * the activity, close the dialog or open a store page.
 */
package com.core.adstop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public abstract class AdManager {

	Activity activity;
	private FrameLayout adContainer;
	private FrameLayout.LayoutParams bannerParams;

	/**
	 * Replaced in init by the stored "popup_type", which defaults to "2"; only "2" or "3" preloads
	 * an interstitial.
	 */
	String popupType = "1";

	AdView bannerAd;
	AdConfig config;
	InterstitialAd interstitialAd;
	private final String storeUrlPrefix = "https://play.google.com/store/apps/developer?id=";

	/**
	 * Number of counted showInterstitial calls needed before an interstitial may be shown.
	 */
	private int adInterval = 5;

	/**
	 * Cleared when an interstitial is shown, so onBackPressed can skip the exit dialog for that
	 * press.
	 */
	boolean readyToShow = true;

	/**
	 * Set by showExitPrompt and cleared by onBackPressed and Cancel; ExitRunnable opens the dialog
	 * only while it is still true.
	 */
	boolean exiting = false;

	boolean initialized = false;

	private String countKey = "_count";
	private String activeKey = "_active";
	/**
	 * Static, so it is shared by every instance: 0 when a dialog opens, 1 once Exit is pressed.
	 */
	static int exitDialogState = 0;

	public AdManager() {
	}

	/**
	 * Each call builds a new ad object and replaces the previous reference, which drops any ad
	 * already loaded.
	 */
	private void loadInterstitial() {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new InterstitialAdListener(this));
	}

	static void showExitDialog(AdManager manager, Activity activity) {
		exitDialogState = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Confirm");
		builder.setMessage("You sure you want to exit?");
		builder.setPositiveButton("Exit", new ExitClickListener(manager));
		builder.setNeutralButton("Cancel", new CancelClickListener(manager));
		builder.setNegativeButton("More game", new MoreGamesClickListener(manager));
		// Not cancelable, so only the three buttons close the dialog.
		builder.setCancelable(false);
		builder.show();
	}

	static void requestInterstitial(AdManager manager) {
		manager.loadInterstitial();
	}

	static void setExitDialogState() {
		exitDialogState = 1;
	}

	public final void init(Activity activity, String keyPrefix, int adInterval) {
		// Look up the window service (the result is not used)
		activity.getSystemService(Activity.WINDOW_SERVICE);

		// Must be set before AdConfig is built, because its constructor uses this value as the
		// preferences file name.
		AdPrefs.keyPrefix = keyPrefix;
		this.adInterval = adInterval;
		// For example, prefix "Game" gives the counter key "game_count".
		this.countKey = AdPrefs.keyPrefix.toLowerCase() + "_count";
		this.activeKey = AdPrefs.keyPrefix.toLowerCase() + "_active";
		this.activity = activity;
		this.config = new AdConfig(activity);
		this.adContainer = new FrameLayout(this.activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.bannerParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.TOP);
		String bannerType = this.config.getString("banner_type", "2");
		this.popupType = this.config.getString("popup_type", "2");
		// Banner type 3 picks type 1 or 2 at random
		if (bannerType.equals("3")) {
			Random r = new Random();
			// nextInt(2) returns 0 or 1 with equal odds, so each type is chosen half the time.
			if (r.nextInt(2) == 1) {
				bannerType = "2";
			} else {
				bannerType = "1";
			}
		}

		// Without a connected network, initialized stays false and AddAdViewRunnable never loads
		// the banner.
		if (AdAvailability.isAvailable(this.activity)) {
			this.activity.runOnUiThread(new BannerSetupRunnable(this, this.activity));
		}
		// Type "1" creates no banner, and bannerAd stays null, so showBanner and hideBanner do
		// nothing.
		if (bannerType.equals("2")) {
			this.bannerAd = new AdView(this.activity);
			this.bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			this.bannerAd.setAdSize(AdSize.BANNER);
			this.bannerAd.refreshDrawableState();
			this.adContainer.addView(this.bannerAd, this.bannerParams);
		}
		// The container fills the window, and the banner sits centered at its top.
		this.activity.addContentView(this.adContainer, params);
		this.activity.runOnUiThread(new AddAdViewRunnable(this));
		if (this.popupType.equals("2") || this.popupType.equals("3")) {
			this.loadInterstitial();
		}
	}

	public final void showInterstitial() {
		this.activity.runOnUiThread(new ShowInterstitialRunnable(this));
	}

	public final void showBanner() {
		this.activity.runOnUiThread(new ShowBannerRunnable(this));
	}

	public final void hideBanner() {
		this.activity.runOnUiThread(new HideBannerRunnable(this));
	}

	public final void openMoreGames() {
		// A stored "more_key" value replaces the default developer page URL.
		Intent i = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse(this.config.getString("more_key", this.storeUrlPrefix
						+ "Sample+Developer")));
		this.activity.startActivity(i);
	}

	public final void onBackPressed() {
		this.exiting = false;
		// On the UI thread, runOnUiThread runs the runnable at once, so readyToShow already shows
		// whether this press displayed an ad.
		showInterstitial();
		if (readyToShow) {
			activity.runOnUiThread(new BackPressRunnable(this));
		} else {
			// Sets readyToShow back to true, so the press that showed an ad opens no dialog, but
			// the next press does.
			readyToShow = !readyToShow;
		}
	}

	public final void showExitPrompt() {
		this.exiting = true;
		this.activity.runOnUiThread(new ExitRunnable(this));
	}

	static class AdPrefs {
		static String keyPrefix;
	}

	static class AdConfig {
		private final SharedPreferences prefs;

		AdConfig(Activity activity) {
			this.prefs = activity.getSharedPreferences(AdPrefs.keyPrefix, Context.MODE_PRIVATE);
		}

		String getString(String key, String defValue) {
			return this.prefs.getString(key, defValue);
		}
	}

	static class AdAvailability {
		static boolean isAvailable(Activity activity) {
			NetworkInfo info = ((ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}

	static class BannerSetupRunnable implements Runnable {
		final AdManager manager;

		BannerSetupRunnable(AdManager manager, Activity activity) {
			this.manager = manager;
		}

		public void run() {
			manager.initialized = true;
		}
	}

	static class AddAdViewRunnable implements Runnable {
		final AdManager manager;

		AddAdViewRunnable(AdManager manager) {
			this.manager = manager;
		}

		public void run() {
			if (manager.initialized && manager.bannerAd != null) {
				manager.bannerAd.loadAd(new AdRequest.Builder().build());
			}
		}
	}

	static class ShowBannerRunnable implements Runnable {
		final AdManager manager;

		ShowBannerRunnable(AdManager manager) {
			this.manager = manager;
		}

		public void run() {
			if (manager.bannerAd != null) {
				manager.bannerAd.setVisibility(View.VISIBLE);
			}
		}
	}

	static class HideBannerRunnable implements Runnable {
		final AdManager manager;

		HideBannerRunnable(AdManager manager) {
			this.manager = manager;
		}

		public void run() {
			if (manager.bannerAd != null) {
				manager.bannerAd.setVisibility(View.GONE);
			}
		}
	}

	static class ShowInterstitialRunnable implements Runnable {
		final AdManager manager;

		ShowInterstitialRunnable(AdManager manager) {
			this.manager = manager;
		}

		public void run() {
			// Example with adInterval 5: a stored 4 becomes 5, and if an ad is loaded it is shown
			// and 0 is stored. If no ad is loaded, 5 is stored and the next call reaches 6.
			SharedPreferences prefs = manager.config.prefs;
			int count = prefs.getInt(manager.countKey, 0) + 1;
			InterstitialAd ad = manager.interstitialAd;
			if (count >= manager.adInterval && ad != null && ad.isLoaded()) {
				count = 0;
				manager.readyToShow = false;
				ad.show();
			}
			// The count is stored in preferences on every call, so progress toward the next ad
			// survives restarts.
			prefs.edit().putInt(manager.countKey, count).apply();
		}
	}

	static class InterstitialAdListener extends AdListener {
		final AdManager manager;

		InterstitialAdListener(AdManager manager) {
			this.manager = manager;
		}

		@Override
		public void onAdClosed() {
			// Loads a new interstitial so one may be ready for the next time the count is reached.
			AdManager.requestInterstitial(manager);
		}
	}

	static class BackPressRunnable implements Runnable {
		final AdManager manager;

		BackPressRunnable(AdManager manager) {
			this.manager = manager;
		}

		public void run() {
			AdManager.showExitDialog(manager, manager.activity);
		}
	}

	static class ExitRunnable implements Runnable {
		final AdManager manager;

		ExitRunnable(AdManager manager) {
			this.manager = manager;
		}

		public void run() {
			// Skips the dialog if onBackPressed or Cancel cleared exiting before this ran.
			if (manager.exiting) {
				AdManager.showExitDialog(manager, manager.activity);
			}
		}
	}

	static class ExitClickListener implements DialogInterface.OnClickListener {
		final AdManager manager;

		ExitClickListener(AdManager manager) {
			this.manager = manager;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Records the exit before the activity is finished.
			AdManager.setExitDialogState();
			manager.activity.finish();
		}
	}

	static class CancelClickListener implements DialogInterface.OnClickListener {
		final AdManager manager;

		CancelClickListener(AdManager manager) {
			this.manager = manager;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Only clears exiting; the dialog button itself closes the dialog.
			manager.exiting = false;
		}
	}

	static class MoreGamesClickListener implements DialogInterface.OnClickListener {
		final AdManager manager;

		MoreGamesClickListener(AdManager manager) {
			this.manager = manager;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The store page opens in a new activity, and the host activity keeps running.
			manager.openMoreGames();
		}
	}

}
