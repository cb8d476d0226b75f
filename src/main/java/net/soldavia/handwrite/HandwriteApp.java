package net.soldavia.handwrite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.drive.DriveAuthHelper;
import net.soldavia.handwrite.drive.DriveServiceHelper;

/**
 * The application: holds the app-wide purchase checker and, once the user has signed in to
 * Google Drive, the Drive service helper.
 */
public class HandwriteApp extends Application {
	private static final String TAG = "HandwriteApp";

	private PurchasedItemsChecker purchasedItemsChecker;
	private DriveServiceHelper driveServiceHelper;

	public synchronized PurchasedItemsChecker getPurchasedItemsChecker() {
		if (purchasedItemsChecker == null) {
			purchasedItemsChecker = new PurchasedItemsChecker(this);
		}
		return purchasedItemsChecker;
	}

	/**
	 * @return the Drive helper for the signed-in account, or null while nobody is signed in
	 */
	public synchronized DriveServiceHelper getDriveServiceHelper() {
		GoogleSignInAccount account = DriveAuthHelper.getLastSignedInAccount(this);
		if (account == null) {
			// signed off
			driveServiceHelper = null;
		} else if (driveServiceHelper == null) {
			driveServiceHelper = createDriveServiceHelper(account);
		}
		return driveServiceHelper;
	}

	/**
	 * Result of a Drive sign-in or consent request (request code 1): builds the Drive helper for
	 * the account, then retries the pending sync; without one to retry, opens the pending pad.
	 */
	public void onDriveSignInResult(int resultCode, Intent data, Runnable syncAction, Runnable openAction) {
		if (resultCode == Activity.RESULT_OK) {
			GoogleSignInAccount account = null;
			try {
				account = DriveAuthHelper.getSignedInAccountFromIntent(this, data);
			} catch (RuntimeException e) {
				// a consent result carries no account: the signed-in one is kept
				account = DriveAuthHelper.getLastSignedInAccount(this);
			}
			synchronized (this) {
				driveServiceHelper = createDriveServiceHelper(account);
			}
			if (driveServiceHelper != null && syncAction != null) {
				// a retried pad sync opens the pending pad itself, once the newer copy is in
				syncAction.run();
				return;
			}
		} else {
			Log.w(TAG, "Drive sign-in not completed: " + resultCode);
		}
		if (openAction != null) {
			openAction.run();
		}
	}

	private DriveServiceHelper createDriveServiceHelper(GoogleSignInAccount account) {
		if (account == null || account.getAccount() == null) {
			return null;
		}
		HttpRequestInitializer credential = DriveAuthHelper.getCredential(this, account.getAccount());
		Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
				.setRootUrl(DriveServiceHelper.getRootUrl(this))
				.setApplicationName(getString(R.string.app_name)).build();
		return new DriveServiceHelper(drive, this);
	}
}
