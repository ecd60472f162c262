/*
 * Holds shared constants: the four display states for lyrics.
 */
package es.tallera.airlyrics.utils;

public class Constants {

    public enum LYRICSSTATE {
        WELCOME, NOTFOUND, NOTCONNECTION, SUCCESS
    }

}
