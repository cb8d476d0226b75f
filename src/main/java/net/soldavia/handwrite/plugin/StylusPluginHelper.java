/*
 * Binds to a handwriting plugin service whose package name is read from preferences and forwards
 * start and stop calls to its remote IHandwriteEvent interface. bindStylusPlugin first releases
 * any earlier binding, then binds a new DataConnection. Its onServiceConnected stores the remote
 * interface and calls start right away. onPause stops the plugin, and unbindStylusPlugin releases
 * the connection and clears the interface. Both conn and handwriteEvent are static, so every
 * instance shares one binding, and a new bind replaces the previous one.
 */
package net.soldavia.handwrite.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import net.soldavia.handwrite.IHandwriteEvent;
import net.soldavia.handwrite.util.PrefHandler;

public class StylusPluginHelper
{
    public static final String TAG = StylusPluginHelper.class.getName();

	// set by DataConnection:
	protected static IHandwriteEvent handwriteEvent;
	private final Context context;
	protected static DataConnection conn;

	public StylusPluginHelper(Context context)
	{
		this.context = context;
	}

	public boolean bindStylusPlugin()
	{
		String uri = PrefHandler.getStylusPlugin(context);
		// A null or empty preference means no plugin is configured; the method then returns false
		// and leaves any current binding untouched.
		if (uri != null && !uri.equals(""))
		{
			// conn is static, so the connection held before is unbound before a new one replaces it.
			unbindStylusPlugin();
			conn = new DataConnection();
			Intent i = new Intent();
			// The package comes from the preference while the service class name is fixed, so
			// every plugin must expose a service under this class name.
			i.setClassName(uri, "net.soldavia.handwrite.HandwriteEventService");
			// The result only says whether binding started; the interface arrives later in
			// onServiceConnected, and until then handwriteEvent is null, so start and onPause do
			// nothing.
			return context.bindService(i, conn, Context.BIND_AUTO_CREATE);
		}
		else
			return false;
	}

	public void onPause()
	{
		// Remote failures are logged and swallowed, so pausing continues even when the plugin
		// process fails.
		if (handwriteEvent != null)
		{
			try
			{
				handwriteEvent.stop();
			}
			catch (Exception e)
			{
				Log.e(TAG, "remote exception while stopping plugin:", e);
			}
		}
	}

	public void start()
	{
		Log.i(TAG, "START");
		if (handwriteEvent != null)
		{
			try
			{
				handwriteEvent.start();
			}
			catch (Exception e)
			{
				Log.e(TAG, "remote exception while starting plugin:", e);
			}
		}
	}

	public void unbindStylusPlugin()
	{
		// Unbinds the held connection, including a bind whose service has not connected yet.
		if (conn != null)
		{
			this.context.unbindService(conn);
			conn = null;
			handwriteEvent = null;
		}
	}

	class DataConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service)
		{
			// The binder is wrapped as the AIDL proxy and shared through the static field, which
			// start reads on the next line.
			handwriteEvent = IHandwriteEvent.Stub.asInterface(service);
			Log.i(TAG, "service connected!");
			start();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			Log.i(TAG, "service disconnected!");
		}

	}
}
