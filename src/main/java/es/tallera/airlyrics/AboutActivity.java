/*
 * Shows the about screen with no title bar, full screen width and only the height of its content,
 * and wires three buttons. Share sends plain text through a chooser. Rate passes this app's
 * package name to AMMLinks, picking the store from MarketDetector. Web opens the site address
 * stored in resources in whichever app handles ACTION_VIEW.
 */
package es.tallera.airlyrics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import es.tallera.airlyrics.marketmanager.AMMLinks;
import es.tallera.airlyrics.marketmanager.MarketDetector;

public class AboutActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		// This is set after setContentView so that the window spans the screen width but only
		// grows as tall as the inflated layout.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button botonShare = (Button) this.findViewById(R.id.buttonShare);
		// This keeps a reference to the activity, because inside the anonymous listeners below,
		// this refers to the listener.
		final Activity activity = this;
		botonShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Share
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				// Google Play gets the Play Store share text; any other store, the Amazon text.
				if(MarketDetector.detect(activity) == MarketDetector.GOOGLE){
					i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_extra_play_store));	
				}else{
					i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_extra_amazon_apps));	
				}
				// The chooser asks the user which app to share with each time, rather than using a
				// remembered default.
				startActivity(Intent.createChooser(i, getString(R.string.share_chooser)));
			}
		});

		Button botonRate = (Button) this.findViewById(R.id.buttonRate);
		botonRate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(MarketDetector.detect(activity) == MarketDetector.GOOGLE){
					// ChangeLogActivity uses the same store mapping, so keep the two in sync.
					AMMLinks.marketShowApp(activity, AMMLinks.GOOGLE, getPackageName(), null, null, null, "Example Studio");
				}else{
					AMMLinks.marketShowApp(activity, AMMLinks.AMAZON, getPackageName(), null, null, null, "Example Studio");
				}
			}
		});
		
		Button botonWeb = (Button) this.findViewById(R.id.buttonWebPage);
		botonWeb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.site_dir));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					;
				}
			}
		});
	}
}
