package com.alronix.lib.listactivity;

import android.app.ListActivity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdMobListActivity extends ListActivity {

	/**
	 * Loads an ad request for the device deviceId into the banner view adView.
	 */
	public void initAdMob(String deviceId, View adView) {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
		((AdView) adView).loadAd(adRequest);
	}
}
