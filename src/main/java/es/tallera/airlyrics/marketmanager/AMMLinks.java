/*
 * Opens a store page, either for all of a developer's apps or for one app, choosing the URL scheme
 * from an integer market selector. Each path builds a URL string and starts an ACTION_VIEW intent
 * with NO_HISTORY. It falls back to a non-cancelable dialog naming the developer when no URL could
 * be built or no activity can handle the intent. The dialog text comes from two string resources
 * wrapped around the developer name.
 */
package es.tallera.airlyrics.marketmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import es.tallera.airlyrics.R;

public class AMMLinks {

    // Market selector values
    public static final int GOOGLE = 1;
    public static final int AMAZON = 2;
    /**
     * These selectors are private, so outside callers can pass them only as literal numbers.
     */
    private static final int BB = 3;
    private static final int SLIDEME = 4;
    private static final int SAMSUNG = 5;
	
    public static void marketShowAll(Context context, int marketSelector, String googleDeveloperID,
        String amazonDeveloperID, String bbDeveloperID, String developerName) {
        // marketShowAll builds no URL for BB and goes straight to the dialog.
        if (marketSelector == BB) {
            showMarketMessage(context, developerName);
        } else {
            String marketUrl = "";
            if (marketSelector == AMAZON) {
                marketUrl = "amzn://apps/android?";
                // Without a developer id, the query is this app's package plus showAll, e.g.
                // "p=es.tallera.airlyrics&showAll=1"; with an id it is "s=" plus that id.
                if (amazonDeveloperID == null) {
                    marketUrl += "p=" + context.getPackageName() + "&showAll=1";
                } else {
                    marketUrl += "s=" + amazonDeveloperID;
                }
            } else if (marketSelector == GOOGLE) {
                if (googleDeveloperID == null) {
                    String packageName = context.getPackageName();
                    // Assumes the package name contains a dot. Without an ID the package minus its
                    // last segment is searched, e.g. "es.tallera.airlyrics" gives "es.tallera".
                    String developerPackage = packageName.substring(0,
                        packageName.lastIndexOf('.'));
                    marketUrl = "market://search?q=" + developerPackage;
                } else {
                    marketUrl = "market://search?q=" + googleDeveloperID;
                }
            }
            else if (marketSelector == SLIDEME) {
            	marketUrl = "market://search?q=" + developerName;
        	}
            else if (marketSelector == SAMSUNG) {
            	marketUrl = "http://www.samsungapps.com/topApps/topAppsList.as?mkt_keyword=\"" + developerName + "\"";
            }
            // A selector matched by none of the branches above, e.g. 0 or 6, leaves the URL empty,
            // so the dialog is shown.
            if (marketUrl.equals("")) {
                showMarketMessage(context, developerName);
            } else {
                Uri uri = Uri.parse(marketUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    // ActivityNotFoundException is thrown when no installed app handles the URL's
                    // scheme, and the same dialog is used then.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showMarketMessage(context, developerName);
                }
            }
        }
    }

    public static void marketShowApp(Context context, int marketSelector, String appPackage,
        String nookEAN, String bbID, String bbVendorID, String developerName) {
        String marketUrl = "";
        // Each branch needs its identifier to be present; for example, GOOGLE with a null package
        // leaves the URL empty and ends in the dialog.
        if ((appPackage != null) & (marketSelector == AMAZON)) {
            marketUrl = "amzn://apps/android?";
            marketUrl += "p=" + appPackage;
        } else if ((appPackage != null) & (marketSelector == GOOGLE)) {
            marketUrl = "market://details?id=" + appPackage;
        } else if ((nookEAN != null) & (marketSelector == BB)) {
            // For BB, the string holds the bare EAN rather than a URL; below, it is sent as an
            // intent extra instead of being parsed.
            marketUrl = nookEAN;
        }
        else if (marketSelector == SLIDEME) {
            if(appPackage != null) {
            marketUrl = "market://details?id=" + appPackage;
        	}
        	}
        else if ((appPackage != null) & (marketSelector == SAMSUNG)) {
            marketUrl = "samsungapps://ProductDetail/" + appPackage;
        }
        if (marketUrl.equals("")) {
            showMarketMessage(context, developerName);
        } else {
            Intent intent;
            // BB uses a custom action with the EAN in the "product_details_ean" extra and no data
            // URI; every other selector opens the URL with ACTION_VIEW.
            if (marketSelector == BB) {
                intent = new Intent();
                intent.setAction("com.bn.sdk.shop.details");
                intent.putExtra("product_details_ean", marketUrl);
            } else {
                Uri uri = Uri.parse(marketUrl);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showMarketMessage(context, developerName);
            }
        }
    }

    public static String generateMarketMessage(Context context, String developerName) {
        return context.getString(R.string.market_not_found_message_prefix) + developerName
            + context.getString(R.string.market_not_found_message_postfix);
    }

    protected static Dialog showMarketMessage(Context context, String developerName) {
        String message = generateMarketMessage(context, developerName);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        // Not cancelable, so only the OK button closes the dialog.
        alt_bld.setCancelable(false);
        alt_bld.setMessage(message);
        alt_bld.setPositiveButton(context.getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        AlertDialog alert = alt_bld.create();
        alert.show();
        // Returns the dialog that is already showing, so a caller can keep it and dismiss it.
        return alert;
    }
}
