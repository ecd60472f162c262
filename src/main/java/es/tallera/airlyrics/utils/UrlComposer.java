/*
 * Builds request addresses from an artist and a track: the wiki page's address, and a translator
 * address that carries that page address as one query parameter. The base addresses are volatile
 * statics, so a replacement, such as the one the tests make, is seen by every thread.
 */
package es.tallera.airlyrics.utils;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the addresses of a song's page on the lyrics site and of its translation.
 */
public class UrlComposer {

    /**
     * The lyrics site's address, where each song has an Artist:Track page.
     */
    public static volatile String WIKIABASEURL = "http://lyrics.wikia.com/";

    /**
     * The web translator's address. It answers with a redirect page whose "URL=..." target is the
     * translated page.
     */
    public static volatile String TRANSLATORBASEURL = "http://translate.google.com/translate";

    /**
     * Spaces become underscores and the rest is URL-encoded, as the wiki names its pages.
     */
    public static String composeWikiaUrl(String artist, String track) {
        // "Muse" and "Uprising" give WIKIABASEURL + "Muse:Uprising". Encoding each name separately
        // keeps the colon literal. A null artist or track throws NullPointerException at replace.
        return WIKIABASEURL + encode(artist.replace(' ', '_')) + ":" + encode(track.replace(' ', '_'));
    }

    public static String composeTranslationUrl(String artist, String track, String locale) {
        // The wiki address is encoded a second time, so its ':' and '/' become %3A and %2F, and
        // the translator reads it as a single u value.
        return TRANSLATORBASEURL + "?sl=auto&tl=" + encode(locale) + "&u=" + encode(composeWikiaUrl(artist, track));
    }

    /**
     * Turns an address taken from an HTML page (with &amp; and the like) into a plain one.
     */
    public static String convertHtmlUrlToPlainUrl(String url) {
        // For example, "a&amp;b" becomes "a&b".
        return Html.fromHtml(url).toString();
    }

    private static String encode(String text) {
        try {
            // UTF-8 sends non-ASCII letters as their percent-encoded bytes, so é becomes %C3%A9.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform has UTF-8.
            throw new IllegalStateException(ex);
        }
    }
}
