/*
 * Bound service through which an external stylus plugin reports events over the IStylusEvent
 * binder; of its callbacks, only registerPlugin, connectedDevice and brushSizeChange act, and the
 * rest are empty. registerPlugin stores the calling package as the stylus plugin in preferences.
 * connectedDevice and brushSizeChange then accept calls only from that package or from this
 * process. Brush widths are kept in a static value, and a static receiver, set and cleared from
 * outside, is told to activate the external stylus. The firstConnection flag makes the first event
 * after a bind show a message, while later width changes re-activate silently on every tenth call.
 */
package net.soldavia.handwrite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import net.soldavia.handwrite.util.PrefHandler;

public class StylusService extends Service {
    public static final String TAG = "StylusService";
    /**
     * Last brush width reported through brushSizeChange, read by getValue; 0.2f until a plugin
     * reports one.
     */
    private static float value = 0.2f;

    /**
     * Service instance kept as the Context for PrefHandler calls made from the binder stub.
     */
    private final Context context = this;
    /**
     * Set on bind and cleared on unbind; also cleared once connectedDevice or brushSizeChange has
     * actually reached a receiver, so the first delivered event after a bind shows a message.
     */
    private boolean firstConnection = false;
    /**
     * Name from the last delivered connectedDevice; until then brushSizeChange passes the empty
     * initial name to the receiver.
     */
    private String devicename = "";
    /**
     * Counts every authorized brushSizeChange over the service's lifetime and is never reset; it
     * drives the every-tenth-call re-activation.
     */
    private int counter = 0;

    /**
     * Static so the receiver can be set without a reference to the service; binder methods copy it
     * to a local before the null check, so a concurrent clear can't null it between check and
     * call.
     */
    private static volatile StylusEventReceiver receiver = null;
    private static boolean bound = false;

    public interface StylusEventReceiver {
        void activateExternalStylus(String stylusName, boolean showMessage);
    }

    /**
     * Compares by identity, so an owner clearing after a newer receiver was set leaves the newer
     * one in place.
     */
    public static void clearReceiver(StylusEventReceiver cleared) {
        if (receiver == cleared) {
            receiver = null;
        }
    }

    public static float getValue() {
        return value;
    }

    private static void setValue(float newValue) {
        value = newValue;
    }

    public static void setReceiver(StylusEventReceiver newReceiver) {
        receiver = newReceiver;
    }

    public static boolean isBound() {
        return bound;
    }

    @Override
    public IBinder onBind(Intent arg0) {

        Log.i(TAG, "onBind");
        bound = true;
        firstConnection = true;
        return stylusBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        firstConnection = false;
        return super.onUnbind(intent);
    }

    /**
     * The configured-plugin check comes first, so with no plugin registered even calls from this
     * process are rejected.
     */
    private boolean isCallerAuthorized() {
        String configuredPlugin = PrefHandler.getStylusPlugin(context);
        if (configuredPlugin == null || configuredPlugin.isEmpty()) {
            Log.w(TAG, "Rejecting binder call: no stylus plugin configured");
            return false;
        }
        // Calls from this app's own uid pass without matching a package, once a plugin is
        // configured.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return true;
        }
        // A uid can map to several packages; the caller passes if any of them equals the
        // configured plugin.
        String[] packages = getPackageManager()
                .getPackagesForUid(Binder.getCallingUid());
        if (packages != null) {
            for (String pkg : packages) {
                if (configuredPlugin.equals(pkg)) {
                    return true;
                }
            }
        }
        Log.w(TAG, "Rejecting binder call from uid=" + Binder.getCallingUid()
                + " (configured plugin=" + configuredPlugin + ")");
        return false;
    }

    private final IStylusEvent.Stub stylusBinder = new IStylusEvent.Stub() {

        @Override
        public void updateBatteryStateOfDevice(String devicename, int batteryLevel)
                throws RemoteException {
        }

        @Override
        public void tripleClickWithDevice(String devicename) throws RemoteException {
        }

        @Override
        public void stylusUp(int x, int y) throws RemoteException {
        }

        @Override
        public void stylusDown(int x, int y) throws RemoteException {
        }

        @Override
        public void singleClickWithDevice(String devicename) throws RemoteException {
        }

        @Override
        public void registerPlugin(String id) throws RemoteException {
            // A null id is ignored without logging.
            if (id == null) {
                return;
            }
            int callingUid = Binder.getCallingUid();
            PackageManager pm = getPackageManager();
            // The caller may only register a package that belongs to its own uid, so it can't
            // claim another app's package id.
            String[] packages = pm.getPackagesForUid(callingUid);
            boolean ownsPackage = false;
            if (packages != null) {
                for (String pkg : packages) {
                    if (id.equals(pkg)) {
                        ownsPackage = true;
                        break;
                    }
                }
            }
            if (!ownsPackage) {
                Log.w(TAG, "Rejecting registerPlugin: caller=" + callingUid
                        + " does not own package " + id);
                return;
            }
            String existing = PrefHandler.getStylusPlugin(context);
            // Only the first registered plugin sticks: a different id is rejected, while the same
            // id again is stored again with no change.
            if (existing != null && !existing.isEmpty() && !existing.equals(id)) {
                Log.w(TAG, "Rejecting registerPlugin: caller=" + callingUid
                        + " plugin=" + id + " configured=" + existing);
                return;
            }
            PrefHandler.setStylusPlugin(id, context);
            Log.i(TAG, "plugin registered: " + id);
        }

        @Override
        public void move(int x, int y) throws RemoteException {
        }

        @Override
        public void lockStateChange(boolean unlocked) throws RemoteException {
        }

        @Override
        public void ensureBleEnabled() throws RemoteException {

        }

        @Override
        public void enabledLockConditionChange(boolean changedAllowed) throws RemoteException {
        }

        @Override
        public void doubleClickWithDevice(String devicename) throws RemoteException {
        }

        @Override
        public void disconnectedDevice(String devicename) throws RemoteException {
        }

        @Override
        public void connectedDevice(String devicename) throws RemoteException {
            // Unauthorized callers are dropped silently, with only the log line from
            // isCallerAuthorized.
            if (!isCallerAuthorized()) {
                return;
            }
            Log.i(TAG, "Scriba Device connected: " + devicename);
            StylusEventReceiver r = receiver;
            if (r != null) {
                r.activateExternalStylus(devicename, true);
                // Name and flag change only when a receiver exists; with none, firstConnection
                // stays true, so the next brushSizeChange that finds a receiver shows the message.
                StylusService.this.devicename = devicename;
                firstConnection = false;
            }
        }

        @Override
        public void changeSqueezeZoneForDevice(String devicename, int zone)
                throws RemoteException {
        }

        @Override
        public void changeDepressionForDevice(String devicename, float depression)
                throws RemoteException {
        }

        @Override
        public void brushSizeChange(float newWidth) throws RemoteException {
            if (!isCallerAuthorized()) {
                return;
            }
            // Width and counter are updated even when no receiver is set.
            setValue(newWidth);
            counter++;

            StylusEventReceiver r = receiver;
            if (r != null) {
                // After a bind, the first width change that finds a receiver activates with a
                // message and clears the flag.
                if (firstConnection) {
                    r.activateExternalStylus(devicename, true);
                    firstConnection = false;
                } else {
                    // Later changes re-activate without a message only when the counter is a
                    // multiple of ten, e.g. on the 10th and 20th calls but not the 11th.
                    if (counter % 10 == 0) {
                        r.activateExternalStylus(devicename, false);
                    }
                }
            }
        }

        @Override
        public void whenDeviceNotSupported() throws RemoteException {
        }
    };
}
