package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's ads SDK, which no registry here serves: a plain View that the layout
 * inflates; loadAd loads nothing.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This body is empty, unlike the real AdView, which fetches and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
