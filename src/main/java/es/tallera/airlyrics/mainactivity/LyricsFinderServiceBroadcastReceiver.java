/*
 * On each broadcast, reads the current artist and track from the service connection and starts a
 * background lyric search. When the activity asks for it, a second search for a translation in the
 * device language also starts. Each kind of search runs on its own FindLyricThread, and starting a
 * new one interrupts a still-running thread of that kind and replaces the field. Results come back
 * from those threads as event-bus posts, not from these methods.
 */
package es.tallera.airlyrics.mainactivity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import es.tallera.airlyrics.MainActivity;
import es.tallera.airlyrics.R;
import es.tallera.airlyrics.events.EventLoadingAction;
import es.tallera.airlyrics.onlineSearch.FindLyricThread;
import es.tallera.airlyrics.service.LyricsFinderService;

import java.util.Locale;

public class LyricsFinderServiceBroadcastReceiver extends BroadcastReceiver {

    private FindLyricThread threadLyrics = null;
    private FindLyricThread threadLyricsTranslation = null;

    private MainActivity mainActivity = null;
    private LyricFinderServiceConnection connection = null;

    public LyricsFinderServiceBroadcastReceiver(MainActivity mainActivity,
            LyricFinderServiceConnection mConnection) {
        this.mainActivity = mainActivity;
        this.connection = mConnection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service notification is removed only while the activity is visible and the service
        // flag does not ask to keep it.
        if (mainActivity.isVisible()) {
            if (!LyricsFinderService.KEEPNOTIFICATION) {
                NotificationManager mNM = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the notification identified by this resource id.
                mNM.cancel(R.string.local_service_started);
            }
        }
        String artist = connection.getCurrentArtist();
        String track = connection.getCurrentTrack();
        findAndShowLyric(artist, track);
        if(mainActivity.downloadTranslationToo){
            findAndShowLyricTranslation(artist, track);
        }
    }

    public void findAndShowLyric(String artist, String track) {
        // The loading indicator is posted before the thread starts; the thread's own SearchDetails
        // event reports the outcome.
        EventBus.getDefault().post(new EventLoadingAction(true));
        // Only a thread that is still alive is interrupted; a finished one is simply replaced.
        if (threadLyrics != null && threadLyrics.isAlive()) {
            threadLyrics.interrupt();
        }
        threadLyrics = new FindLyricThread(mainActivity);
        threadLyrics.setArtist(artist);
        threadLyrics.setTrack(track);
        threadLyrics.start();
    }   
    
    public void findAndShowLyricTranslation(String artist, String track) {        
        EventBus.getDefault().post(new EventLoadingAction(true));
        if (threadLyricsTranslation != null && threadLyricsTranslation.isAlive()) {
            threadLyricsTranslation.interrupt();
        }
        threadLyricsTranslation = new FindLyricThread(mainActivity);
        threadLyricsTranslation.setArtist(artist);
        threadLyricsTranslation.setTrack(track);
        // Sets the default language code, e.g. "es"; a non-empty locale sends OnlineSearch down
        // the translation path, while findAndShowLyric leaves the locale as "".
        threadLyricsTranslation.setLocale(Locale.getDefault().getLanguage());
        threadLyricsTranslation.start();
    }
}
