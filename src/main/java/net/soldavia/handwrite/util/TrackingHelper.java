/*
 * Lazily builds one Google Analytics tracker for the application and caches it in a field. The
 * tracker is created only when Google Play services reports success, with automatic activity
 * reports and verbose analytics logging switched on, and its settings come from the global_tracker
 * XML resource.
 */
package net.soldavia.handwrite.util;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import net.soldavia.handwrite.R;

public class TrackingHelper
{
    protected Context context=null;
    protected Tracker tracker=null;
    protected Application app=null;

    public TrackingHelper(Application app)
    {
        this.app = app;
    }

    /**
     * Synchronized so concurrent first calls create at most one tracker. Returns null while Play
     * services are unavailable; because the field then stays null, every later call repeats the
     * availability check until it succeeds.
     */
    public synchronized Tracker getTracker()
    {
        if (tracker == null)
        {
            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
            if (errorCode == ConnectionResult.SUCCESS)
            {
                GoogleAnalytics mInstance = GoogleAnalytics.getInstance(app);
                mInstance.enableAutoActivityReports(app);
                mInstance.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
                tracker = mInstance.newTracker(R.xml.global_tracker);
            }
        }
        return tracker;
    }
}
