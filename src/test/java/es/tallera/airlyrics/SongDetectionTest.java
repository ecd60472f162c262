/*
 * Tests how LyricsFinderService turns players' broadcasts into a song. It notifies, stores the
 * track in the default preferences, rebroadcasts LYRICFOUND with the artist and track, and keeps
 * the current track. Tests read the notification posted under the id
 * R.string.local_service_started and the last LYRICFOUND broadcast that the shadow application
 * recorded.
 */
package es.tallera.airlyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import es.tallera.airlyrics.service.LyricsFinderService;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Song detection from the players' broadcasts (job 5) and the notification (job 12).
 */
public class SongDetectionTest extends AppTest {

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		// Returns null when no notification is showing under that id.
		return shadowOf(notifications()).getNotification(R.string.local_service_started);
	}

	private Intent lastSongFound() {
		// Keeps the last match. Stays null if none has been sent since the log was last cleared.
		Intent found = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (LyricsFinderService.LYRICFOUND.equals(sent.getAction())) {
				found = sent;
			}
		}
		return found;
	}

	@Test
	public void playerBroadcastNotifiesStoresAndAnnouncesTheSong() {
		startService();
		play("Muse", "Uprising");
		assertEquals("Lyrics found: Muse - Uprising", notification().tickerText.toString());
		assertEquals("Uprising", PreferenceManager.getDefaultSharedPreferences(app).getString("track", null));
		assertEquals("Muse", lastSongFound().getStringExtra("artist"));
		assertEquals("Uprising", service.getActualTrack());
	}

	@Test
	public void aSecondStartCommandKeepsOneReceiver() throws Exception {
		startService();
		// A second start command must not register a second receiver: one play must give exactly
		// one LYRICFOUND. The sleep gives a late registration time to show up.
		service.onStartCommand(null, 0, 2);
		Thread.sleep(300);
		play("Muse", "Uprising");
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(sent -> LyricsFinderService.LYRICFOUND.equals(sent.getAction())).count());
	}

	@Test
	public void namesAreTakenInKeyOrderSkippingEmptyOnes() {
		startService();
		// Each name comes from the first non-empty extra in the app's key order. The empty artist
		// is skipped, com.amazon.mp3.artist wins over ARTIST_NAME, and TRACK_NAME wins over title.
		// With fewer keys, ARTIST_NAME and title are used.
		broadcast(new Intent("com.amazon.mp3.metachanged").putExtra("artist", "").putExtra("com.amazon.mp3.artist", "A")
				.putExtra("ARTIST_NAME", "B").putExtra("TRACK_NAME", "T").putExtra("title", "Title"));
		assertEquals("A", lastSongFound().getStringExtra("artist"));
		assertEquals("T", lastSongFound().getStringExtra("track"));
		broadcast(new Intent("com.htc.music.metachanged").putExtra("ARTIST_NAME", "B").putExtra("title", "Title"));
		assertEquals("B", lastSongFound().getStringExtra("artist"));
		assertEquals("Title", lastSongFound().getStringExtra("track"));
	}

	@Test
	public void withoutNamesTheMediaStoreIdIsLookedUpOrTheIntentDropped() {
		startService();
		// A media provider that knows only id 7, as Muse and Uprising. Any other id gives an empty
		// cursor.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.TITLE });
				if (uri.equals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7"))) {
					cursor.addRow(new Object[] { "Muse", "Uprising" });
				}
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// A playing broadcast with id 7 and no names is resolved through the provider.
		broadcast(new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS").putExtra("playing", true)
				.putExtra("id", 7));
		assertEquals("Uprising", lastSongFound().getStringExtra("track"));

		// Cleared so the checks below see only what follows.
		shadowOf(app).clearBroadcastIntents();
		notifications().cancelAll();
		// An artist without a track, and a stopped player, both end with no LYRICFOUND and no
		// notification.
		broadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Muse"));
		broadcast(new Intent("com.android.music.metachanged").putExtra("playing", false).putExtra("id", 7));
		assertNull(lastSongFound());
		assertNull(notification());
	}

	@Test
	public void theSameSongIsNotNotifiedAgain() {
		startService();
		// Repeating the song posts no new notification, but a new track does.
		play("Muse", "Uprising");
		notifications().cancelAll();
		play("Muse", "Uprising");
		assertNull(notification());
		play("Muse", "Resistance");
		assertNotNull(notification());
	}

	@Test
	public void notificationOpensTheAppAndGoesWhileTheAppIsInFrontUnlessKept() throws Exception {
		launch();
		play("Muse", "Uprising");
		// While MainActivity is in front, the notification is not shown.
		assertNull(notification());

		// With keepNotification on, the notification is not auto-cancelled, opens MainActivity
		// when sent, and stays after the activity resumes.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keepNotification", true).commit();
		controller.pause().stop().destroy();
		launch();
		play("Muse", "Resistance");
		Notification notification = notification();
		assertEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
		notification.contentIntent.send();
		assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
		controller.pause().resume();
		assertNotNull(notification());
	}
}
