/*
 * A fragment with two WebViews, one for the original lyrics and one for a translation, each driven
 * by its own InterfaceControl, plus an ActionBarController that keeps the save icon and translate
 * title current. Search results arrive through loadSongInLyricsView, which routes them by locale
 * to one or both views. The menu toggles favourites through PersistenceManager, raises a reload
 * for the host, or opens and closes the translation view. The host must set both listeners before
 * the refresh or translate items are used, because those paths call them directly.
 */
package es.tallera.airlyrics.lyricsView;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import es.tallera.airlyrics.MainActivity;
import es.tallera.airlyrics.R;
import es.tallera.airlyrics.events.EventReloadLyrics;
import es.tallera.airlyrics.events.EventTranslationViewChanged;
import es.tallera.airlyrics.events.SearchDetails;
import es.tallera.airlyrics.persistence.PersistenceManager;
import es.tallera.airlyrics.persistence.Song;
import es.tallera.airlyrics.utils.Constants;

/**
 * This class is a SherlockFragment extension that will appear when the lyrics of any
 * artist is loaded in the application.
 * 
 *
 */
public class LyricsFragment extends SherlockFragment {

	/**
	 * EXTRA MESSAGE - Key of Bundle of the application to manage messages in a correct way
	 */
	public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	
	/**
	 * TranslationView state of the application that indicate if the translation is opened or not.
	 */
	public boolean isTranslationOpened = false;
	
	/**
	 * A listener called when the user wants to reload the currently lyrics.
	 */
	private ReloadLyricsListener reloadLyricsListener;
	
	/**
	 * A listener called when any translation view changes [open,close].
	 */
	private TranslationViewChangedListener translationViewChangedListener;
	
	/**
	 * GestureDetector for swipe the translationView 
	 */
	private GestureDetector gestureDetector;
	
	/**
	 * TouchListener for swipe the translationView
	 */
	View.OnTouchListener gestureListener;
	
	/**
	 * Controller responsible of giving functionallity (load songs, return songs,change style) to the embedded webview of the original lyrics.
	 */
	private InterfaceControl interfaceControlLyricsView;
	
	/**
 	 * Controller responsible of giving functionallity (load songs, return songs,change style) to the embedded webview of the translation lyrics.
 	 */
 	private InterfaceControl interfaceControlLyricsTranslationView;
 	
	/**
	 * Controller of the action bar menu items (favourite icon and translate title) of this fragment.
	 */
	private ActionBarController actionbarController;
	
	
	/**
	 * Creates a new LyricsFragment with the given message stored in its arguments.
	 * @param message
	 */
	public static LyricsFragment newInstance(String message) {
		// The message is stored in the arguments bundle so it is kept if the system recreates the
		// fragment. Nothing in this class reads it back.
		LyricsFragment fragment = new LyricsFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		fragment.setArguments(bdl);
		return fragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called, which is where the ActionBarController is
		// created.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lyricsfragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Lyrics
		WebView lyricsWebView = (WebView) getView().findViewById(R.id.webview);
		// getView() is non-null by now because onCreateView has run. onResume and every load
		// method rely on both controllers created here.
		interfaceControlLyricsView = new InterfaceControl(this, lyricsWebView);
		gestureDetector = new GestureDetector(new SwipeDetector(this));
		// One touch listener is shared by both WebViews, so swipes are detected the same way on
		// either view.
		gestureListener = new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        return gestureDetector.onTouchEvent(event);
		    }
		};
		    
		lyricsWebView.setOnTouchListener(gestureListener);
		
		//Translation
		WebView lyricsWebViewTrans = (WebView) getView().findViewById(R.id.webviewtrans);
		interfaceControlLyricsTranslationView = new InterfaceControl(this, lyricsWebViewTrans);
		lyricsWebViewTrans.setOnTouchListener(gestureListener);

	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.lyricsmenu, menu);		
		// The controller is rebuilt whenever the menu is built, then synced with whatever songs
		// are already loaded, since results may have arrived before the menu existed.
		actionbarController = new ActionBarController(menu, (MainActivity) getSherlockActivity());
		if (actionbarController != null && interfaceControlLyricsView!=null && interfaceControlLyricsTranslationView!=null) {
			actionbarController.setAsFavourite(interfaceControlLyricsView.getCurrentSong(), interfaceControlLyricsTranslationView.getCurrentSong());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The original view gets JavaScript on and the translation view gets it off. initialize
		// ignores later calls, so only the first onResume sets this.
		interfaceControlLyricsView.initialize(true);
		interfaceControlLyricsTranslationView.initialize(false);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Song transSong;
		switch (item.getItemId()) {
			// Toggling a favourite needs a loaded original song. While an interstitial is shown,
			// the save item does nothing.
			case R.id.menu_save:
				PersistenceManager manager = new PersistenceManager(getSherlockActivity());
				Song s = interfaceControlLyricsView.getCurrentSong();
				transSong = interfaceControlLyricsTranslationView.getCurrentSong();
				if (s!=null) {
					if (transSong!=null) {//When app is in translate mode
						manageFavoriteSongWithTranslation(s, transSong, manager, item);
					}else {//when the app is in a normal mode
						manageFavoriteSong(s,manager,item);
					}
				}
				break;
			case R.id.menu_refresh:
				// The host performs the actual reload; this fragment only raises the event.
				reloadLyricsListener.onReloadLyrics(new EventReloadLyrics());
				break;
			case R.id.menu_translate:
				showHideTranslationView();
				break;
			default:
				break;

		}
		// Every item is reported as handled, including ids not listed above.
		return true;
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	

	public ActionBarController getActionBarController() {
		return actionbarController;
	}
	
	/**
	 * Method used to load the song lyrics clasific for locations.
	 * 
	 * details.getState() =>
	 * 			SUCCESS. details.getSong()
	 * 			NOTFOUND. details.getNotFoundArtist() details.getNotFoundTrack()
	 * 			NOTCONNECTION
	 * 			WELCOME
	 * 
	 * @param details
	 */
	public void loadSongInLyricsView(SearchDetails details) {
		
		// An empty locale marks a result for the original lyrics; any other locale marks a
		// translation result.
		if (details.getLocale().equals("")) {//We must load all the locations if is the principal lyric
			switch (details.getState()) {
				// For every failure state, both the original view and the translation view show
				// interstitials, and the save icon goes plain because no song is loaded.
				case NOTCONNECTION:
					interfaceControlLyricsView.loadNotAvailableConnectionMessage();
					interfaceControlLyricsTranslationView.loadNotAvailableTranslationMessage(Constants.LYRICSSTATE.NOTCONNECTION);
					if (actionbarController!=null) {
						actionbarController.setAsFavourite(null, null);
					}
					break;
					
				case NOTFOUND:
					interfaceControlLyricsView.loadNotFoundLyricMessage(details.getNotFoundArtist(), details.getNotFoundTrack());
					interfaceControlLyricsTranslationView.loadNotAvailableTranslationMessage(Constants.LYRICSSTATE.NOTFOUND);
					if (actionbarController!= null) {
						actionbarController.setAsFavourite(null, null);
					}
					break;
					
				case WELCOME:
					interfaceControlLyricsView.loadWelcomeMessage();
					interfaceControlLyricsTranslationView.loadNotAvailableTranslationMessage(Constants.LYRICSSTATE.WELCOME);
					if (actionbarController!= null) {
						actionbarController.setAsFavourite(null, null);
					}
					break;
					
				case SUCCESS:
					// The icon combines the new original with the translation already shown, which
					// may be null.
					interfaceControlLyricsView.loadSongLyrics(details.getSong());
					if (actionbarController!= null) {
						actionbarController.setAsFavourite(details.getSong(), interfaceControlLyricsTranslationView.getCurrentSong());
					}
					break;
					
				default:
					break;
			}
		}else {//We must load only the translation lyric
			// Translation results change only the translation view. Failures leave the save icon
			// as it was.
			switch (details.getState()) {
			
				case NOTCONNECTION:
					interfaceControlLyricsTranslationView.loadNotAvailableTranslationMessage(Constants.LYRICSSTATE.NOTCONNECTION);
					break;
					
				case NOTFOUND:
					interfaceControlLyricsTranslationView.loadNotAvailableTranslationMessage(Constants.LYRICSSTATE.NOTFOUND);
					break;
					
				case WELCOME:
					interfaceControlLyricsTranslationView.loadNotAvailableTranslationMessage(Constants.LYRICSSTATE.WELCOME);
					break;
					
				case SUCCESS:
					interfaceControlLyricsTranslationView.loadSongLyrics(details.getSong());
					// The icon combines the original on screen with the new translation. For
					// example, a saved original with an unsaved translation shows the half icon.
					actionbarController.setAsFavourite(interfaceControlLyricsView.getCurrentSong(), details.getSong());
					break;
					
				default:
					break;
			}
		}
	}



	/**
	 * This method must be executed when user wants to add to saved or remove from saved any song
	 * that only translates to the original song. 
	 * @param s
	 * @param transSong
	 * @param manager
	 * @param item
	 */
	private void manageFavoriteSongWithTranslation(Song s, Song transSong,
			PersistenceManager manager, MenuItem item) {

		//When a song is translated and saved, the translation always will be saved too and the original lyrics sometimes.

		//If the song with translate is already saved we want to remove from saved
		if (s.isFavouriteSong() && transSong.isFavouriteSong()) {
			// Each update deletes the row and saves it again with the new flag. The flag must
			// change between the two calls, or the old value would be written back.
			manager.deleteSong(s);
			//This is for update the value in the DB.
			s.setFavouriteSong(false);
			manager.saveSong(s);
			manager.deleteSong(transSong);
			transSong.setFavouriteSong(false);
			manager.saveSong(transSong);
			// The icon is set directly on the tapped item and matches what setAsFavourite would
			// choose for the new state of both songs.
			item.setIcon(R.drawable.notimportant);//Not available in saved songs
			String messageNotAvailable = getString(R.string.lyrics_not_saved, s.getArtist(),s.getTrack());
			Toast.makeText(getSherlockActivity(), messageNotAvailable, Toast.LENGTH_LONG).show();
			
		//If the original song is already saved it we don't want to remove from saved, the translation needs to be saved.
		}else if (s.isFavouriteSong() && !transSong.isFavouriteSong()) {			
			// Only the translation row is rewritten. The original stays saved, so the pair ends
			// fully saved.
			manager.deleteSong(transSong);
			transSong.setFavouriteSong(true);
			manager.saveSong(transSong);
			item.setIcon(R.drawable.important);//Available in saved songs
			// The toast names the original song's artist and track even though only the
			// translation changed.
			String messageAvailable = getString(R.string.lyrics_saved, s.getArtist(),s.getTrack());
			Toast.makeText(getSherlockActivity(), messageAvailable, Toast.LENGTH_LONG).show();
			
		// We want to save the song and his translation if the original song has not been saved.
		}else {
			// This branch also covers an unsaved original with a saved translation; both end up
			// saved.
			manager.deleteSong(s);
			//This is for update the value in the DB.
			s.setFavouriteSong(true);
			manager.saveSong(s);
			manager.deleteSong(transSong);
			transSong.setFavouriteSong(true);
			manager.saveSong(transSong);
			item.setIcon(R.drawable.important);//Available in saved songs
			String messageAvailable = getString(R.string.lyrics_saved, s.getArtist(),s.getTrack());
			Toast.makeText(getSherlockActivity(), messageAvailable, Toast.LENGTH_LONG).show();
		}
	}	


	/**
	 * This method must be executed when user wants to add to saved or remove from saved any song.
	 *	This will be only for the no translated options.
	 * @param s
	 * @param manager
	 * @param item
	 */
	private void manageFavoriteSong(Song s,PersistenceManager manager, MenuItem item) {
		//If the song is already saved we want to remove from saved
		if (s.isFavouriteSong()) {
			// The same delete-then-save rewrite as in the translated case, applied to the original
			// song alone.
			manager.deleteSong(s);
			//This is for update the value in the DB.
			s.setFavouriteSong(false);
			manager.saveSong(s);
			item.setIcon(R.drawable.notimportant);//Not available in saved songs
			String messageNotAvailable = getString(R.string.lyrics_not_saved, s.getArtist(),s.getTrack());
			Toast.makeText(getSherlockActivity(), messageNotAvailable, Toast.LENGTH_LONG).show();
		//If the song is yet not saved we want to save
		}else {
			manager.deleteSong(s);
			//This is for update the value in the DB.
			s.setFavouriteSong(true);
			manager.saveSong(s);
			item.setIcon(R.drawable.important);//Available in saved songs
			String messageAvailable = getString(R.string.lyrics_saved, s.getArtist(),s.getTrack());
			Toast.makeText(getSherlockActivity(), messageAvailable, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Method used to hide/show translation view.
	 */
	private void showHideTranslationView() {
		// Any visibility other than GONE, including INVISIBLE, counts as open and is closed here.
		View layoutTranslate = getView().findViewById(R.id.webviewtrans);
		if (layoutTranslate.getVisibility()==View.GONE) {//When we want to open translation
			openTranslation(layoutTranslate);
		}else {//When we want to close translation
			closeTranslation(layoutTranslate);
		}
		// Runs after the open or close, so the title reflects the new isTranslationOpened.
		actionbarController.changeTranslation(isTranslationOpened);
	}
	
	
	/**
	 * Method used to hide/show translation view passing the option you want the traslationview to be set
	 */
	public void showHideTranslationView(boolean open) {
		View layoutTranslate = getView().findViewById(R.id.webviewtrans);
		// This acts only when the view is not already in the requested state, so a repeated call
		// fires no listener and no reload. The title is refreshed either way.
		if (open) {
			if (layoutTranslate.getVisibility()==View.GONE) {//When we want to open translation
				openTranslation(layoutTranslate);
			}
		}else {
			if (layoutTranslate.getVisibility()==View.VISIBLE) {//When we want to close translation
				closeTranslation(layoutTranslate);
			}
		}
		actionbarController.changeTranslation(isTranslationOpened);
	}
	
	
	/**
	 * Method used to open the layout view and reload the lyricview
	 * @param layoutTranslate
	 */
	private void openTranslation(View layoutTranslate) {
		layoutTranslate.setVisibility(View.VISIBLE);
		// Set before the listener fires, so the event and the public field agree.
		isTranslationOpened = true;
		//we warn the translation view listener
		translationViewChangedListener.onTranslationViewChanged(new EventTranslationViewChanged(isTranslationOpened));
		//We reload the lyrics to show the translation view
		reloadLyricsListener.onReloadLyrics(new EventReloadLyrics());
	}

	/**
	 * Method used to close the layout view
	 * @param layoutTranslate
	 */
	private void closeTranslation(View layoutTranslate) {
		layoutTranslate.setVisibility(View.GONE);
		isTranslationOpened = false;
		//we warn the translation view listener
		translationViewChangedListener.onTranslationViewChanged(new EventTranslationViewChanged(isTranslationOpened));
		//We reset the translated song when we close this window
		interfaceControlLyricsTranslationView.setCurrentSong(null);		
		// With the translation song cleared, the icon falls back to the original alone. The same
		// translation is also loaded again, rather than skipped as a repeat, when the view
		// reopens.
		actionbarController.setAsFavourite(interfaceControlLyricsView.getCurrentSong(), interfaceControlLyricsTranslationView.getCurrentSong());
	}


	
	//////////////////////////Listeners//////////////////////////////////////////////////
	// 		ReloadLyricsListener and TranslationViewChangedListener		            //
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Listener to indicate that the user wants to reload the currently
	 * visible songLyrics
	 */
	public interface ReloadLyricsListener {
		/**
		 * The user wants to reload the currently visible songsLyrics
		 */
		public void onReloadLyrics(EventReloadLyrics evento);
	}
	
	public void setReloadLyricsListener(final ReloadLyricsListener listener) {
		// Replaces any earlier listener; only one is kept.
		reloadLyricsListener = listener;
	}
	
	
	/**
	 * Implemented by the host to learn when the translation view opens or closes. The event
	 * carries the new open state.
	 */
	public interface TranslationViewChangedListener {
		/**
		 * The translation view has been opened or closed
		 */
		public void onTranslationViewChanged(EventTranslationViewChanged evento);
	}
	
	public void setTranslationViewChangedListener(final TranslationViewChangedListener listener) {
		// Replaces any earlier listener. Both opening and closing the translation view call it.
		translationViewChangedListener = listener;
	}

}
