// Stand-in for the ad SDK's AdView, which no registry reachable here serves. It is a plain view
// that the layout can inflate; loadAd only keeps the request as the view's tag, and no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setTag(request);
	}
}
