/*
 * Checks what a fresh launch shows: the service started through its action, the welcome page and
 * the translation placeholder with the translation view hidden, the five menu items, and a visible
 * ad view.
 */
package es.tallera.airlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import es.tallera.airlyrics.service.LyricsFinderService;

import org.junit.Test;

/**
 * The app's start, with Robolectric as the phone: the main screen (job 1) and its ad (job 13).
 */
public class StartTest extends AppTest {

	@Test
	public void mainScreenShowsWelcomeMenuAndAd() {
		launch();
		// MainActivity starts the service by its action, which the manifest gives it.
		assertEquals(LyricsFinderService.class.getName(),
				app.getPackageManager().resolveService(shadowOf(app).getNextStartedService(), 0).serviceInfo.name);
		// Both pages are loaded even though the translation view stays GONE until it is opened.
		page(R.id.webview, "<h2>Welcome</h2>");
		page(R.id.webviewtrans, "<h2>Translation unavailable</h2>");
		assertEquals(View.GONE, activity.findViewById(R.id.webviewtrans).getVisibility());
		for (int id : new int[] { R.id.menu_settings, R.id.menu_about, R.id.menu_save, R.id.menu_refresh,
				R.id.menu_translate }) {
			assertNotNull(menu.findItem(id));
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}
}
