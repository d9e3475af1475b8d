/*
 * Hosts a banner ad inside a LinearLayout and moves it to follow an AdRect whose coordinates are
 * in dp. create converts the rect's size to pixels and links the rect. Each update call reads the
 * rect's position, converts it to pixels and passes it to set, which applies it as left and top
 * margins on the shared layout params through the given Handler. A hidden rect gets
 * Integer.MIN_VALUE margins, placing the view far outside the visible area. The static onPause,
 * onResume and onDestroy forward lifecycle calls to each non-null view passed.
 */
package com.jp.kakisoft.game;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jp.kakisoft.p01.MainActivity;

public class AdRectView extends LinearLayout {

	/**
	 * Built at field initialization with MainActivity.Instance as its context, not the
	 * constructor's context, so that static must be set before any AdRectView is created.
	 */
	private AdView adView = new AdView(MainActivity.Instance);
	private FrameLayout.LayoutParams params;

	private AdRect rect;

	/**
	 *
	 * DPをPixelに変換する。
	 *
	 * @param dp DP値
	 *
	 * @param context {@link Context}
	 *
	 * @return Pixcel値
	 *
	 */
	public static int dpTopix(float dp, Context context) {

		Resources r = context.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();

		// Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 33 dp at
		// density 1.5 gives 49.5 + 0.5 = 50.
		return (int)(dp * dm.density + 0.5f);
	}

	public static AdRectView create(Context context, AdRect adrect, String unitID) {
		AdRectView ret = new AdRectView(context, dpTopix(adrect.getWidth(), context), dpTopix(adrect.getHeight(), context), unitID);
		// update reads rect, so only views made through create can be updated.
		ret.rect = adrect;
		return ret;
	}

	/**
	 *
	 * コンストラクタ
	 *
	 * @param context {@link Context}
	 *
	 * @param width AdViewの幅
	 *
	 * @param height AdViewの高さ
	 *
	 * @param MY_AD_UNIT_ID adViewのID
	 *
	 */
	public AdRectView(Context context, int width, int height, String MY_AD_UNIT_ID) {
		super(context);

		// Create an ad.
		adView.setAdUnitId(MY_AD_UNIT_ID);
		// The ad size is always BANNER; width and height only size the layout params.
		adView.setAdSize(AdSize.BANNER);

		// Initiate a generic request to load it with an ad.
		try {
			// Any exception from building or loading the request is swallowed, leaving the view in
			// place without an ad.
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}catch(Exception e) {}

		// Add the AdView to the view hierarchy.
		params = new FrameLayout.LayoutParams(width, height);
		setLayoutParams(params);

		addView(adView);
	}

	public void update(Handler handler, Context context) {

		// Positions are truncated to int before dp conversion, so fractional coordinates are
		// dropped.
		int x = (int) rect.getX();
		int y = (int) rect.getY();

		if(rect.isVisible()) {
			x = AdRectView.dpTopix(x, context);
			y = AdRectView.dpTopix(y, context);
		} else {
			x = Integer.MIN_VALUE;
			y = Integer.MIN_VALUE;
		}
		set(x, y, handler);
	}

	public void set(final int x, final int y, final Handler handler) {

		// The thread only posts a Runnable; the margin change itself runs on the thread the
		// Handler is bound to.
		Thread thread = new Thread()
        {
            @Override
            public void run() {
                handler.post(new Runnable()
                {
					@Override
                    public void run()
                    {
                    	// 表示位置の変更
                    	params.setMargins(x, y, 0, 0);
                    	// Re-applying the same params object makes the new margins take effect.
                    	setLayoutParams(params);
                    }
                });
            }
        };
        thread.start();
	}

	/**
	 * A null array or null entries are skipped.
	 */
	public static void onDestroy(AdRectView ... params) {
		if(params != null) {
			for(AdRectView e : params) {
				if(e != null) {
					e.onDestroy();
				}
			}
		}
	}

	public static void onPause(AdRectView ... params) {
		if(params != null) {
			for(AdRectView e : params) {
				if(e != null) {
					e.onPause();
				}
			}
		}
	}

	public static void onResume(AdRectView ... params) {
		if(params != null) {
			for(AdRectView e : params) {
				if(e != null) {
					e.onResume();
				}
			}
		}
	}

	public void onDestroy() {
        // Destroy the AdView.
        adView.destroy();
	}

	public void onPause() {
        // Pause the AdView.
        adView.pause();
	}

	public void onResume() {
        // Resume the AdView.
        adView.resume();
	}
}
