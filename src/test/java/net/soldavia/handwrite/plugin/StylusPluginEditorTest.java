/*
 * Robolectric tests in which the test plays a stylus plugin app against a freshly opened editor.
 * Each test binds its own StylusService instance as a chosen package and uid, then drives the
 * returned IStylusEvent binder. The tests check the snackbar that names the connected pen and the
 * pressure scaling it applies to strokes. They also check how often width changes reach the static
 * receiver, that a second package cannot take over, and that the editor starts and stops the
 * plugin's IHandwriteEvent service across pause and resume. The editor controller and its DrawView
 * are set up again before every test.
 */
package net.soldavia.handwrite.plugin;

import static net.soldavia.handwrite.PadLifecycleActivityTest.idle;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.soldavia.handwrite.DrawActivity_;
import net.soldavia.handwrite.IHandwriteEvent;
import net.soldavia.handwrite.IStylusEvent;
import net.soldavia.handwrite.R;
import net.soldavia.handwrite.ScribblingPadActivity;
import net.soldavia.handwrite.StylusService;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.PathAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import shapes.PathShape;

/**
 * A stylus plugin app, played by the test: it binds StylusService, registers and connects its pen
 * while the editor is open; the editor binds the plugin's event service and starts and stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StylusPluginEditorTest {
	/**
	 * Package the plugin registers under; the event-service test also uses it as the package of
	 * the component the editor binds.
	 */
	private static final String PLUGIN = "com.example.penplugin";
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<DrawActivity_> editor;
	private DrawView view;

	@Before
	public void openEditor() {
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		launcher.findViewById(R.id.float_plus).performClick();
		launcher.findViewById(R.id.float_document).performClick();
		editor = Robolectric.buildActivity(DrawActivity_.class, shadowOf(launcher).getNextStartedActivity()).setup();
		view = editor.get().findViewById(R.id.drawView);
		waitFor(() -> view.getLoadSaveComponent() != null);
	}

	/** The plugin app of the given package binds StylusService; its calls come from its own uid. */
	private IStylusEvent bindAs(String pkg, int uid) {
		shadowOf(context.getPackageManager()).setPackagesForUid(uid, pkg);
		ShadowBinder.setCallingUid(uid);
		// Each call creates and binds a new StylusService instance, so two calls in one test
		// produce two separate binders.
		return IStylusEvent.Stub.asInterface(Robolectric.buildService(StylusService.class).create().get().onBind(new Intent()));
	}

	@Test
	public void registeredPluginsStylusTakesOverThePensPressure() throws Exception {
		IStylusEvent plugin = bindAs(PLUGIN, 10123);
		plugin.registerPlugin(PLUGIN);
		plugin.connectedDevice("Scriba pen");
		// 50 is the brush percentage that the pressure expectation below depends on.
		plugin.brushSizeChange(50);
		// Runs posted main-looper work, which here includes showing the snackbar named after the
		// connected device.
		idle();
		TextView message = editor.get().findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals("Scriba pen", message.getText().toString());

		// Switches the editor's pen to pressure mode through the pen popup before drawing.
		editor.get().findViewById(R.id.penButton).performClick();
		PopupWindow popup = shadowOf(editor.get().getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pressureButton).performClick();
		popup.dismiss();
		// pressure 0.8 at 50 % is 0.4, and the stroke adds its 0.1
		assertEquals(List.of(0.5f), pressures(0.8f));
	}

	@Test
	public void widthChangesAnnounceTheStylusFirstAndEveryTenthTime() throws Exception {
		IStylusEvent plugin = bindAs(PLUGIN, 10123);
		plugin.registerPlugin(PLUGIN);
		List<Boolean> announced = new ArrayList<>();
		// Replaces the static receiver, so only the showMessage flag of each announcement is
		// recorded.
		StylusService.setReceiver((name, showMessage) -> announced.add(showMessage));
		for (int i = 1; i <= 20; i++) {
			plugin.brushSizeChange(i);
		}
		// Twenty width changes give only three announcements, and only the first asks for a
		// visible message; the stored value is the last size sent.
		assertEquals(List.of(true, false, false), announced);
		assertEquals(20f, StylusService.getValue(), 0);
	}

	@Test
	public void aSecondPackageIsRefused() throws Exception {
		// The first package registers, and that registration is what later refusals are checked
		// against.
		bindAs(PLUGIN, 10123).registerPlugin(PLUGIN);
		IStylusEvent other = bindAs("com.example.other", 10124);
		other.registerPlugin("com.example.other");
		other.connectedDevice("Other pen");
		idle();
		// The stored plugin stays the first package after the second one registers.
		assertEquals(PLUGIN, PrefHandler.getStylusPlugin(context));
		// No snackbar view exists, so the second package's connect call showed nothing.
		assertEquals(null, editor.get().findViewById(com.google.android.material.R.id.snackbar_text));
	}

	@Test
	public void theEditorStartsAndStopsThePluginsEvents() throws Exception {
		bindAs(PLUGIN, 10123).registerPlugin(PLUGIN);
		List<String> calls = new ArrayList<>();
		// Robolectric hands this stub to the editor when it binds the plugin's
		// HandwriteEventService component, so each start or stop call is recorded in order.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(PLUGIN, "net.soldavia.handwrite.HandwriteEventService"), new IHandwriteEvent.Stub() {
					@Override
					public void start() {
						calls.add("start");
					}

					@Override
					public void stop() {
						calls.add("stop");
					}
				});
		// The Scriba button starts the plugin's events, pausing stops them, and resuming starts
		// them again.
		editor.get().findViewById(R.id.scribaButton).performClick();
		idle();
		editor.pause();
		editor.resume();
		assertEquals(List.of("start", "stop", "start"), calls);
	}

	private List<Float> pressures(float pressure) {
		// All event times are relative to this one base, so every event in the stroke shares its
		// down time.
		long t = SystemClock.uptimeMillis() + 1000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, pressure, 1, 0, 1, 1, 0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, each 20 px right and 5 px down, starting at (220, 305) and ending at
			// (400, 350), where the up event lands.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200 + 20 * i, 300 + 5 * i, pressure, 1, 0, 1, 1, 0, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 400, 350, pressure, 1, 0, 1, 1, 0, 0));
		// Advances the clock by 400 ms so delayed work becomes due before idle runs it.
		SystemClock.sleep(400);
		idle();
		List<Float> seen = new ArrayList<>();
		for (Object o : view.getLayerContainer().getActiveObjects()) {
			for (PathAction a : ((PathShape) o).getPath().getActions()) {
				// Collects each distinct positive pressure once, in order of first appearance;
				// zero pressures are skipped. Every active object is cast to PathShape.
				if (a.getPressure() > 0 && !seen.contains(a.getPressure())) {
					seen.add(a.getPressure());
				}
			}
		}
		return seen;
	}
}
