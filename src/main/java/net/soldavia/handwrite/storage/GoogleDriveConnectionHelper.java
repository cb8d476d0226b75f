/*
 * Keeps one client object per Activity: onResume builds it once, registering this helper as both
 * listener kinds, and onPause calls d() on it. The connection callbacks only log, except on
 * failure, where the helper either shows an error dialog or starts result.a with the activity.
 * connect and the register methods use the client field, so they need onResume to have run first.
 */
package net.soldavia.handwrite.storage;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.a;
import com.google.android.gms.common.api.c;
import com.google.android.gms.drive.a_2;

public class GoogleDriveConnectionHelper implements c.b, c.c_2 {
    private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;

    private static final int REQUEST_CODE_CREATOR = 2;

    /**
     * Request code for resolving connection failures.
     */
    private static final int REQUEST_CODE_RESOLUTION = 3;
    /**
     * Host activity, used to build the client and to host failure dialogs and resolution.
     */
    private Activity activity;


    public static final String TAG = "GoogleDriveCloudAccess";

    /**
     * Google API client.
     */
    private c googleApiClient;

    /**
     * Throws NullPointerException if called before onResume has created the client.
     */
    public void registerConnectionCallbacks(c.b listener)
    {
        this.googleApiClient.a(listener);
    }

    public void registerConnectionFailedListener(c.c_2 listener)
    {
        this.googleApiClient.a(listener);
    }

    public void connect()
    {
        this.googleApiClient.c();
    }

    public GoogleDriveConnectionHelper(Activity activity)
    {
        this.activity = activity;

    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "API client connected.");

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(a result) {
        Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
        // When result.a() is false, no resolution is tried: a dialog built from result.c() is
        // shown and the method returns.
        if (!result.a()) {
            // show the localized error dialog.
            com.google.android.gms.common.c.a().a(activity, result.c(), 0).show();
            return;
        }
        try {
            // The literal 3 equals REQUEST_CODE_RESOLUTION; a SendIntentException is only logged.
            result.a(activity, 3);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity", e);
        }
    }

    public void onResume() {
        // Builds only while the field is null, so later resumes reuse the same client.
        if (this.googleApiClient == null && new c.a(this.activity) != null) {
            // Create the API client and bind it to an instance variable.
            // We use this instance as the callback for connection and connection
            // failures.
            this.googleApiClient = new c.a(this.activity)
                    .a(a_2.f)
                    .a(a_2.b)
                    .a((c.b) this)
                    .a((c.c_2) this)
                    .b();
        }
    }


    public void onPause() {

        // The null check lets onPause run before any onResume without failing.
        if(this.googleApiClient != null)
        {
            this.googleApiClient.d();
        }
    }
}
