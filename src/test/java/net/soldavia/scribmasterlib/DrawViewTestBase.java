/*
 * Shows the drawing layout in an AppCompatActivity under Robolectric and hands its DrawView to
 * subclasses after a real layout pass. Setup records each SpecialEventListener call in events,
 * sets up the smoothing bar, then makes the activity visible and drains the main looper. stroke
 * sends one down, move and up sequence of single-pointer events, drains the looper again and draws
 * a frame, so posted work has run before a test asserts.
 */
package net.soldavia.scribmasterlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.util.SmoothBarUtil;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

import shapes.SVGElement;

/**
 * The DrawView of the drawing screen's layout in an activity window, laid out by a real layout pass,
 * driven by MotionEvents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public abstract class DrawViewTestBase {
	protected Activity activity;
	protected DrawView view;
	/**
	 * One entry per listener call: the method name, plus ":" and the argument when exactly one was
	 * passed.
	 */
	protected final List<String> events = new ArrayList<>();
	/**
	 * Event clock in milliseconds, shared by all strokes so their event times keep increasing from
	 * one stroke to the next.
	 */
	private long time = 10_000;

	@Before
	public void layOut() {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
		activity = controller.get();
		activity.setTheme(R.style.AppTheme);
		controller.create();
		activity.setContentView(R.layout.drawing);
		view = activity.findViewById(R.id.drawView);
		// The handler returns null for every call, which only suits void methods; a listener
		// method returning a primitive would fail on unboxing.
		view.setSpecialEventListener((SpecialEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SpecialEventListener.class }, (proxy, method, args) -> {
					events.add(method.getName() + (args != null && args.length == 1 ? ":" + args[0] : ""));
					return null;
				}));
		// The drawing screen sets up its smoothing bar before its first layout.
		new SmoothBarUtil((TextView) activity.findViewById(R.id.smoothText),
				(SeekbarWithIntervals) activity.findViewById(R.id.smoothBar), view).initSmoothBar();
		// Going visible attaches the window, and idle() then runs the posted layout so the view
		// has its size.
		controller.start().resume().visible();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger (or, with stylus, a pen) going down at the first point, through the others, up at the last. */
	protected void stroke(boolean stylus, float... xy) {
		time += 1000;
		long down = time;
		for (int i = 0; i < xy.length; i += 2) {
			// With three points (six values) i is 0, 2 and 4, giving down, move and up; with one
			// point only a down is sent, and an odd count fails on xy[i + 1].
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
			p.toolType = stylus ? MotionEvent.TOOL_TYPE_STYLUS : MotionEvent.TOOL_TYPE_FINGER;
			MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
			c.x = xy[i];
			c.y = xy[i + 1];
			c.pressure = 1;
			// The down time stays at the stroke's start while each event moves the clock on by 16
			// ms.
			MotionEvent ev = MotionEvent.obtain(down, time += 16, action, 1, new MotionEvent.PointerProperties[] { p },
					new MotionEvent.PointerCoords[] { c }, 0, 0, 1, 1, 0, 0, 0, 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
		}
		idle();
		frame();
	}

	/** Draws the view as the next screen frame would and returns what it shows. */
	protected Bitmap frame() {
		// The view must already be laid out, since createBitmap throws for a zero width or height.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	protected void stroke(float... xy) {
		stroke(false, xy);
	}

	protected SVGGroup layer() {
		return view.getLayerContainer().getActiveObjects();
	}

	@SuppressWarnings("unchecked")
	protected List<SVGElement> elements() {
		return new ArrayList<SVGElement>(layer().getChildren());
	}
}
