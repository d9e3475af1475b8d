/*
 * Stand-in for the ad library's banner view: a plain view group that takes the unit id, size and
 * requests the game gives it and serves no ad. Ad services are not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		setMinimumWidth(adSize.width);
		setMinimumHeight(adSize.height);
	}

	/** No ad is served: the request is taken and the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		removeAllViews();
	}
}
