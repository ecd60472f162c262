/*
 * Base for the Robolectric tests. Before each test it points UrlComposer at a LyricsSiteStub that
 * serves pages from a temporary folder. After each test it tears down MainActivity, unregisters
 * from EventBus and stops the server. Subclasses write pages with sitePage, then call startService
 * or launch. They drive the app with play, broadcast and clickMenu, and read results through page
 * and startedActivity. Each helper that triggers work idles the main looper before returning, and
 * waitFor polls for work finished on background threads.
 */
package es.tallera.airlyrics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

import es.tallera.airlyrics.service.LyricsFinderService;
import es.tallera.airlyrics.service.broadcast.CurrentSongBroadcastReceiver;
import es.tallera.airlyrics.settings.SettingsUtil;
import es.tallera.airlyrics.stubs.LyricsSiteStub;
import es.tallera.airlyrics.utils.UrlComposer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the phone's part for the tests: external storage mounted, LyricsFinderService created,
 * started and handed to bindService, MainActivity launched and its action bar menu created. The
 * lyrics site and the translator are the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceShadow.class)
public abstract class AppTest {
	protected Application app;
	protected LyricsSiteStub site;
	@Rule
	public TemporaryFolder sitePages = new TemporaryFolder();
	protected LyricsFinderService service;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected Menu menu;

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The external storage state reads as mounted for the app's cache and favourites
		// directories.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The settings' statics outlive a test: read them again from this test's fresh preferences.
		SettingsUtil.getSharedPreferencesValues(app);
		// Pointing both base addresses at the server sends every wiki and translator request to
		// this test's folder.
		site = new LyricsSiteStub(sitePages.getRoot());
		UrlComposer.WIKIABASEURL = site.siteUrl();
		UrlComposer.TRANSLATORBASEURL = site.translatorUrl();
	}

	@After
	public void closeApp() {
		// Tests that only start the service never set controller.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// LyricsTest registers the test object on the shared default bus, and unregistering here
		// keeps the bus from holding it into the next test.
		EventBus.getDefault().unregister(this);
		site.stop();
	}

	protected void sitePage(String page, String html) throws Exception {
		// A page named "Muse:Uprising" answers the same path that composeWikiaUrl builds from
		// WIKIABASEURL.
		Files.write(sitePages.newFile(page + ".html").toPath(), html.getBytes(StandardCharsets.UTF_8));
	}

	protected LyricsFinderService startService() {
		// Start id 1 with flags 0. The wait then covers a receiver registration that may land
		// after startCommand returns, so no broadcast is sent before the receiver exists.
		service = Robolectric.buildService(LyricsFinderService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof CurrentSongBroadcastReceiver));
		// bindService calls for this component get this instance's own binder, so the activity
		// talks to the same service that the test inspects.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LyricsFinderService.class),
				service.onBind(null));
		return service;
	}

	protected MainActivity launch() {
		// launch relies on the binder set up by startService, so it starts the service when the
		// test has not done so.
		if (service == null) {
			startService();
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The menu is built into a RoboMenu that the test keeps, so clickMenu and the icon checks
		// can find items by id.
		menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return activity;
	}

	/** A music player's broadcast of the song it is playing. */
	protected void play(String artist, String track) {
		// Sends the artist and track extras on the stock music player's metachanged action.
		broadcast(new Intent("com.android.music.metachanged").putExtra("artist", artist).putExtra("track", track));
	}

	protected void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling runs the receivers queued on the main looper, so the broadcast is handled before
		// the caller asserts.
		idle();
	}

	protected void clickMenu(int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idle();
	}

	/** The last activity that the app started; the ones before it are dropped. */
	protected Intent startedActivity() {
		// Gives null when nothing was started, which tests assert after clicks that must start
		// nothing.
		Intent last = shadowOf(app).getNextStartedActivity();
		shadowOf(app).clearNextStartedActivities();
		return last;
	}

	/** What the WebView with this id was last given, once it holds the expected text. */
	protected String page(int webViewId, String expected) {
		WebView view = (WebView) activity.findViewById(webViewId);
		// Waiting for the expected text skips earlier loads into the same view, such as the
		// welcome page.
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null
				&& shadowOf(view).getLastLoadDataWithBaseURL().data.contains(expected));
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	protected static void idle() {
		// Runs every task queued on the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(Callable<Boolean> condition) {
		try {
			// Tries up to 400 times, 25 ms apart, which is about 10 s. Each try idles so that
			// results posted from other threads get handled.
			for (int i = 0; i < 400 && !condition.call(); i++) {
				idle();
				Thread.sleep(25);
			}
			idle();
			// A final check after one more idle, so a condition met during the last sleep still
			// passes.
			assertTrue("timed out", condition.call());
		} catch (Exception ex) {
			// Exceptions thrown by the condition become failures. The timeout's AssertionError is
			// an Error and passes through the catch unchanged.
			throw new AssertionError(ex);
		}
	}
}
