// Stand-in for the old AdMob SDK's Ad, which no registry serves here: just the type the app names.
package com.google.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which declares loadAd.
 */
public interface Ad {
}
