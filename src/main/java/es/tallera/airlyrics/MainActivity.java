/*
 * Hosts the lyrics screen and ties it to LyricsFinderService. On creation it loads saved settings,
 * registers a receiver for the LYRICFOUND action, subscribes to the EventBus, makes itself the
 * lyrics fragment's reload and translation listener, and both starts and binds the service. Each
 * resume reloads lyrics for the artist and track held by the shared service connection, and on the
 * first launch it opens the change log once. Bus events toggle the title-bar spinner and hand
 * search results to the fragment. onDestroy undoes the binding, receiver and bus registration made
 * in onCreate.
 */
package es.tallera.airlyrics;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import de.greenrobot.event.EventBus;

import es.tallera.airlyrics.events.EventLoadingAction;
import es.tallera.airlyrics.events.EventReloadLyrics;
import es.tallera.airlyrics.events.EventTranslationViewChanged;
import es.tallera.airlyrics.events.SearchDetails;
import es.tallera.airlyrics.lyricsView.LyricsFragment;
import es.tallera.airlyrics.mainactivity.LyricFinderServiceConnection;
import es.tallera.airlyrics.mainactivity.LyricsFinderServiceBroadcastReceiver;
import es.tallera.airlyrics.service.LyricsFinderService;
import es.tallera.airlyrics.settings.SettingsFragment;
import es.tallera.airlyrics.settings.SettingsUtil;

public class MainActivity extends SherlockFragmentActivity implements LyricsFragment.ReloadLyricsListener,
		LyricsFragment.TranslationViewChangedListener {
	/**
	 * This is created with the activity and also handed to the broadcast receiver. It holds the
	 * bound service and the current artist and track.
	 */
	private LyricFinderServiceConnection mConnection = new LyricFinderServiceConnection(this);
	/**
	 * This becomes true as soon as binding is requested, not when the connection arrives.
	 * doUnbindService checks it so that unbindService runs at most once.
	 */
	private boolean mIsBound;
	private LyricsFinderServiceBroadcastReceiver localServiceReceiver;
	/**
	 * This is true only between onResume and onPause, and is exposed through isVisible().
	 */
	private boolean isVisible;

	/**
	 * These keys match PreferenceActivity's own extras. They are used below to open
	 * SettingsFragment directly, with no header list.
	 */
	public final static String EXTRA_SHOW_FRAGMENT = ":android:show_fragment";
	public final static String EXTRA_NO_HEADERS = ":android:no_headers";
	/**
	 * This preference key is absent on first launch, so reading it falls back to true until
	 * loadChangeLog stores false.
	 */
	private static String FIRSTTIME = "FIRSTTIME";

	/**
	 * This is set by onTranslationViewChanged; while it is true, onReloadLyrics also fetches the
	 * translation.
	 */
	public boolean downloadTranslationToo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Cargar preferencias
		 */
		SettingsUtil.getSharedPreferencesValues(this);

		// This must come before setContentView. It enables the title-bar spinner that the
		// EventLoadingAction and SearchDetails handlers show and hide.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);

		// Registrar el receptor de letras encontradas
		IntentFilter filter = new IntentFilter();
		filter.addAction(LyricsFinderService.LYRICFOUND);

		// The receiver is given the same connection object that doBindService binds with.
		localServiceReceiver = new LyricsFinderServiceBroadcastReceiver(this, mConnection);

		registerReceiver(this.localServiceReceiver, filter);

		loadAds();

		EventBus.getDefault().register(this);

		LyricsFragment lyricsFragment = (LyricsFragment) this.getSupportFragmentManager().findFragmentById(
				R.id.lyricsFragment);
		lyricsFragment.setReloadLyricsListener(this);
		lyricsFragment.setTranslationViewChangedListener(this);

		// Recibir lyricFinder
		startService(new Intent(".LyricsFinderService"));
		doBindService();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		isVisible = true;

		/* Revisión de runtime para quitar el icono de notificación */
		if (mConnection.mBoundService != null) {
			if (!LyricsFinderService.KEEPNOTIFICATION) {
				// Cancel the notification
				NotificationManager mNM = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// cancel removes only a notification posted under this same id, here the resource
				// id local_service_started.
				mNM.cancel(R.string.local_service_started);
			}
		}

		/** Cargar la última canción */
		this.loadActualLyrics();

		loadChangeLog();
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding, unregistering the receiver and leaving the bus mirror the three registrations
		// in onCreate. Skipping any of them would leave the service, the system or EventBus
		// holding this activity.
		doUnbindService();

		unregisterReceiver(localServiceReceiver);

		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This stays true for the two items handled here; for any other item it takes whatever the
		// superclass returns.
		boolean superContinue = true;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			// Before Honeycomb there are no preference fragments, so the legacy settings activity
			// is opened instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				startActivity(new Intent(this, SettingsLegacyActivity.class));
			} else {
				Intent i = new Intent(this, SettingsActivity.class);
				i.putExtra(EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
				i.putExtra(EXTRA_NO_HEADERS, true);
				startActivity(i);
			}
			break;
		case R.id.menu_about:
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		default:
			superContinue = super.onOptionsItemSelected(item);
			break;
		}
		return superContinue;
	}

	// Conectar con el servicio de buscar lyrics.
	private void doBindService() {
		bindService(new Intent(this, LyricsFinderService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Reads the current song from the connection and asks the receiver to find and show its
	 * lyrics. If either value is empty it does nothing: an artist "X" with track "" returns early.
	 */
	public void loadActualLyrics() {
		String artist = mConnection.getCurrentArtist();
		String track = mConnection.getCurrentTrack();
		if (track.equals("") || artist.equals("")) {
			return;
		}
		/** Invocar a la letra de la canción */
		localServiceReceiver.findAndShowLyric(artist, track);
	}

	/**
	 * Works like loadActualLyrics with the same empty-value guard, but asks the receiver for the
	 * translation instead of the lyrics.
	 */
	public void loadActualLyricsTranslation() {
		String artist = mConnection.getCurrentArtist();
		String track = mConnection.getCurrentTrack();
		if (track.equals("") || artist.equals("")) {
			return;
		}
		/** Invocar a la traducción de la letra de la canción */
		localServiceReceiver.findAndShowLyricTranslation(artist, track);
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Cargar el ChangeLog la primera vez
	 */
	private void loadChangeLog() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFirstTime = pref.getBoolean(FIRSTTIME, true);
		if (isFirstTime) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(FIRSTTIME, false);
			// The flag is committed synchronously before the launch, so the change log appears
			// only once, even if the user leaves it straight away.
			editor.commit();
			// Ahora lanzar el changeLog
			Intent i = new Intent(this, ChangeLogActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Only attaches a listener that makes the ad view visible once an ad is received; every other
	 * callback does nothing.
	 */
	private void loadAds() {
		final AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});
	}

	/**
	 * Under EventBus's naming convention, onEventMainThread delivers this event on the UI thread,
	 * so the reload runs there.
	 */
	public void onEventMainThread(EventReloadLyrics action) {
		this.loadActualLyrics();
	}

	/**
	 * This is delivered on a background thread, so the spinner change is posted to the UI thread
	 * through runOnUiThread.
	 */
	public void onEventBackgroundThread(final EventLoadingAction action) {
		Runnable executeLoading = new Runnable() {
			public void run() {
				if (action.activateLoading()) {
					setSupportProgressBarIndeterminateVisibility(true);
				} else {
					setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		};
		runOnUiThread(executeLoading);
	}

	/**
	 * This also runs on a background thread: the fragment is handed the result on that thread, and
	 * only hiding the spinner is posted to the UI thread.
	 */
	public void onEventBackgroundThread(SearchDetails action) {
		LyricsFragment lyricsViewFragment = (LyricsFragment) this.getSupportFragmentManager().findFragmentById(
				R.id.lyricsFragment);
		lyricsViewFragment.loadSongInLyricsView(action);

		Runnable executeLoading = new Runnable() {
			public void run() {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		};
		runOnUiThread(executeLoading);
	}

	/**
	 * Fragment callback that reloads the lyrics, and also the translation if the translation view
	 * was last reported open.
	 */
	@Override
	public void onReloadLyrics(EventReloadLyrics reload) {
		this.loadActualLyrics();
		if (downloadTranslationToo)
			this.loadActualLyricsTranslation();
	}

	@Override
	public void onTranslationViewChanged(EventTranslationViewChanged reload) {
		downloadTranslationToo = reload.isOpened();
	}

}
