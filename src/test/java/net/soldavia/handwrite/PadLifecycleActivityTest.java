/*
 * Drives the launcher and editor activities end to end under Robolectric on a fixed screen size.
 * Tests seed the database through OpenHelperManager, build the launcher and poll with waitFor,
 * which advances the main looper, until the grid or folder list shows the expected text. Touch
 * helpers dispatch synthetic MotionEvent sequences. pathCount counts PathShape elements across
 * pages and layers, so the test can check that strokes survive a save on back and a reload. Before
 * each test the shared helper is reset.
 */
package net.soldavia.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import shapes.PathShape;
import shapes.SVGElement;

/**
 * The app's core loop, from the launcher as the manifest starts it: stored pads in the grid, a
 * new pad opening the editor, strokes saved when leaving the editor, and loaded again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PadLifecycleActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@org.junit.Before
	public void dropHelperOfEarlierTest() {
		// else the launcher lists an earlier test's pads
		OpenHelperManager.setHelper(null);
	}

	@Test
	public void startShowsStoredPadsAndFolders() throws Exception {
		// The helper is released after seeding, so the launcher then works with the rows already
		// committed.
		DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		db.getFolderDao().create(new Folder("Work"));
		ScribblingPad pad = new ScribblingPad();
		pad.setName("Shopping list");
		// A fixed timestamp makes the expected date text the same on every run.
		Date changed = new Date(1700000000000L);
		pad.setCreationDate(changed);
		pad.setChangeDate(changed);
		db.getDao().create(pad);
		OpenHelperManager.releaseHelper();

		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		View grid = launcher.findViewById(R.id.gridview);
		waitFor(() -> texts(grid, R.id.imagename).contains("Shopping list"));
		// The tile shows the date format and the time format joined by one space, so the expected
		// text is built the same way.
		String date = android.text.format.DateFormat.getDateFormat(context).format(changed) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(changed);
		assertTrue(texts(grid, R.id.dateModified).contains(date));
		ListView folders = launcher.findViewById(R.id.folder_list_view);
		waitFor(() -> texts(folders, android.R.id.text1).contains("Work"));
	}

	@Test
	public void newPadIsStoredAndOpensTheEditor() throws Exception {
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		DrawActivity editor = openNewPad(launcher);
		String unnamed = context.getString(R.string.scribblingpad_unnamed);
		assertEquals(unnamed, ((TextView) editor.findViewById(R.id.documentTitle)).getText().toString());
		DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		// The new pad already has a row, stored under the unnamed title, before anything is drawn.
		ScribblingPad stored = db.getDao().queryForId(editor.scribblingPad.getId());
		OpenHelperManager.releaseHelper();
		assertEquals(unnamed, stored.getName());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void strokesAreSavedOnBackAndLoadedAgain() throws Exception {
		ActivityController<ScribblingPadActivity> launcherController = Robolectric.buildActivity(ScribblingPadActivity.class).setup();
		ScribblingPadActivity launcher = launcherController.get();
		DrawActivity editor = openNewPad(launcher);
		Date before = new Date();
		// Three separate strokes start at x 100, 250 and 400 on y 200.
		for (int i = 0; i < 3; i++) {
			stroke(editor.drawView, 100 + 150 * i, 200);
		}
		assertEquals(3, pathCount(editor.drawView));
		// The launcher is paused and stopped as it would be behind the editor, and it is restarted
		// only after the editor has finished saving.
		launcherController.pause().stop();
		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);

		String id = editor.scribblingPad.getId().toString();
		File padFile = new File(SaveComponent.getCompleteFilename(id, context, PrefHandler.getStoragePath(context)));
		String svg = new String(Files.readAllBytes(padFile.toPath()), "UTF-8");
		// Splitting on n occurrences of "<path" gives n+1 parts, so subtracting one counts the
		// path elements: 3.
		assertEquals(3, svg.split("<path").length - 1);
		assertTrue(new File(SaveComponent.getCompleteThumbFilename(id, context, PrefHandler.getStoragePath(context))).length() > 0);
		assertTrue(svg.contains("scribmaster:created=\"" + editor.scribblingPad.getCreationDate().getTime() + "\""));

		launcherController.restart().resume();
		View grid = launcher.findViewById(R.id.gridview);
		DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		Date changed = db.getDao().queryForId(editor.scribblingPad.getId()).getChangeDate();
		OpenHelperManager.releaseHelper();
		// The start time is cut to whole seconds, so a change date stored at second precision
		// still passes. For example, 12:00:05.730 becomes 12:00:05.000.
		assertTrue(!changed.before(new Date(before.getTime() / 1000 * 1000)));
		String date = android.text.format.DateFormat.getDateFormat(context).format(changed) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(changed);
		String unnamed = context.getString(R.string.scribblingpad_unnamed);
		waitFor(() -> texts(grid, R.id.imagename).contains(unnamed));
		View tile = tileOf(grid, unnamed);
		assertEquals(date, ((TextView) tile.findViewById(R.id.dateModified)).getText().toString());
		// The thumbnail can arrive after the tile text, so the test polls instead of checking
		// once.
		waitFor(() -> showsThumbnail(tile));

		tile.performClick();
		// Clicking the tile only records the started intent, so the editor is built from that
		// intent by hand.
		Intent open = shadowOf(launcher).getNextStartedActivity();
		DrawActivity reopened = Robolectric.buildActivity(DrawActivity_.class, open).setup().get();
		waitFor(() -> pathCount(reopened.drawView) == 3);
		stroke(reopened.drawView, 100, 600);
		launcherController.pause().stop();
		reopened.getOnBackPressedDispatcher().onBackPressed();
		waitFor(reopened::isFinishing);
		launcherController.restart().resume();
		// After a fourth stroke and a second save, the tile must still show a thumbnail rather
		// than the fallback picture.
		waitFor(() -> showsThumbnail(tileOf(grid, unnamed)));
	}

	/** The tile's picture is the pad's thumbnail (white page, dark strokes), not the fallback picture. */
	private static boolean showsThumbnail(View tile) {
		// Returns false for any drawable that is not a bitmap. Otherwise it compares only the
		// centre pixel with the centre of the fallback resource, so a match there counts as the
		// fallback.
		android.graphics.drawable.Drawable d = ((ImageView) tile.findViewById(R.id.thumbnail)).getDrawable();
		if (!(d instanceof android.graphics.drawable.BitmapDrawable)) {
			return false;
		}
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
		android.graphics.Bitmap fallback = android.graphics.BitmapFactory.decodeResource(
				RuntimeEnvironment.getApplication().getResources(), R.drawable.handwrite);
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != fallback.getPixel(fallback.getWidth() / 2, fallback.getHeight() / 2);
	}

	public static DrawActivity openNewPad(ScribblingPadActivity launcher) {
		// The plus button opens the menu that holds the new-document button, so the two clicks
		// must come in this order.
		launcher.findViewById(R.id.float_plus).performClick();
		launcher.findViewById(R.id.float_document).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(DrawActivity_.class.getName(), intent.getComponent().getClassName());
		DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class, intent).setup().get();
		// The editor is ready to draw only once its load/save component is set.
		waitFor(() -> editor.drawView.getLoadSaveComponent() != null);
		return editor;
	}

	static void stroke(DrawView view, float x, float y) {
		// One finger goes down at (x, y) and makes ten moves of 8 and 12 pixels, then lifts at
		// (x+80, y+120). For example, a stroke from (100, 200) ends at (180, 320).
		long t = SystemClock.uptimeMillis() + 1000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + 8 * i, y + 12 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 80, y + 120, 0));
		// The sleep and the looper idle let posted and delayed stroke handling finish before the
		// caller counts paths.
		SystemClock.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A straight one-finger drag in ten moves, then a 400 ms wait and an idle main looper. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		swipe(view, x0, y0, x1, y1);
		SystemClock.sleep(400);
		idle();
	}

	/** The touch events of a straight one-finger drag in ten moves, nothing more. */
	static void swipe(View view, float x0, float y0, float x1, float y1) {
		// Move i is i tenths of the way from start to end, so x0 0 and x1 100 give moves at 10, 20
		// … 100. The up event comes 20 ms after the last move.
		long t = SystemClock.uptimeMillis() + 1000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view's zoom matrix values. */
	static float[] values(DrawView view) {
		// The zoom matrix is 3 by 3, so it has 9 values in row order.
		float[] values = new float[9];
		view.getZoomMatrix().getValues(values);
		return values;
	}

	static int pathCount(DrawView view) {
		int count = 0;
		// Before a pad is loaded there is no page container, so the count is 0 and waitFor keeps
		// polling.
		if (view.getPageContainer() == null) {
			return 0;
		}
		for (Object page : view.getPageContainer()) {
			for (Object layer : ((LayerStack) page).getLayers()) {
				for (Object element : ((Layer) layer).getDrawableObjects()) {
					count += element instanceof PathShape ? 1 : 0;
				}
			}
		}
		return count;
	}

	/**
	 * Walks up from the matching name to the grid's direct child, which is the whole tile. When no
	 * tile matches, it fails and lists the names it did find.
	 */
	private static View tileOf(View grid, String name) {
		for (View v : descendants(grid)) {
			if (v.getId() == R.id.imagename && name.equals(((TextView) v).getText().toString())) {
				View tile = v;
				while (tile.getParent() != grid) {
					tile = (View) tile.getParent();
				}
				return tile;
			}
		}
		fail("no tile " + name + texts(grid, R.id.imagename));
		return null;
	}

	static List<String> texts(View root, int id) {
		List<String> result = new ArrayList<>();
		for (View v : descendants(root)) {
			if (v.getId() == id && v instanceof TextView) {
				result.add(((TextView) v).getText().toString());
			}
		}
		return result;
	}

	/**
	 * Breadth-first walk: children are appended to the list while it is being read, and the root
	 * is included as the first entry.
	 */
	static List<View> descendants(View root) {
		List<View> result = new ArrayList<>();
		result.add(root);
		for (int i = 0; i < result.size(); i++) {
			if (result.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) result.get(i);
				for (int c = 0; c < g.getChildCount(); c++) {
					result.add(g.getChildAt(c));
				}
			}
		}
		return result;
	}

	/**
	 * Polls for up to 15 seconds. Each round sleeps 20 ms of real time and advances the main
	 * looper by 20 ms, so both background work and delayed posts can progress. An interrupt
	 * becomes an AssertionError.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}
}
