/*
 * Keeps song lyrics as HTML files on external storage, one file per artist, track and locale,
 * named by createFilePath. Favourite songs go in the app's external files directory and other
 * songs go in its external cache directory. For saving and deleting, the song's favourite flag
 * picks the folder; for reading, the boolean passed to getSong picks it. Each save trims the cache
 * folder once it passes MAX_SIZE by removing the older half of its entries. Lookups try the cache
 * before the favourites, and caught exceptions are only logged, so readers get null and writers
 * return silently.
 */
package es.tallera.airlyrics.persistence;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class abstracts and implements all the details related to the storage of information
 **/

public class PersistenceManager {

    /**
     * Cache size limit in bytes (5242880 = 5 × 1024 × 1024). It is volatile, so a change made on
     * one thread is seen by the next clearCache call on another.
     */
    public static volatile long MAX_SIZE = 5242880;

    private final Context parentContext;

    public PersistenceManager(Context parentContext){
        this.parentContext = parentContext;
    }

    public Song getCachedSong(String artist, String track, String locale){
        return getSong(artist, track, locale, false);
    }

    public Song getFavouriteSong(String artist, String track, String locale){
        return getSong(artist, track, locale, true);
    }

    public void deleteSong(Song s){
        try {
            // Nothing is deleted while external storage is not mounted; saveSong has the same
            // guard, but getSong reads without it.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                String filePath = createFilePath(s.getArtist(), s.getTrack(), s.getLocale());
                File storFile;
                if (s.isFavouriteSong())
                    storFile = new File(parentContext.getExternalFilesDir(null), filePath);
                else
                    storFile = new File(parentContext.getExternalCacheDir(), filePath);
                // A song that was never saved has no file, so deleting it does nothing.
                if(storFile.exists())
                    storFile.delete();
            }

        } catch (Exception ex) {
            Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void saveSong(Song s){
        OutputStream out = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                String filePath = createFilePath(s.getArtist(), s.getTrack(), s.getLocale());
                File storFile;
                if (s.isFavouriteSong())
                    storFile = new File(parentContext.getExternalFilesDir(null), filePath);
                else
                    storFile = new File(parentContext.getExternalCacheDir(), filePath);
                // createNewFile returns false for an existing file, but the FileOutputStream
                // opened next truncates it anyway, so saving the same artist, track and locale
                // again overwrites the old lyrics.
                storFile.createNewFile();
                out = new FileOutputStream(storFile);
                out.write(s.getHtmlLyrics().getBytes());
                // The cache is trimmed after every save, favourites included, and the call sits
                // inside the try, so a failure while trimming is logged like a write failure.
                clearCache();
            }
        } catch (Exception ex) {
            Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing in finally releases the stream even when the write or the trim throws.
            if(out!=null)
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
    }

    private Song getSong(String artist, String track, String locale, boolean isFavorite){
        Song s = null;
        try{
            String filePath = createFilePath(artist, track, locale);
            File storFile;
            if (!isFavorite)
                storFile = new File(parentContext.getExternalCacheDir(), filePath);
            else
                storFile = new File(parentContext.getExternalFilesDir(null), filePath);
            // A missing file leaves s null, which is how callers learn the song is not stored in
            // this folder.
            if (storFile.exists())
            {
                Scanner scanner = new Scanner(new FileInputStream(storFile),"UTF-8");
                // The delimiter \A matches only at the start of input, so next() returns the whole
                // file as one token. An empty file has no token, so next() throws
                // NoSuchElementException, which is caught below and yields null.
                String lyricsInHtml = scanner.useDelimiter("\\A").next();
                scanner.close();
                // The rebuilt Song carries the favourite flag of the folder it was read from, so a
                // later save or delete targets that same folder.
                s = new Song(artist, track, lyricsInHtml, locale, isFavorite);
            }
        } catch (Exception ex) {
            Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return s;
    }

    private void clearCache(){
        File cacheDir = parentContext.getExternalCacheDir();
        long folderSize = 0;
        // Subdirectories add nothing to the size total, but they still count as entries in the
        // halving below.
        File[] filelist = cacheDir.listFiles();
        for (File f : filelist) {
            if (f.isFile())
                folderSize += f.length();
        }
        if (folderSize > MAX_SIZE) {
            // oldest files first, then the older half is removed
            Arrays.sort(filelist, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    // Comparing the sign of the difference, instead of returning (int) diff, keeps
                    // the order right for gaps beyond the int range; a gap of 2^32 ms would cast
                    // to 0.
                    long diff = object1.lastModified() - object2.lastModified();
                    return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                }
            });

            // With 9 entries, 9 / 2 = 4 of the oldest are removed, and the file just saved sorts
            // last. With a single oversized file, 1 / 2 = 0, so nothing is removed.
            for (int i = 0; i < filelist.length / 2; i++)
                filelist[i].delete();
        }
    }

    /**
     * Returns null only when neither folder holds the song; the returned Song's favourite flag
     * tells which folder it came from.
     */
    public Song getAvailableSong(String artist, String track, String locale){
        Song s = getCachedSong(artist, track, locale);
        if (s==null)
            s = getFavouriteSong(artist, track, locale);
        return s;
    }

    private String createFilePath(String artist, String track, String locale) throws UnsupportedEncodingException {
        // No separator goes between track and locale. Artist "A/B", track "Go Now" and locale "en"
        // give "A/B_Go Nowen.html", which encoding turns into "A%2FB_Go+Nowen.html", a single file
        // name with no path separator. A null argument throws, and each caller logs it.
        String filePath = artist.concat("_").concat(track).concat(locale).concat(".html");
        filePath = URLEncoder.encode(filePath,"UTF-8");
        return filePath;

    }

}
