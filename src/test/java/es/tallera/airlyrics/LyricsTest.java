/*
 * Tests finding, showing, translating, refreshing and saving lyrics against the server, using the
 * page "Muse:Uprising" published before each test and a launched MainActivity. Results are read
 * from the HTML loaded into the WebViews, from the song's files in the external cache and files
 * directories, from the save icon and from toasts. lookUp runs FindLyricThread on the test thread
 * and returns the SearchDetails it posts to EventBus. This works only after the test has
 * registered itself.
 */
package es.tallera.airlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.greenrobot.event.EventBus;

import es.tallera.airlyrics.events.SearchDetails;
import es.tallera.airlyrics.onlineSearch.DownloadLyricsThread;
import es.tallera.airlyrics.onlineSearch.FindLyricThread;
import es.tallera.airlyrics.persistence.PersistenceManager;
import es.tallera.airlyrics.utils.UrlComposer;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Lookup and display (job 6), translation (7), refresh (8), favourites (9) and the cache limit (11).
 */
public class LyricsTest extends AppTest {

	/**
	 * The views must contain exactly this text when the song comes from the site.
	 */
	private static final String LYRICS = "<p>They will not force us</p>";
	private File cached;
	private File favourite;
	private SearchDetails posted;

	@Before
	public void publishSong() throws Exception {
		sitePage("Muse:Uprising", LYRICS);
		launch();
		// The song's file is Artist_Track.html: in the external cache once fetched, and in the
		// external files directory once saved.
		cached = new File(app.getExternalCacheDir(), "Muse_Uprising.html");
		favourite = new File(app.getExternalFilesDir(null), "Muse_Uprising.html");
	}

	/**
	 * Called only once the test has registered itself on EventBus. The onEvent name makes EventBus
	 * deliver on the posting thread.
	 */
	public void onEvent(SearchDetails details) {
		posted = details;
	}

	private SearchDetails lookUp() {
		FindLyricThread thread = new FindLyricThread(activity);
		thread.setArtist("Muse");
		thread.setTrack("Uprising");
		// run() instead of start() keeps the lookup on the test thread, so posted is set when run
		// returns.
		thread.run();
		return posted;
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void setNetwork(NetworkInfo info) {
		// A null network info means no active network, which the app answers with its No
		// connection page.
		shadowOf(connectivity()).setActiveNetworkInfo(info);
	}

	private int saveIcon() {
		// The drawable resource the save icon was made from, which tells the notimportant,
		// halfimportant and important states apart.
		return shadowOf(menu.findItem(R.id.menu_save).getIcon()).getCreatedFromResId();
	}

	private void fling(float fromX, float toX, float toY) {
		View view = activity.findViewById(R.id.webview);
		long time = SystemClock.uptimeMillis();
		// Down, move and up events 20 ms apart. Moving 400 px in 40 ms is 10000 px/s, far above
		// SwipeDetector's limits.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	@Test
	public void foundSongIsShownStyledAndCached() {
		play("Muse", "Uprising");
		String html = page(R.id.webview, LYRICS);
		// Found lyrics are preceded by a link to the light stylesheet in the assets, which is the
		// default appearance.
		assertTrue(html.startsWith("<link href=\"file:///android_asset/css/lyrics_light.css\""));
		assertTrue(cached.exists());
	}

	@Test
	public void lookupTakesCacheThenFavouritesThenTheSite() throws Exception {
		// Each lookUp removes the source it just used, so the next lookUp falls through: cache,
		// then favourites, then the site, which writes the cache again.
		EventBus.getDefault().register(this);
		Files.write(cached.toPath(), "cache".getBytes());
		favourite.getParentFile().mkdirs();
		Files.write(favourite.toPath(), "favourite".getBytes());
		assertEquals("cache", lookUp().getSong().getHtmlLyrics());
		cached.delete();
		assertTrue(lookUp().getSong().isFavouriteSong());
		favourite.delete();
		assertEquals(LYRICS, lookUp().getSong().getHtmlLyrics());
		assertTrue(cached.exists());
	}

	@Test
	public void missingSongShowsNotFoundAndNoNetworkTheNoConnectionPage() {
		play("Nobody", "Nothing Here");
		// A missing page gives the not-found page, with the song's wiki link and the not-found
		// stylesheet.
		String html = page(R.id.webview, "Lyrics not found");
		assertTrue(html.contains("<b>Nothing Here</b> by <b>Nobody</b>"));
		assertTrue(html.contains("href=\"" + UrlComposer.composeWikiaUrl("Nobody", "Nothing Here") + "\""));
		assertTrue(html.startsWith("<link href=\"css/style_light_notfound.css\""));
		page(R.id.webviewtrans, app.getString(R.string.not_found_trans));

		// With no network, the No connection pages appear and no cache file is written.
		setNetwork(null);
		play("Muse", "Uprising");
		page(R.id.webview, "<h2>No connection</h2>");
		page(R.id.webviewtrans, app.getString(R.string.not_connect_trans));
		assertFalse(cached.exists());
	}

	@Test
	public void translateOpensTheViewAndFetchesTheTranslationThroughTheRedirect() {
		play("Muse", "Uprising");
		page(R.id.webview, LYRICS);
		View translation = activity.findViewById(R.id.webviewtrans);
		// The translate item toggles the translation view and the item's title. The translation
		// arrives through the server's redirect page and holds the device language's code.
		clickMenu(R.id.menu_translate);
		assertEquals(View.VISIBLE, translation.getVisibility());
		assertEquals(app.getString(R.string.menu_close_translate), menu.findItem(R.id.menu_translate).getTitle());
		String html = page(R.id.webviewtrans, "<div lang=\"" + Locale.getDefault().getLanguage() + "\">");
		assertTrue(html.contains(LYRICS));
		clickMenu(R.id.menu_translate);
		assertEquals(View.GONE, translation.getVisibility());
		assertEquals(app.getString(R.string.menu_translate), menu.findItem(R.id.menu_translate).getTitle());
	}

	@Test
	public void translatorPageWithoutRedirectGivesNoPage() throws Exception {
		sitePage("plain", LYRICS);
		// A page with no URL= redirect, fetched with the second argument true, leaves
		// getHtmlLyrics null.
		DownloadLyricsThread download = new DownloadLyricsThread(site.siteUrl() + "plain", true);
		download.run();
		assertNull(download.getHtmlLyrics());
	}

	@Test
	public void horizontalFlingsOpenAndCloseTheTranslationAndOtherMovesDoNot() {
		View translation = activity.findViewById(R.id.webviewtrans);
		// 400 px left opens the view, a mostly vertical move changes nothing, and 400 px right
		// closes it.
		fling(500, 100, 100);
		assertEquals(View.VISIBLE, translation.getVisibility());
		fling(300, 320, 500);
		assertEquals(View.VISIBLE, translation.getVisibility());
		fling(100, 500, 100);
		assertEquals(View.GONE, translation.getVisibility());
	}

	@Test
	public void refreshLooksTheSongUpAgain() {
		// The current network info is kept so the connection can be restored after going offline.
		NetworkInfo online = connectivity().getActiveNetworkInfo();
		setNetwork(null);
		play("Muse", "Uprising");
		page(R.id.webview, "<h2>No connection</h2>");
		setNetwork(online);
		clickMenu(R.id.menu_refresh);
		page(R.id.webview, LYRICS);
	}

	@Test
	public void saveMovesTheSongBetweenCacheAndFavourites() {
		play("Muse", "Uprising");
		page(R.id.webview, LYRICS);
		// The first save moves the file from the cache to favourites, shows the important icon and
		// a toast. The second save moves it back.
		clickMenu(R.id.menu_save);
		assertTrue(favourite.exists());
		assertFalse(cached.exists());
		assertEquals(R.drawable.important, saveIcon());
		assertEquals("Muse - Uprising saved", ShadowToast.getTextOfLatestToast());
		clickMenu(R.id.menu_save);
		assertFalse(favourite.exists());
		assertTrue(cached.exists());
		assertEquals(R.drawable.notimportant, saveIcon());
		assertEquals("Muse - Uprising removed from saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWithTranslationSavesTheTranslationToo() {
		String language = Locale.getDefault().getLanguage();
		// The translation's favourite adds the language code to the song's name, for example
		// Muse_Uprisingen.html for English.
		File translationFavourite = new File(app.getExternalFilesDir(null), "Muse_Uprising" + language + ".html");
		play("Muse", "Uprising");
		page(R.id.webview, LYRICS);
		clickMenu(R.id.menu_save);
		clickMenu(R.id.menu_translate);
		page(R.id.webviewtrans, "<div lang=");
		// With the lyrics saved and the translation loaded but unsaved, the icon shows
		// halfimportant. The next save adds the translation, and the one after that removes both
		// files.
		waitFor(() -> saveIcon() == R.drawable.halfimportant);
		clickMenu(R.id.menu_save);
		assertTrue(translationFavourite.exists());
		assertEquals(R.drawable.important, saveIcon());
		clickMenu(R.id.menu_save);
		assertFalse(translationFavourite.exists());
		assertFalse(favourite.exists());
		assertEquals(R.drawable.notimportant, saveIcon());
	}

	@Test
	public void cacheOverItsSizeLosesItsOldestHalf() throws Exception {
		// MAX_SIZE is a static, and AppTest's setup reads the settings again before the next test.
		PersistenceManager.MAX_SIZE = 100;
		File[] old = new File[4];
		for (int i = 0; i < old.length; i++) {
			old[i] = new File(app.getExternalCacheDir(), "old" + i + ".html");
			// Four 30-byte files make 120 bytes, over the 100-byte limit. Rising modification
			// times make old0 the oldest.
			Files.write(old[i].toPath(), new byte[30]);
			old[i].setLastModified(1000000L * (i + 1));
		}
		play("Muse", "Uprising");
		page(R.id.webview, LYRICS);
		// Caching the new song trims the cache: the two oldest of the four go, and the newer two
		// stay along with the new file.
		assertFalse(old[0].exists());
		assertFalse(old[1].exists());
		assertTrue(old[2].exists() && old[3].exists() && cached.exists());
	}
}
