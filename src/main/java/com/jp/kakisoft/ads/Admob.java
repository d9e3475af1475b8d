/*
 * Puts a banner ad view into a layout of the given activity and forwards lifecycle calls to it.
 * MODE is fixed at ACTIV, so the constructor always asks for a live ad. In TEST mode it would show
 * a bundled image instead, and NONE leaves the banner empty. The owning activity must call
 * onResume, onPause and onDestroy from its own lifecycle.
 */
package com.jp.kakisoft.ads;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jp.kakisoft.p01.R;

public class Admob {
	private static final String MY_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private static final int NONE = 0;
	private static final int TEST = 1;
	private static final int ACTIV = 2;
	private int MODE = ACTIV;

	private AdView adView;
	private LinearLayout layout_ad;

	/**
	 * layoutID must name a LinearLayout in the activity's current content view. The emulator is
	 * always registered as a test device before the mode is checked.
	 */
	public Admob(Activity context, String UnitId, int layoutID, String... diveceIDs) {
		adView = new AdView(context);

		adView.setAdUnitId(UnitId);
		adView.setAdSize(AdSize.BANNER);
		layout_ad = context.findViewById(layoutID);
		layout_ad.addView(adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		switch (MODE) {
		case TEST:
			ImageView img = new ImageView(context);
			// Shows a drawable resource in place of a served ad, so no request is sent.
			img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.kokukoku));
			adView.addView(img);
			break;
		case ACTIV:
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
			break;
		}
	}

	public void onResume() {
		adView.resume();
	}

	public void onPause() {
		adView.pause();
	}

	public void onDestroy() {
		adView.destroy();
	}
}
