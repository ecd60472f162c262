/*
 * Turns horizontal flings on the lyrics view into calls to LyricsFragment.showHideTranslationView,
 * and leaves every other gesture to the views.
 */
package es.tallera.airlyrics.lyricsView;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Opens the translation view (on the right) with a horizontal fling to the left, and closes it
 * with a fling to the right. Any other touch returns false, so the WebViews still scroll and zoom.
 */
public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int MINDISTANCE = 120;
	private static final int MINVELOCITY = 200;

	private final LyricsFragment fragment;

	public SwipeDetector(LyricsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float distanceX = e2.getX() - e1.getX();
		float distanceY = e2.getY() - e1.getY();
		// A fling counts only if it moves at least 120 px sideways, more sideways than vertically,
		// at 200 px/s or more. From x 500 to 100 at y 100 passes, while from x 300 to 320 with a
		// drop to y 500 fails.
		if (Math.abs(distanceX) < MINDISTANCE || Math.abs(distanceX) < Math.abs(distanceY)
				|| Math.abs(velocityX) < MINVELOCITY) {
			return false;
		}
		// Leftward movement gives a negative distanceX and so passes true.
		fragment.showHideTranslationView(distanceX < 0);
		return true;
	}
}
