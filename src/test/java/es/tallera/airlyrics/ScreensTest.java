/*
 * Tests the screens reached from the main menu, and the store links. It covers the change log on
 * first launch, About's share, rate and web page buttons under each installing store, the AMMLinks
 * addresses for each store number, and Settings writing back into the app's statics. Each screen
 * is built by Robolectric from the intent that startedActivity returns, so it gets the same extras
 * the app gave it.
 */
package es.tallera.airlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import es.tallera.airlyrics.lyricsView.InterfaceControl;
import es.tallera.airlyrics.marketmanager.AMMLinks;
import es.tallera.airlyrics.persistence.PersistenceManager;
import es.tallera.airlyrics.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The change log, About, store links and Settings (jobs 2, 3, 4 and 10).
 */
public class ScreensTest extends AppTest {

	@Test
	public void changeLogOpensOnFirstRunOnlyAndClosesOrRates() {
		launch();
		Intent changeLog = startedActivity();
		assertEquals(ChangeLogActivity.class.getName(), changeLog.getComponent().getClassName());
		// A pause and resume starts nothing more, so the change log appears only on the first
		// launch.
		controller.pause().resume();
		assertNull(startedActivity());

		Activity log = Robolectric.buildActivity(ChangeLogActivity.class, changeLog).setup().get();
		log.findViewById(R.id.buttonRate).performClick();
		// Rate opens the Play store page of the app's own package.
		assertEquals("market://details?id=es.tallera.airlyrics", startedActivity().getDataString());
		log.findViewById(R.id.buttonClose).performClick();
		assertTrue(log.isFinishing());
	}

	@Test
	public void aboutSharesAndRatesForTheInstallingStoreAndOpensTheWebPage() {
		launch();
		clickMenu(R.id.menu_about);
		Activity about = Robolectric.buildActivity(AboutActivity.class, startedActivity()).setup().get();

		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		about.findViewById(R.id.buttonShare).performClick();
		Intent chooser = startedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_extra_amazon_apps), share.getStringExtra(Intent.EXTRA_TEXT));
		about.findViewById(R.id.buttonRate).performClick();
		assertEquals("amzn://apps/android?p=es.tallera.airlyrics", startedActivity().getDataString());

		// Any other installer counts as Google Play.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		about.findViewById(R.id.buttonShare).performClick();
		share = startedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_extra_play_store), share.getStringExtra(Intent.EXTRA_TEXT));
		about.findViewById(R.id.buttonWebPage).performClick();
		assertEquals(app.getString(R.string.site_dir), startedActivity().getDataString());

		// No store app and no browser on the phone.
		shadowOf(app).checkActivities(true);
		// With no handler, Rate shows a dialog holding AMMLinks' market message, and the web page
		// button starts nothing.
		about.findViewById(R.id.buttonRate).performClick();
		assertEquals(AMMLinks.generateMarketMessage(about, "Example Studio"), shadowOf(
				(AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		about.findViewById(R.id.buttonWebPage).performClick();
		assertNull(startedActivity());
	}

	@Test
	public void storeLinksHaveEachStoresAddressOrTheMessage() {
		// Stores 1 and 4 give Play addresses, 2 gives Amazon, 3 gives no address but carries the
		// EAN as product_details_ean, and 5 has its own scheme. Every intent carries
		// FLAG_ACTIVITY_NO_HISTORY.
		Activity context = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String[] appAddresses = { "market://details?id=a.b.c", "amzn://apps/android?p=a.b.c", null,
				"market://details?id=a.b.c", "samsungapps://ProductDetail/a.b.c" };
		for (int store = 1; store <= 5; store++) {
			AMMLinks.marketShowApp(context, store, "a.b.c", "ean", null, null, "Dev");
			Intent shown = startedActivity();
			assertEquals(appAddresses[store - 1], shown.getDataString());
			assertEquals(store == 3 ? "ean" : null, shown.getStringExtra("product_details_ean"));
			assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		}

		// Without ids, marketShowAll searches by the package prefix or the developer name. With
		// ids, store 1 searches the gid and store 2 the aid, store 4 still searches the name, and
		// store 5 has no id form.
		String[][] allAddresses = { { "market://search?q=es.tallera", "market://search?q=gid" },
				{ "amzn://apps/android?p=es.tallera.airlyrics&showAll=1", "amzn://apps/android?s=aid" },
				{ "market://search?q=Dev", "market://search?q=Dev" },
				{ "http://www.samsungapps.com/topApps/topAppsList.as?mkt_keyword=\"Dev\"", null } };
		int[] stores = { 1, 2, 4, 5 };
		for (int i = 0; i < stores.length; i++) {
			AMMLinks.marketShowAll(context, stores[i], null, null, null, "Dev");
			assertEquals(allAddresses[i][0], startedActivity().getDataString());
			if (allAddresses[i][1] != null) {
				AMMLinks.marketShowAll(context, stores[i], "gid", "aid", null, "Dev");
				assertEquals(allAddresses[i][1], startedActivity().getDataString());
			}
		}

		// No address: a nook item without its EAN, the BlackBerry developer page, an unknown store.
		AMMLinks.marketShowApp(context, 3, "a.b.c", null, null, null, "Dev");
		AMMLinks.marketShowAll(context, 3, "gid", "aid", null, "Dev");
		AMMLinks.marketShowApp(context, 9, "a.b.c", null, null, null, "Dev");
		assertNull(startedActivity());
		// Each of the three calls shows the no-store dialog and starts nothing.
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("No app store was found. Look for the apps of Dev in your store.",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void settingsShowTheFourPreferencesAndApplyThemWhenLeft() {
		launch();
		clickMenu(R.id.menu_settings);
		Intent intent = startedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent)
				.setup();
		PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().getFragments().get(0);
		assertTrue(fragment instanceof SettingsFragment);
		// Setting cacheSize to "2" and appearance to DARK, then pausing, puts 2 × 1024 × 1024 =
		// 2097152 bytes in MAX_SIZE and DARK in LYRICSSTYLE.
		assertEquals(4, fragment.getPreferenceScreen().getPreferenceCount());
		((EditTextPreference) fragment.findPreference("cacheSize")).setText("2");
		((ListPreference) fragment.findPreference("appearance")).setValue("DARK");
		settings.pause();
		assertEquals(2L * 1024 * 1024, PersistenceManager.MAX_SIZE);
		assertEquals("DARK", InterfaceControl.LYRICSSTYLE);

		play("Nobody", "Nothing");
		// A not-found page now links the dark stylesheet.
		page(R.id.webview, "css/style_dark_notfound.css");

		// Below Honeycomb the same preferences open without fragments.
		SettingsLegacyActivity legacy = Robolectric.buildActivity(SettingsLegacyActivity.class).setup().get();
		// Both screens read the same stored preference, so the legacy one shows "2".
		assertEquals("2", ((EditTextPreference) legacy.findPreference("cacheSize")).getText());
	}
}
