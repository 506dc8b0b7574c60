/*
 * Reacts to ad callbacks for MainActivityV3. A reward toasts, logs an analytics event with a
 * one-entry bundle and turns on test mode in the connect fragment. Closing an ad reloads an
 * interstitial, keyed by the device id, and then replays the click that was deferred until the ad
 * was dismissed.
 */
package com.lanratix.android;

import android.os.Bundle;
import android.widget.Toast;

import com.lanratix.ss.R;

import ads.mediation.AdManager;
import app.settings.StringDecoder;
import app.fetch.AdFactory;
import app.fetch.AdUtils;

class BoostModeAdListenerWithContext implements AdManager.AdListener2 {
	final MainActivityV3 activity;

	BoostModeAdListenerWithContext(MainActivityV3 activityV3) {
		activity = activityV3;
	}

	@Override
	public void onRewarded() {
		Toast.makeText(activity, R.string.open_boost_mode, Toast.LENGTH_LONG).show();
		Bundle bundle = new Bundle();
		bundle.putString(StringDecoder.decode("BgU4GAgc"), StringDecoder.decode("Dg8BDhoQ"));
		activity.analytics.logEventWithParams(StringDecoder.decode("NSQ7ICo9MzcrdnV+ZnB3ZjUkOyAqPSkl"), bundle);
		// The null check lets a reward land safely before the fragment is created.
		if (null != activity.connectFragment) activity.connectFragment.onTestModeChanged(true);
	}

	@Override
	public void onRewardedAdShown() {

	}

	@Override
	public void onInterstitialAdOpened() {

	}

	@Override
	public void onAdClosed() {
		// Reloading is skipped while the tunnel interface is up.
		if (!AdUtils.isTunnelInterfaceUp())
			activity.adHelper.loadQqInterstitial(activity, this, AdFactory.getDeviceId(activity));
		if (null != activity.pendingClickListener) activity.pendingClickListener.onClick(null);
		// Cleared so a second close does not repeat the deferred click.
		activity.pendingClickListener = null;
	}
}
