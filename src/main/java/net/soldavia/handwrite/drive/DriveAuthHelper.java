package net.soldavia.handwrite.drive;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

/**
 * Google sign-in for Drive sync, asking for the Drive scope the sync uses. The sign-in result comes
 * back to the activity under request code 1 (HandwriteApp.onDriveSignInResult builds the Drive helper).
 */
public class DriveAuthHelper {
    public static final int REQUEST_CODE_SIGN_IN = 1;
    private static final Scope DRIVE_SCOPE = new Scope(DriveScopes.DRIVE_FILE);

    private static GoogleSignInOptions signInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(DRIVE_SCOPE)
                .build();
    }

    /**
     * Starts the sign-in screen; callers may be on a background thread.
     */
    public static void requestSignIn(Activity activity) {
        activity.runOnUiThread(() -> activity.startActivityForResult(
                GoogleSignIn.getClient(activity, signInOptions()).getSignInIntent(), REQUEST_CODE_SIGN_IN));
    }

    /**
     * True when the signed-in account has granted the Drive scope.
     */
    public static boolean hasRequiredScope(Context context) {
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), DRIVE_SCOPE);
    }

    public static void requestSignOff(Activity activity) {
        GoogleSignIn.getClient(activity, signInOptions()).signOut();
    }
}
