package net.soldavia.handwrite.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.IOException;
import java.util.Collections;

/**
 * Google sign-in for Drive sync, asking for the Drive scope the sync uses. The sign-in result comes
 * back to the activity under request code 1 (HandwriteApp.onDriveSignInResult builds the Drive helper).
 * When the Drive root URL setting names another server than Drive's own (a local stand-in), the
 * sign-in is the device's account chooser and the token comes from the device's AccountManager.
 */
public class DriveAuthHelper {
    public static final int REQUEST_CODE_SIGN_IN = 1;
    private static final Scope DRIVE_SCOPE = new Scope(DriveScopes.DRIVE_FILE);
    private static final String PREFS_ACCOUNT = "drive_account";
    private static final String PREF_ACCOUNT_NAME = "account_name";

    private static GoogleSignInOptions signInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(DRIVE_SCOPE)
                .build();
    }

    private static boolean usesGoogle(Context context) {
        return Drive.DEFAULT_ROOT_URL.equals(DriveServiceHelper.getRootUrl(context));
    }

    private static SharedPreferences accountPrefs(Context context) {
        return context.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE);
    }

    /**
     * Starts the sign-in screen; callers may be on a background thread.
     */
    public static void requestSignIn(Activity activity) {
        Intent intent = usesGoogle(activity) ? GoogleSignIn.getClient(activity, signInOptions()).getSignInIntent()
                : AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN));
    }

    /**
     * True when the signed-in account has granted the Drive scope.
     */
    public static boolean hasRequiredScope(Context context) {
        if (!usesGoogle(context)) {
            return getLastSignedInAccount(context) != null;
        }
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), DRIVE_SCOPE);
    }

    public static void requestSignOff(Activity activity) {
        if (!usesGoogle(activity)) {
            accountPrefs(activity).edit().clear().apply();
            return;
        }
        GoogleSignIn.getClient(activity, signInOptions()).signOut();
    }

    /**
     * @return the signed-in account, or null while nobody is signed in
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        if (usesGoogle(context)) {
            return GoogleSignIn.getLastSignedInAccount(context);
        }
        String name = accountPrefs(context).getString(PREF_ACCOUNT_NAME, null);
        return name == null ? null : GoogleSignInAccount.fromAccount(new Account(name, "com.google"));
    }

    /**
     * The account a sign-in result (request code 1) carries. A Google result without one throws; a
     * result of the account chooser without one keeps the signed-in account.
     */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Context context, Intent data) {
        if (usesGoogle(context)) {
            return GoogleSignIn.getSignedInAccountFromIntent(data).getResult();
        }
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name != null) {
            accountPrefs(context).edit().putString(PREF_ACCOUNT_NAME, name).apply();
        }
        return getLastSignedInAccount(context);
    }

    /**
     * The credential that authorizes the Drive requests of the account: Google's OAuth token, or for
     * another server the token the device's AccountManager holds for the account.
     */
    public static HttpRequestInitializer getCredential(Context context, Account account) {
        if (!usesGoogle(context)) {
            return request -> {
                try {
                    request.getHeaders().setAuthorization("Bearer " + AccountManager.get(context)
                            .blockingGetAuthToken(account, "oauth2:" + DriveScopes.DRIVE_FILE, true));
                } catch (Exception e) {
                    throw new IOException("no token for " + account.name, e);
                }
            };
        }
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
                Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account);
        return credential;
    }
}
