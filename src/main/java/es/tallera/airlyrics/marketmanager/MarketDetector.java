/*
 * Picks the store that the app's links and share text should use by comparing the installer
 * package name that the package manager reports against the Amazon Appstore's.
 */
package es.tallera.airlyrics.marketmanager;

import android.content.Context;

/**
 * Tells which store installed the app, from the installer that the package manager reports for
 * the app's package: 0 for Google Play (also when the installer is unknown), 1 for the Amazon
 * Appstore.
 */
public class MarketDetector {

    public static final int GOOGLE = 0;
    private static final int AMAZON = 1;
    private static final String AMAZONINSTALLER = "com.amazon.venezia";

    public static int detect(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Calling equals on the constant means a null installer does not throw and counts as
        // GOOGLE.
        return AMAZONINSTALLER.equals(installer) ? AMAZON : GOOGLE;
    }
}
