/*
 * Background thread that resolves lyrics for one artist, track and locale and reports the outcome
 * only through SearchDetails events on the event bus. It tries local persistence first. On a miss,
 * it checks connectivity, searches online and saves a found song before posting success. The
 * setters must be called before start, because run reads the fields directly. Each event is built
 * with the locale, so subscribers can tell original results from translation results.
 */
package es.tallera.airlyrics.onlineSearch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

import es.tallera.airlyrics.MainActivity;
import es.tallera.airlyrics.events.SearchDetails;
import es.tallera.airlyrics.persistence.PersistenceManager;
import es.tallera.airlyrics.persistence.Song;
import es.tallera.airlyrics.utils.Constants;

public class FindLyricThread extends Thread {

    private String artist;
    private String track;
    /**
     * The default "" means original lyrics, and both the persistence lookup and OnlineSearch
     * receive it as-is.
     */
    private String locale = "";
    private final Context parent;

    public FindLyricThread(MainActivity parent) {
        this.parent = parent;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public void run() {
        PersistenceManager manager = new PersistenceManager(parent);
        // A stored song skips the network entirely and goes straight to the success event without
        // being saved again.
        Song s = manager.getAvailableSong(artist, track, locale);

        if (s == null) {
            if (!isInternetConnectionAvailable()) {
                EventBus.getDefault().post(new SearchDetails(Constants.LYRICSSTATE.NOTCONNECTION, locale));
                return;
            } else {
                OnlineSearch onlineSearcher = new OnlineSearch();
                s = onlineSearcher.searchSong(artist, track, locale);
                if (s == null) {
                    if (onlineSearcher.getErrorCode() == OnlineSearch.CODENOTFOUND) {
                        SearchDetails eventNotFound = new SearchDetails(Constants.LYRICSSTATE.NOTFOUND, locale);
                        // The not-found event carries the searched artist and track so they can be
                        // shown to the user.
                        eventNotFound.setNotFoundParameters(artist, track);
                        EventBus.getDefault().post(eventNotFound);
                        return;
                    } else if (onlineSearcher.getErrorCode() == OnlineSearch.CODETIMEOUT) {
                        EventBus.getDefault().post(new SearchDetails(Constants.LYRICSSTATE.NOTCONNECTION, locale));
                        return;
                    }
                    // Any other code ends the thread with no event posted; for example, searchSong
                    // returns null with an unchanged code when its wait is interrupted.
                    return;
                } else {
                    // Only online results are saved here, before the success event is posted.
                    manager.saveSong(s);
                }
            }
        }
        SearchDetails eventFound = new SearchDetails(Constants.LYRICSSTATE.SUCCESS, locale);
        eventFound.setFoundSong(s);
        EventBus.getDefault().post(eventFound);
    }

    private boolean isInternetConnectionAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager)
            parent.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo i = conMgr.getActiveNetworkInfo();
        // A null active network means no network at all; otherwise the network must be both
        // connected and available.
        if (i == null || !i.isConnected() || !i.isAvailable()) {
            return false;
        }
        return true;
    }
}
