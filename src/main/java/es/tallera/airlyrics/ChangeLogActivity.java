/*
 * Shows the change log with no title bar. Close finishes the activity, which returns to whatever
 * started it. Rate hands this package name to AMMLinks: for Google when MarketDetector reports
 * Google, and for Amazon in every other case.
 */
package es.tallera.airlyrics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import es.tallera.airlyrics.marketmanager.AMMLinks;
import es.tallera.airlyrics.marketmanager.MarketDetector;

public class ChangeLogActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changelog);
		
		// This is final so that both anonymous listeners can reach the activity rather than
		// themselves.
		final Activity activity = this;
		Button botonClose = (Button) this.findViewById(R.id.buttonClose);
		botonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		Button botonRate = (Button) this.findViewById(R.id.buttonRate);
		botonRate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same store selection as AboutActivity.
				if(MarketDetector.detect(activity) == MarketDetector.GOOGLE){
					AMMLinks.marketShowApp(activity, AMMLinks.GOOGLE, getPackageName(), null, null, null, "Example Studio");
				}else{
					AMMLinks.marketShowApp(activity, AMMLinks.AMAZON, getPackageName(), null, null, null, "Example Studio");
				}
			}
		});
	}
}
