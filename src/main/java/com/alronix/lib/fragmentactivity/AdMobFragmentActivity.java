package com.alronix.lib.fragmentactivity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdMobFragmentActivity extends FragmentActivity {

	/**
	 * Loads an ad request for the device deviceId into the banner view adView.
	 */
	public void initAdMob(String deviceId, View adView) {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
		((AdView) adView).loadAd(adRequest);
	}
}
