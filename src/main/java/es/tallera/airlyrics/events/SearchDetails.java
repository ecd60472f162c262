/*
 * Carries a lyrics search result over the event bus. The state and locale are fixed at
 * construction; the found Song, or the artist and track that were not found, are set afterwards.
 * Any field that is never set stays null.
 */
package es.tallera.airlyrics.events;

import es.tallera.airlyrics.persistence.Song;
import es.tallera.airlyrics.utils.Constants;

public class SearchDetails {
	private final Constants.LYRICSSTATE state;
	private Song song;
	private String artist;
	private String track;
	private final String locale;

	public SearchDetails(Constants.LYRICSSTATE state, String locale) {
		super();
		this.state = state;
		this.locale = locale;
	}

	public void setNotFoundParameters(String artist, String track){
		this.artist = artist;
		this.track = track;
	}
	
	public void setFoundSong(Song s) {
		song = s;
	}

	public Constants.LYRICSSTATE getState() {
		return state;
	}

	public String getNotFoundArtist() {
		return artist;
	}

	public String getNotFoundTrack() {
		return track;
	}
	public Song getSong() {
		return song;
	}

	public String getLocale() {
		return locale;
	}

}
