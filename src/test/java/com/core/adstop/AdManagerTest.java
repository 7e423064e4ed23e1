/*
 * Robolectric tests that drive AdManager through an anonymous subclass against the ad stubs, so
 * ads load at once with no network. Each test calls init first, then checks the banner toggle, the
 * back-press order of interstitial and exit dialog, the dialog's three buttons and settings read
 * from the game's shared preferences.
 */
package com.core.adstop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	final Activity activity = Robolectric.setupActivity(Activity.class);
	/**
	 * AdManager is abstract; JUnit builds a fresh test instance, and so a fresh activity and
	 * manager, for every test.
	 */
	final AdManager ads = new AdManager() {};

	@Test
	public void bannerIsRequestedAndToggles() {
		ads.init(activity, "MyGame", 2);
		assertTrue(ads.bannerAd.isLoaded());
		ads.hideBanner();
		assertEquals(View.GONE, ads.bannerAd.getVisibility());
		ads.showBanner();
		assertEquals(View.VISIBLE, ads.bannerAd.getVisibility());
	}

	@Test
	public void backPressThatShowsTheInterstitialOpensNoDialog() {
		ads.init(activity, "MyGame", 2);
		Object first = ads.interstitialAd;
		ads.showInterstitial();
		assertSame(first, ads.interstitialAd);
		ads.onBackPressed();
		// The back press, not showInterstitial, is expected to swap in a new interstitial object.
		assertNotSame(first, ads.interstitialAd);
		// Null means no dialog has been created at all in this test yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ads.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitDialogButtons() {
		ads.init(activity, "MyGame", 5);
		ads.showExitPrompt();
		click(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ads.exiting);
		ads.onBackPressed();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
				.startsWith("https://play.google.com/"));
		ads.showExitPrompt();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gamePrefsTurnTheBannerOffAndSetTheLink() {
		// Committed before init so init already sees both values.
		activity.getSharedPreferences("MyGame", Activity.MODE_PRIVATE).edit().putString("banner_type", "1")
				.putString("more_key", "market://x").commit();
		ads.init(activity, "MyGame", 1);
		assertNull(ads.bannerAd);
		ads.openMoreGames();
		assertEquals("market://x", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs queued main-looper work so the click's effects land before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
