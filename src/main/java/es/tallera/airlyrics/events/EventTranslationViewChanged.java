package es.tallera.airlyrics.events;

/**
 * Tells whether the translation view is now open, which decides if reloads also fetch the
 * translation.
 */
public class EventTranslationViewChanged{
	private final boolean isOpened;
	//Describe whether the translation view was opened or closed
	public EventTranslationViewChanged(boolean isOpened) {
		this.isOpened = isOpened;
	}
	
	public boolean isOpened() {
		return isOpened;
	}
}
