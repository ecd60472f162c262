/*
 * Replaces Robolectric's context shadow with one whose service-intent validation does nothing, so
 * an intent with only an action can start a service.
 */
package es.tallera.airlyrics;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's side of MainActivity's startService(new Intent(".LyricsFinderService")): an app
 * targeting SDK 17 may start a service by its action alone, which Robolectric refuses.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent intent) {
	}
}
