/*
 * Turns a player broadcast into an artist and a track and hands them to the owning
 * LyricsFinderService. Known extras keys are tried first, then a media-store lookup through
 * ScrobblerExtractor. The intent is dropped unless both values are found.
 */
package es.tallera.airlyrics.service.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.tallera.airlyrics.service.LyricsFinderService;

/**
 * This class receives the broadcast of intents of music players
 **/

public class CurrentSongBroadcastReceiver extends BroadcastReceiver {
	
    /**
     * Checked on every broadcast; when it is false, the song is still rebroadcast but no
     * notification is shown.
     */
    public static volatile boolean SHOWNOTIFICATION = true;


	private final Context parentService;
	
	/**
	 * The context must be a LyricsFinderService, because onReceive casts it.
	 */
	public CurrentSongBroadcastReceiver(Context parentService) {
		this.parentService = parentService;
	}
	
	@Override
	public void onReceive(Context cntxt, Intent intent) {
        String artist = extractArtist(intent);
        String track = extractTrack(intent);
        // If either value is missing, both are taken from the extractor, which replaces a value
        // that was already found.
        if(artist == null || track == null){
            ScrobblerExtractor extractor = new ScrobblerExtractor();
            extractor.extract(intent, cntxt);
            artist = extractor.getArtist();
            track = extractor.getTrack();
            if(artist == null || track == null)
                return;
        }
        if(SHOWNOTIFICATION)
            ((LyricsFinderService)parentService).showNotification(artist, track);
        ((LyricsFinderService)parentService).sendBroadcastIntent(artist, track);
	}
		
		
	/**
	 * Keys are tried in order and an empty string counts as missing, so the result is a non-empty
	 * artist or null, never an empty string.
	 */
	private String extractArtist(Intent intent){
		String artist = null;
		try{
			artist = intent.getStringExtra("artist");
			if(artist ==null || artist.equals(""))
				artist = intent.getStringExtra("com.amazon.mp3.artist");
			if(artist ==null || artist.equals(""))
				artist = intent.getStringExtra("ARTIST_NAME");
			if (artist ==null || artist.equals(""))
				artist = null;
		}catch(Exception e){
			artist = null;
		}
		return artist;
	}
	
	private String extractTrack(Intent intent){
		String track = null;
		try{
			track = intent.getStringExtra("track");
			if(track ==null || track.equals(""))
				track = intent.getStringExtra("com.amazon.mp3.track");
			if(track ==null || track.equals(""))
                track = intent.getStringExtra("TRACK_NAME");
			// Unlike the artist lookup, the track lookup also falls back to a title extra.
			if(track ==null || track.equals(""))
				track = intent.getStringExtra("title");
			if (track ==null || track.equals(""))
				track = null;
		}catch(Exception e){
			track = null;
		}
		return track;
	}
	
}
