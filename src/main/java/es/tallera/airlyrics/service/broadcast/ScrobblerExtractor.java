/*
 * Resolves the artist and title of the song being played from a broadcast that carries a playing
 * flag and a media-store id, by querying the external audio content provider. The results stay in
 * the fields for the getters. Both remain null when the broadcast is not playing or has no id.
 */
package es.tallera.airlyrics.service.broadcast;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * This class takes the information about current artist and current song to
 * anonymous boadcast metachanged intents
 **/

public class ScrobblerExtractor {
    private String artist;
    private String track;

    public void extract(Intent intent, Context ctx) {
        Bundle bundle = intent.getExtras();
        // A broadcast without the playing key, or with it set to false, leaves both fields
        // untouched.
        if (bundle != null && bundle.containsKey("playing")) {
            boolean playing = bundle.getBoolean("playing", false);

            if (playing) {
                int msid = bundle.getInt("id", -1);
                if (msid != -1) {
                    String[] cols = new String[] {
                            MediaStore.Audio.Media.ARTIST, // 0
                            MediaStore.Audio.Media.TITLE, // 1
                            MediaStore.Audio.Media.DURATION, // 2
                            MediaStore.Audio.Media.ALBUM, // 3
                            MediaStore.Audio.Media.TRACK // 4
                    };
                    Cursor cur = ctx.getContentResolver()
                            .query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, msid),
                                    cols, null, null, null);
                    // A missing cursor or a missing row throws IllegalArgumentException, which is
                    // not caught here, so callers get the exception instead of null values.
                    if (cur == null)
                        throw new IllegalArgumentException("could not open cursor to media in media store");
                    try {
                        if (!cur.moveToFirst())
                            throw new IllegalArgumentException("no such media in media store");
                        artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        track = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    } finally {
                        // The cursor is closed even when the row is missing and the exception
                        // above is thrown.
                        cur.close();
                    }
                }
            }
        }
    }

    public String getArtist(){
        return artist;
    }

    public String getTrack(){
        return track;
    }
}
