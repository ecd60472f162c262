// Stand-in for the old AdMob SDK's AdView. There is no ad network here: the view shows nothing,
// and setAdListener keeps the listener and at once reports a blank ad to it.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
		// A null listener throws here, while the SDK's AdView accepts null.
		adListener.onReceiveAd(this);
	}
}
