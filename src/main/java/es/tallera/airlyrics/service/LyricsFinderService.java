/*
 * Background service that listens for music players' track-change broadcasts and turns each
 * detected song into a notification and an app-wide broadcast. onStartCommand registers a
 * CurrentSongBroadcastReceiver on a worker thread, and that receiver calls showNotification and
 * then sendBroadcastIntent. showNotification compares the song against the artist and track saved
 * in default SharedPreferences, which sendBroadcastIntent overwrites only afterwards, so a
 * repeated song posts no new notification. Bound clients reach the service through LocalBinder and
 * read the last song with getActualArtist and getActualTrack.
 */
package es.tallera.airlyrics.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import es.tallera.airlyrics.MainActivity;
import es.tallera.airlyrics.R;
import es.tallera.airlyrics.service.broadcast.CurrentSongBroadcastReceiver;
import es.tallera.airlyrics.service.broadcast.IntentsFilterCreator;

/**
 * This class performs LyricsFinderService implementation on differents layers.
 **/

public class LyricsFinderService extends Service {
	
	private static final String TRACK = "track";
	
	private static final String ARTIST = "artist";

    private NotificationManager mNM;

    /**
     * A string resource id that serves both as the notification id for notify and cancel and as
     * the text shown under the title.
     */
    private int NOTIFICATION = R.string.local_service_started;
	
	public static String LYRICFOUND = "LYRICFOUND";
	
	public static String LYRICFOUNDINNOTIFICATION = "LYRICFOUNDINNOTIFICATION";
      
    /**
     * When true, the notification keeps FLAG_INSISTENT but not FLAG_AUTO_CANCEL, so tapping it no
     * longer dismisses it; the value is read on each showNotification call.
     */
    public static volatile boolean KEEPNOTIFICATION = false;

	 @Override
     public void onCreate() {
         super.onCreate();
     }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
    	// mNM and receiver are only set once this thread has run. Each start command runs it again,
    	// but only the first registers the receiver.
    	Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
               
               	mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                synchronized (LyricsFinderService.this) {
                    if (receiver != null)
                        return;
                    //Registers the broadcast
                    intentFilter = IntentsFilterCreator.createCurrentMusicIntent();
                    receiver = new CurrentSongBroadcastReceiver(LyricsFinderService.this);
                    registerReceiver(receiver, intentFilter);
                }
            }
        });
        t.start();
     	// START_STICKY asks the system to recreate the service if its process is killed, which
     	// calls onStartCommand again and registers the receiver anew.
     	return START_STICKY;
     }
     
     @Override
     public void onDestroy() {
        super.onDestroy();
        // Undoes the start path: it removes the notification posted under NOTIFICATION and
        // unregisters the receiver that the worker thread registered.
        mNM.cancel(NOTIFICATION);
     	unregisterReceiver(receiver);
     }

     public class LocalBinder extends Binder {
         public LyricsFinderService getService() {
             return LyricsFinderService.this;
         }
     }

     @Override
     public IBinder onBind(Intent intent) {
         return mBinder;
     }
     
     public void showNotification(String artist, String track) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String currentArtist = pref.getString(ARTIST, "");
        String currentTrack = pref.getString(TRACK, "");
        // Only a change of artist or track posts a notification. The stored values are those
        // written by the previous sendBroadcastIntent call, or empty strings before the first one.
        if(!artist.equals(currentArtist) || !track.equals(currentTrack)){
            final String notificationMessage = getString(R.string.lyrics_found, artist, track);
            CharSequence text = getText(NOTIFICATION);
            Notification notification = new Notification(R.drawable.notificationicon, notificationMessage, System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction("android.intent.action.MAIN");
            notificationIntent.addCategory("android.intent.category.LAUNCHER");
            notificationIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(), MainActivity.class.getName()));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. The launcher
            // action, the launcher category and the explicit component open MainActivity as if it
            // were started from the launcher.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(this, notificationMessage, text, contentIntent);
            // FLAG_INSISTENT is set in both cases; only auto-cancel depends on KEEPNOTIFICATION.
            if(KEEPNOTIFICATION)
                notification.flags |= Notification.FLAG_INSISTENT;
            else
                notification.flags |= Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
            mNM.notify(NOTIFICATION, notification);
        }
     }
     
     public void sendBroadcastIntent(String artist, String track){
		 // write values before proceeding and make them available in an Intent
		 actualArtist = artist;
		 actualTrack = track;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(TRACK, track);
        edit.putString(ARTIST, artist);
        // commit writes synchronously, so the values are stored before the broadcast goes out and
        // before the next showNotification compares against them.
        edit.commit();
        // Listeners for LYRICFOUND receive the song in the artist and track extras.
        Intent broadcastIntent = new Intent(LyricsFinderService.LYRICFOUND);
        broadcastIntent.putExtra(ARTIST, artist);
        broadcastIntent.putExtra(TRACK, track);
        sendBroadcast(broadcastIntent);
     }
     
     private IntentFilter intentFilter;
   
     private final IBinder mBinder = new LocalBinder();

     private BroadcastReceiver receiver;
     
 	/**
 	 * Both start empty, so the getters return empty strings until the first song is detected.
 	 */
 	private String actualArtist = "" , actualTrack = "";
 	
 	public String getActualArtist(){ 
 		return actualArtist;}
 	
 	public String getActualTrack(){ 
 		return actualTrack;}
}
