/*
 * Fetches lyrics for one artist and track synchronously and returns a Song or null. It blocks the
 * caller for up to ten seconds while a DownloadLyricsThread runs on a separate thread. After a
 * null result, getErrorCode tells a timeout apart from not found. The code is instance state, so
 * it describes the most recent call.
 */
package es.tallera.airlyrics.onlineSearch;

import android.util.Log;

import es.tallera.airlyrics.persistence.Song;
import es.tallera.airlyrics.utils.UrlComposer;

import java.util.logging.Level;
import java.util.logging.Logger;

// THIS CLASS NEEDS Manifest.INTERNET permission...
public class OnlineSearch {

    public static final int CODEOK = 0;
    public static final int CODENOTFOUND = 1;
    public static final int CODETIMEOUT = 2;

    private static final int TENSECONDS = 10000;

    private int errorCode = CODEOK;

    public int getErrorCode() {
        return this.errorCode;
    }

    public Song searchSong(String artist, String track, String locale) {
        try {
            DownloadLyricsThread downloadRunnable;

            // An empty locale fetches the original lyrics URL directly; any other locale builds a
            // translation URL and has the worker follow its redirect.
            if (locale.equals("")) {
                String url = UrlComposer.composeWikiaUrl(artist, track);
                downloadRunnable = new DownloadLyricsThread(url, false);
            } else {
                String url = UrlComposer.composeTranslationUrl(artist, track, locale);
                downloadRunnable = new DownloadLyricsThread(url, true);
            }
            Thread t = new Thread(downloadRunnable);
            t.start();
            // Waits at most 10000 ms; a worker still alive after that is interrupted and marked as
            // a timeout.
            t.join(TENSECONDS);
            if (t != null) {
                if (t.isAlive()) {
                    t.interrupt();
                    Log.i("", "TIMEOOOOOUT");
                    errorCode = CODETIMEOUT;
                } else {
                    errorCode = CODEOK;
                }
            }
            Song song;
            String lyricInHtml = downloadRunnable.getHtmlLyrics();
            // A body that is present is used even if the wait just timed out, and the code is
            // reset to CODEOK.
            if (lyricInHtml != null) {
                errorCode = CODEOK;
                song = new Song(artist, track, lyricInHtml, locale, false);
            } else {
                // A null body from a worker that finished in time means not found, e.g. an HTTP
                // 404 or a page without a redirect target gives CODENOTFOUND.
                if (errorCode == CODEOK) {
                    errorCode = CODENOTFOUND;
                } else {
                    errorCode = CODETIMEOUT;
                }
                song = null;
            }
            return song;
        } catch (InterruptedException ex) {
            // If the calling thread is interrupted during the wait, the method returns null and
            // errorCode keeps its previous value.
            Logger.getLogger(OnlineSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
