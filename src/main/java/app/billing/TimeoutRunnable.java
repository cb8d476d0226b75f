/*
 * Checks a Future when run. If the Future is neither done nor cancelled, this cancels it, passes a
 * tag and message to zzc.zzn, then runs the optional onTimeout callback.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzc;

import java.util.concurrent.Future;

public final class TimeoutRunnable implements Runnable {
    public final Future future;
    public final Runnable onTimeout;

    public TimeoutRunnable(Future future, Runnable onTimeout) {
        this.future = future;
        this.onTimeout = onTimeout;
    }

    @Override
    public final void run() {
        boolean done;
        Future future = this.future;
        done = future.isDone();
        boolean cancelled;
        if (!done) {
            cancelled = future.isCancelled();
            if (!cancelled) {
                Runnable runnable = this.onTimeout;
                // cancel(true) allows a running task to be interrupted; its return value is
                // ignored, so the steps below run either way.
                future.cancel(true);
                zzc.zzn("BillingClient", "Async task is taking too long, cancel it!");
                // onTimeout may be null; then only the cancel and the zzn call happen.
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

}
