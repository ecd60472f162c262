package es.tallera.airlyrics.events;

/**
 * Carries no data; the event type alone asks for the current song's lyrics to be reloaded.
 */
public class EventReloadLyrics{
	//Describe the action to achieve when reload is requested
	public EventReloadLyrics() {
	}
	
	
}
