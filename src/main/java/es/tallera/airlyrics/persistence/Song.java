/*
 * Value object for one song's lyrics, identified by artist and track, with a locale and a
 * favourite flag that PersistenceManager uses to name the file and choose its folder.
 */
package es.tallera.airlyrics.persistence;

/**
 * This class represents a literal song
 **/

public class Song {

    private String artist;
    private String track;
    private final String locale;
    private String htmlLyrics;
    private boolean isFavourite = false;

    public Song(String artist, String track, String lyricsInHtml, String locale, boolean isFavourite) {
        this.artist = artist;
        this.track = track;
        this.locale = locale;
        this.htmlLyrics = lyricsInHtml;
        this.isFavourite = isFavourite;
    }

    public String getArtist() {
        return artist;
    }

    public String getTrack() {
        return track;
    }

    public String getHtmlLyrics() {
        return htmlLyrics;
    }

    public boolean isFavouriteSong() {
        return isFavourite;
    }

    /**
     * Two songs are equal when artist and track match, whatever their locale, lyrics or favourite
     * flag.
     */
    @Override
    public boolean equals(Object songToCompare)
    {
        if(!(songToCompare instanceof Song))
            return false;
        Song s = (Song)songToCompare;
        if(this.artist.equals(s.artist) && this.track.equals(s.track))
            return true;
        else
            return false;
    }

    /**
     * Mixes the same two fields that equals compares, starting at 7 and multiplying by 67 per
     * field, so equal songs share a hash.
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 67 * hash + (this.artist != null ? this.artist.hashCode() : 0);
        hash = 67 * hash + (this.track != null ? this.track.hashCode() : 0);
        return hash;
    }

    public void setFavouriteSong(boolean b) {
        isFavourite = b;
    }

    public String getLocale() {
        return locale;
    }
}
