/*
 * Copies the default shared preferences into static fields of the persistence, broadcast, service
 * and view classes, so they read settings directly. Those fields change only when this method runs
 * again, and missing keys get the defaults given here.
 */
package es.tallera.airlyrics.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.tallera.airlyrics.lyricsView.InterfaceControl;
import es.tallera.airlyrics.persistence.PersistenceManager;
import es.tallera.airlyrics.service.LyricsFinderService;
import es.tallera.airlyrics.service.broadcast.CurrentSongBroadcastReceiver;

public class SettingsUtil {
    public static void getSharedPreferencesValues(Context context) {
        // A missing cacheSize falls back to 50, which becomes 52,428,800 bytes; the 1024L factors
        // make the product a long.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The cache size preference is stored in megabytes
        PersistenceManager.MAX_SIZE = 1024L * 1024L * sharedPreferences.getInt("cacheSize", 50);
        CurrentSongBroadcastReceiver.SHOWNOTIFICATION = sharedPreferences.getBoolean("showNotification", true);
        LyricsFinderService.KEEPNOTIFICATION = sharedPreferences.getBoolean("keepNotification", false);
        InterfaceControl.LYRICSSTYLE = sharedPreferences.getString("appearance", "LIGHT");
    }
}
