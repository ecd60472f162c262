/*
 * Downloads one page body over HTTP GET with a fixed mobile browser user agent, as a Runnable
 * meant for its own thread. The result is read afterwards through getHtmlLyrics. In redirect mode,
 * the first page is scanned for a "URL=...\">" target, which goes through
 * UrlComposer.convertHtmlUrlToPlainUrl and is then fetched, and only the second body is kept.
 */
package es.tallera.airlyrics.onlineSearch;

import es.tallera.airlyrics.utils.UrlComposer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadLyricsThread implements Runnable {

    /**
     * Null until run stores a body, and stays null when any fetch fails or no redirect target is
     * found.
     */
    private String htmlLyrics = null;
    private final String url;
    private final boolean redirect;
    private static final String USERAGENT = "User-Agent";
    private static final String GET = "GET";
    private static final String USERAGENTCHAIN = "Mozilla/5.0 (Linux; U; Android 2.2; en-us;"
            + " Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko)"
            + " Version/4.0 Mobile Safari/533.1";

    public DownloadLyricsThread(String url, boolean redirect) {
        this.url = url;
        this.redirect = redirect;
    }

    @Override
    public void run() {        
        String htmlLyricsIntermediate = getHtmlAsPlainText(url);
        if (redirect) {
            // A failed first fetch, or a first page with no "URL=..." target, leaves htmlLyrics
            // null, and no redirect is followed.
            if (htmlLyricsIntermediate != null) {
                String fullTranslationUrl = extractTranslateRedirectUrl(htmlLyricsIntermediate);
                if (fullTranslationUrl != null) {
                    fullTranslationUrl = UrlComposer.convertHtmlUrlToPlainUrl(fullTranslationUrl);
                    htmlLyrics = getHtmlAsPlainText(fullTranslationUrl);
                }
            }
        } else {
            htmlLyrics = htmlLyricsIntermediate;
        }
    }

    public String getHtmlLyrics() {
        return htmlLyrics;
    }

    private String getHtmlAsPlainText(final String url) {
        String html = null;
        HttpURLConnection mCon = null;
        try {
            URL mURL = new URL(url);
            mCon = (HttpURLConnection) mURL.openConnection();
            mCon.setRequestMethod(GET);
            mCon.setDoInput(true);
            mCon.setRequestProperty(USERAGENT, USERAGENTCHAIN);
            mCon.connect();            
            // Any status other than 200 leaves html null, which the caller cannot tell apart from
            // an exception.
            if (mCon.getResponseCode() == HttpURLConnection.HTTP_OK) {                
                Scanner scanner = new Scanner(mCon.getInputStream(), "UTF-8");
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole stream as one token; an empty body makes next() throw, which is caught
                // below and gives null.
                html = scanner.useDelimiter("\\A").next();
                scanner.close();
            }
        } catch (Exception ex) {
            // Any exception, such as a malformed URL, an I/O error or an empty body, is logged,
            // and the method returns null.
            Logger.getLogger(DownloadLyricsThread.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Disconnecting in finally releases the connection on success and on failure alike.
            if (mCon != null)
                mCon.disconnect();
        }
        return html;
    }

    private String extractTranslateRedirectUrl(final String redirectHtml) {        
        Pattern pattern = Pattern.compile("URL=(.+?)\">");  
        Matcher matcher = pattern.matcher(redirectHtml);  
        // Null when the page has no such target.
        if (!matcher.find())
            return null;
        return matcher.group(1);
    }
}
