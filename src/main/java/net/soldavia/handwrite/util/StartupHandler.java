package net.soldavia.handwrite.util;

import android.content.Context;

/**
 * The type Startup handler.
 */
public class StartupHandler {

    /**
     * The Starts.
     */
    int starts = 0;
    /**
     * The Context.
     */
    protected Context context;

    /**
     * Instantiates a new Startup handler.
     *
     * @param context the context
     */
    public StartupHandler(final Context context) {
        super();
        this.context = context;
    }

    /**
     * End.
     */
    public void end() {
        // Increments the value read by start(). If start() was not called first, this writes 1
        // over the stored count. For example, with 7 stored, start then end stores 8.
        starts++;
        PrefHandler.setStarts(starts, context);
    }

    /**
     * Start.
     */
    public void start() {
        starts = PrefHandler.getStarts(context);

    }
}
