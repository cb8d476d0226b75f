package net.soldavia.handwrite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.billing.PurchasedItemsChecker;

/**
 * The type Use cloud helper.
 */
public class UseCloudHelper {
	/**
	 * The constant REQUEST_CODE_RESOLUTION.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 3;

	/**
	 * Instantiates a new Use cloud helper.
	 */
	private UseCloudHelper() {

    }

	/**
	 * Use cloud boolean.
	 *
	 * @param context       the context
	 * @param billingHelper the billing helper
	 * @return the boolean
	 */
	public static boolean useCloud(Context context, PurchasedItemsChecker billingHelper) {
		// Sync needs the setting on (default off), premium, and Wi-Fi unless Wi-Fi-only is turned
		// off (default on). This reads the default shared preferences, not PrefHandler's file.
		// Premium is checked even when sync is off.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean ret = prefs.getBoolean(context.getString(R.string.pref_key_drive_sync), false);
		boolean onlyWlan = prefs.getBoolean(context.getString(R.string.pref_key_sync_wlan), true);

		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		boolean onWlan = wifi.isConnected();
		boolean hasPremium = billingHelper.hasPremium();
		ret = ret && hasPremium;
		ret = ret && (onWlan || !onlyWlan);
		return ret;
	}
}
