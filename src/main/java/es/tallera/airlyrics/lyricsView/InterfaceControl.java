/*
 * Drives one WebView that shows either a song's lyrics or a bundled HTML interstitial: welcome,
 * not found, no connection or translation unavailable. Lyrics HTML has its own stylesheet and
 * viewport tag stripped and gets a theme stylesheet chosen by the shared static LYRICSSTYLE.
 * Interstitials are read whole from an asset, filled in by plain text replacement and prefixed
 * with a stylesheet link chosen by theme and type. Every WebView load is posted to the activity's
 * UI thread. currentSong records what is on screen: loading the same song again is skipped, and
 * every interstitial resets it to null.
 */
package es.tallera.airlyrics.lyricsView;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import es.tallera.airlyrics.R;
import es.tallera.airlyrics.persistence.Song;
import es.tallera.airlyrics.utils.Constants;
import es.tallera.airlyrics.utils.UrlComposer;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible of manage the lyric's WebView of the application.
 * Anytime that will involve work with the lyrics it's needed to use this class. 
 * 
 *
 */
public class InterfaceControl {
	
	/**
	 * Constant with the assets base.
	 */
	private static final String ASSETSFILEPATH = "file:///android_asset/";
	
	/**
	 * Name suffix for welcome interstitial
	 */
	private static final String WELCOMESUFFIX = "welcome";
	
	/**
	 * Name suffix for notfound interstitial
	 */
	private static final String NOTFOUNDSUFFIX = "notfound";
	
	/**
	 * Name suffix for notconnection interstitial
	 */
	private static final String NOTCONNECTIONSUFFIX = "notconnection";
	
	/**
	 * Name suffix for translationunavailable interstitial
	 */
	private static final String TRANSUNAVAILABLESUFFIX = "transunavailable";
	
	/**
	 * The base Url to load the webview depends about lyricwiki.
	 */
	private static String LYRICWIKIBASEURL = "http://lyrics.wikia.com/";
	
	
	/**
	 * HTML to load de style LIGHT or DARK
	 */
	public static final String STYLEHEADERINTERSTITIAL = "<link href=\"css/style_{0}.css\" rel=\"stylesheet\" type=\"text/css\" />";
	
	/**
	 * Html to load the style of the lyrics
	 */
	public static final String STYLEHEADERLYRICS = "<link href=\"file:///android_asset/css/lyrics_{0}.css\" rel=\"stylesheet\" type=\"text/css\" />";

	
	/**
	 * The colors of background of the lyrics.
	 */
	public static String LYRICSSTYLE = "LIGHT";
	
	/**
	 * The current song that is loaded in the lyric's WebView. It is needed to be interact against the lyrics.
	 * It will be reset when de lyrics is recharged. 
	 */
	private Song currentSong = null;
	
	/**
	 * The WebView that shows the lyrics or any interstitials.
	 */
	private final WebView lyricsWebView;
	
	/**
	 * The parent LyricsFragment of the InterfaceControl. This will be neccessary to obtain the proper context always
	 * of the parent element.
	 */
	private final LyricsFragment parent;
	
	/**
	 * Main activity needed to apply the changes in the lyric's WebView
	 */
     private final SherlockFragmentActivity activity;
     
     /**
 	 * The controller state that indicate if the lyrics is prepared to show or need to be initialized
 	 */
 	private boolean isInitialized;
     
     /**
      * Constructor used to obtain an WebView given by his parent.
      * It will be needed to interact against the lyrics or any interstitials
      * 
      * @param fragment
      * @param lyricsWebView
      */
	public InterfaceControl(LyricsFragment fragment, WebView lyricsWebView) {
		// The activity is taken from the fragment here, so the fragment must already be attached.
		// It is used to post work to the UI thread and, for the translation message, to read
		// string resources.
		parent = fragment;
		activity = fragment.getSherlockActivity();
		isInitialized = false;
		this.lyricsWebView = lyricsWebView;
	}
    
    
	/**
     * It is needed to be configure the size of the webview and his properties
     * @param enabled - Sentence that indicate if android can interpet javascript in the view.
     */
	@SuppressLint("NewApi")
	public void initialize(boolean enabled) {
		// The isInitialized guard means repeated calls, such as one per onResume, apply the
		// settings once only. A later call with a different enabled value has no effect.
		if (!isInitialized) {
			lyricsWebView.getSettings().setJavaScriptEnabled(enabled);
			lyricsWebView.getSettings().setSupportZoom(true);
			lyricsWebView.getSettings().setBuiltInZoomControls(true);
			lyricsWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ //setDisplayZoomControls needs API 11
				lyricsWebView.getSettings().setDisplayZoomControls(false); //hide buttons
			}
			lyricsWebView.setAlwaysDrawnWithCacheEnabled(true);
			isInitialized = true;
		}
	}
	
	/**
	 * Method to load a song against the original lyrics view.
	 * If the currentsong and the song parameter are the same it will do nothing.
	 * @param s
	 */
	public void loadSongLyrics(Song s) {
		// Repeated results for the same song skip the reload. Because every interstitial resets
		// currentSong to null, the same song is loaded again after any interstitial.
		if (!s.equals(currentSong)) {
			currentSong =  s;
			loadSongInWebView(s);
		}
	}
	
	/**
	 * Method used to load a welcome interstitial. It will be loaded depend if the style is LIGHT or DARK (LYRICSSTYLE)
	 */
	public void loadWelcomeMessage() {
		try {
			// Cleared so the next loadSongLyrics call is never skipped as a repeat, and so
			// getCurrentSong reports no song while the interstitial is on screen.
			currentSong = null;
			// The asset path is read from a string resource rather than fixed in code.
			Scanner scanner = new Scanner(parent.getResources()
	                .getAssets()
	                .open(parent.getResources().getString(R.string.welcome)), "UTF-8");
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file as one token. An empty asset makes next() throw, and the catch below logs it.
			String welcomeMessage = scanner
	                .useDelimiter("\\A").next();
			scanner.close();
			loadInterstitialOnWebView(lyricsWebView, welcomeMessage, WELCOMESUFFIX);
		} catch (Exception ex) {
            // Any failure, from a missing asset to an empty one, is only logged at SEVERE. The
            // WebView keeps whatever it showed before, although currentSong is already null.
            Logger.getLogger(InterfaceControl.class.getName()).log(Level.SEVERE, null, ex);
        }	
	}
	
	/**
	 * Method used to load a notfound interstitial notifying that there is no lyrics available to load
	 * because the lyrics doesn't found. It will be loaded depend if the style is LIGHT or DARK (LYRICSSTYLE)
	 * @param artist the name of the artist whose lyrics wikia not found
	 * @param song the name of the song whose lyrics wikia not found
	 */
	public void loadNotFoundLyricMessage(String artist, String song) {
		try {
			// Same reset as in loadWelcomeMessage, for the same reason.
			currentSong = null;
			String wikiaUrl = UrlComposer.composeWikiaUrl(artist, song);
			Scanner scanner = new Scanner(parent.getResources()
	                .getAssets()
	                .open(parent.getResources().getString(R.string.not_found)), "UTF-8");
			// The words trackname, artistname and wikiaurl in the template are placeholders. Each
			// is replaced everywhere it appears with the HTML-escaped value, so names containing &
			// or < display literally instead of being parsed as markup.
			String notFoundMessage = scanner
	                .useDelimiter("\\A").next()
	                .replace("trackname", TextUtils.htmlEncode(song))
	                .replace("artistname", TextUtils.htmlEncode(artist))
	                .replace("wikiaurl", TextUtils.htmlEncode(wikiaUrl));
			scanner.close();
			loadInterstitialOnWebView(lyricsWebView, notFoundMessage, NOTFOUNDSUFFIX);
		} catch (Exception ex) {
            Logger.getLogger(InterfaceControl.class.getName()).log(Level.SEVERE, null, ex);
        }		 
	}
	
	/**
	 * Method used to load a notConnection interstitial notifying that there is no lyrics available to load
	 * because there is no connection. It will be loaded depend if the style is LIGHT or DARK (LYRICSSTYLE)
	 */
	public void loadNotAvailableConnectionMessage() {
		try {
			currentSong = null;
			Scanner scanner = new Scanner(parent.getResources()
	                .getAssets()
	                .open(parent.getResources().getString(R.string.not_connection)), "UTF-8");
			String notConnectionAvailableMessage = scanner
	                .useDelimiter("\\A").next();		
			scanner.close();
			loadInterstitialOnWebView(lyricsWebView, notConnectionAvailableMessage, NOTCONNECTIONSUFFIX);
		} catch (Exception ex) {
				Logger.getLogger(InterfaceControl.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Method used to load a notTranslationAvailable interstitial notifying that there is no translation available to load.
	 * It will be loaded depend if the style is LIGHT or DARK (LYRICSSTYLE)
	 * @param cause the state that explains why there is no translation
	 */
	public void loadNotAvailableTranslationMessage(Constants.LYRICSSTATE cause) {
		try {
			currentSong = null;
			Scanner scanner = new Scanner(parent.getResources()
	                .getAssets()
	                .open(parent.getResources().getString(R.string.translation_unavailable)), "UTF-8");
			String transMessage = scanner
	                .useDelimiter("\\A").next();
			scanner.close();
			
			//This populate the page of a translation view depending about the cause why the translation has not worked.
			//It will be possible 3 causes of the state's translation: 1) No connection, 2) Lyrics not available, 3) Welcome screen.
			if (cause.equals(Constants.LYRICSSTATE.NOTCONNECTION)) {
				transMessage = transMessage.replace("cause", activity.getResources().getString(R.string.not_connect_trans));
			}else if (cause.equals(Constants.LYRICSSTATE.NOTFOUND)) {
				transMessage = transMessage.replace("cause", activity.getResources().getString(R.string.not_found_trans));
			}else {
				transMessage = transMessage.replace("cause", "");
			}
								
			loadInterstitialOnWebView(lyricsWebView, transMessage, TRANSUNAVAILABLESUFFIX);
		} catch (Exception ex) {
				Logger.getLogger(InterfaceControl.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Method that will be responsible to make the song visible in his WebView using the webview.
	 * This should be executed when some song lyric has been loaded correctly and the currentSong is
	 * different of the WebView currentSong.
	 * @param s song to load
	 */
	private void loadSongInWebView(final Song s) {
		// Does nothing for a null song or for one whose lyrics HTML is empty. The view then keeps
		// its previous content, while currentSong, already set by the caller, names the new song.
		if (s != null && !s.getHtmlLyrics().equals("")) {		
			Runnable loadLyrics =new Runnable() {
				@Override
				public void run() {
					// Turns JavaScript on for this view whenever lyrics are shown, whatever value
					// initialize was given.
					lyricsWebView.getSettings().setJavaScriptEnabled(true);
					String fullHtmlPage = applyStyles(s.getHtmlLyrics());
					// The WebView's own background follows the theme: light grey for LIGHT, near
					// black for DARK. Any other value leaves it unchanged.
					if ("LIGHT".equals(LYRICSSTYLE)) {
						lyricsWebView.setBackgroundColor(Color.parseColor("#DDDDDD"));
					}else if ("DARK".equals(LYRICSSTYLE)) {
						lyricsWebView.setBackgroundColor(Color.parseColor("#111111"));
					}
					// The base URL makes relative links and resources inside the lyrics HTML
					// resolve against LYRICWIKIBASEURL.
					lyricsWebView.loadDataWithBaseURL(LYRICWIKIBASEURL, fullHtmlPage, "text/html" ,"UTF-8", null);
				}
			};
			
			activity.runOnUiThread(loadLyrics);
		}
	}


	/**
	 * Method used to load any type of interstitial in any kind of webview.
	 * @param myWebView
	 * @param template
	 * @param type
	 */
	private void loadInterstitialOnWebView(final WebView myWebView, final String template, final String type) {
		Runnable loadInterstitial = new Runnable() {
			@Override
			public void run() {
				// Example: LYRICSSTYLE DARK and type notfound give dark_notfound, so the link
				// points at css/style_dark_notfound.css. That relative href resolves inside the
				// app's assets because of the base URL passed below. LYRICSSTYLE is read when the
				// runnable runs, not when it is queued.
				String fullStyleName = LYRICSSTYLE.toLowerCase(Locale.ENGLISH).concat("_").concat(type);
				String fullCssLink = MessageFormat.format(STYLEHEADERINTERSTITIAL, fullStyleName);
				// The stylesheet link is put in front of the template text, not inside a head
				// element.
				myWebView.loadDataWithBaseURL(ASSETSFILEPATH ,fullCssLink.concat(template),"text/html","utf-8",null);
			}
		};
		
		activity.runOnUiThread(loadInterstitial);
	}
	
	/**
	 * Method that will be responsible of applying the correspondient style to the html lyrics.
	 * This will appy a new css style and delete the predefined styles
	 * @param htmlLyrics
	 */
	private String applyStyles(String htmlLyrics) {
		//Delete background and meta-content WikiaMobile from htmlLyrics
		String deletedStyles = htmlLyrics.replace("<link rel=stylesheet href='http://slot1.images2.wikia.nocookie.net/__am/62283/sass/" +
				"background-align%3Dcenter%26background-fixed%3Dfalse%26background-image%3D" +
				"http%253A%252F%252Fimages3.wikia.nocookie.net%252F__cb7%252Flyricwiki%252Fimag" +
				"es%252F5%252F50%252FWiki-background%26background-image-height%3D60%26background-im" +
				"age-width%3D1920%26background-tiled%3Dtrue%26color-body%3D%2523fff%26color-buttons%" +
				"3D%2523006cb0%26color-header%3D%25233a5766%26color-links%3D%2523006cb0%26color-p" +
				"age%3D%2523ffffff%26page-opacity%3D100%26widthType%3D3/extensions/wikia/WikiaMobil" +
				"e/css/WikiaMobile.scss'/>", "")
				.replace("<meta name=viewport content=\"initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\">", "");
		
		// Lyrics get a single stylesheet per theme, for example lyrics_light.css. It is linked by
		// an absolute asset URL because the page's base URL points at the lyrics site, not at the
		// assets.
		String fullCssLink = MessageFormat.format(STYLEHEADERLYRICS, LYRICSSTYLE.toLowerCase(Locale.ENGLISH));
		// This viewport tag allows user scaling and takes the place of the removed one, which
		// fixed the scale. It works together with the zoom settings from initialize.
		String metaContentWidth = "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=yes, width=device-width\">";
		// The result is ordered stylesheet link, viewport tag, then the cleaned lyrics. Each
		// replace above removes only exact matches, so markup that differs by any character stays
		// in place.
		return fullCssLink.concat(metaContentWidth).concat(deletedStyles);
	}


	/**
	 * Null while an interstitial is shown or before any song has loaded. LyricsFragment uses this
	 * to decide whether a favourite can be toggled and which save icon to show.
	 */
	public Song getCurrentSong() {
		return currentSong;
	}


	/**
	 * Package-private so LyricsFragment can clear the translation song when the translation view
	 * closes, without changing what the WebView shows.
	 */
	void setCurrentSong(Song song) {
		this.currentSong = song;
	}

}
