/*
 * Bus message telling MainActivity whether to show or hide its progress spinner.
 */
package es.tallera.airlyrics.events;

public class EventLoadingAction {

	private final boolean activated;

	public EventLoadingAction(boolean activate) {
		this.activated = activate;
	}

	public boolean activateLoading() {
		return activated;
	}
}
