package net.soldavia.handwrite;

import android.app.Application;

/**
 * The application named in the manifest.
 */
public class HandwriteApp extends Application {
}
