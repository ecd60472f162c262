/*
 * Keeps two action bar items in step with the lyrics screen. The translate item's title shows
 * whether the translation view is open. The save item's icon shows the saved state of the loaded
 * original and translation songs. Both updates are wrapped in runnables and passed to the
 * activity's UI thread, so callers on any thread can use them.
 */
package es.tallera.airlyrics.lyricsView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.tallera.airlyrics.MainActivity;
import es.tallera.airlyrics.R;
import es.tallera.airlyrics.persistence.Song;

/**
 * This class its the responsible of manage the actionbar elements
 *
 */
public class ActionBarController {
	
	/**
	 * The menu of application
	 */
	private final Menu menu;
	
	/**
	 * The main activity
	 */
	private final MainActivity activity;
	
	
	/**
	 * Constructor 
	 */
	public ActionBarController(Menu menu,  MainActivity activity) {
		// The menu must already hold the translate and save items, because both updates look them
		// up by id each time they run.
		this.menu = menu;
		this.activity = activity;
	}
	
	/**
	 * Method that will change the translate menu option title depend of translate view state.
	 * It's important to note that this is done in the main thread beacuse it can be called by
	 * children threads or a UI main thread.
	 */
	void changeTranslation(final boolean translationOpened) {
		Runnable changeTitleRunnable = new Runnable() {
			@Override
			public void run() {
				MenuItem translationItem = menu.findItem(R.id.menu_translate);
				if (translationOpened) {
					translationItem.setTitle(R.string.menu_close_translate);

				}else {
					translationItem.setTitle(R.string.menu_translate);
				}
			}
		};
		
		activity.runOnUiThread(changeTitleRunnable);
	}
	
	/**
	 * Method that will change the favourite menu option icon depend of translate view state.
	 * It's important to note that this is done in the main thread beacuse it can be called by
	 * children threads or a UI main thread.
	 * @param s - Main song
	 * @param translateSong - Translation song. Can be null.
	 */
	void setAsFavourite(final Song s, final Song translateSong) {
		Runnable changeIconRunnable = new Runnable() {
			@Override
			public void run() {
				MenuItem favouriteItem = menu.findItem(R.id.menu_save);
				// There are three icons in all. With no original song the icon is plain. Without a
				// translation it follows the original's flag. With a translation it is full only
				// if both are saved, half if only the original is, and plain otherwise, so a saved
				// translation alone still shows plain.
				if (s == null) {
					favouriteItem.setIcon(R.drawable.notimportant);
					
				}else if (translateSong == null) {
					if (s.isFavouriteSong()) {
						favouriteItem.setIcon(R.drawable.important);
					}else {
						favouriteItem.setIcon(R.drawable.notimportant);
					}
				}else {
					if (s.isFavouriteSong() && translateSong.isFavouriteSong()) {
						favouriteItem.setIcon(R.drawable.important);
					}else if (s.isFavouriteSong() && !translateSong.isFavouriteSong()) {
						favouriteItem.setIcon(R.drawable.halfimportant);						
					}else {
						favouriteItem.setIcon(R.drawable.notimportant);
					}
				}
			}
		};
		
		activity.runOnUiThread(changeIconRunnable);
	}
}
