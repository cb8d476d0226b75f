/*
 * Runs Robolectric tests against a new DatabaseHelper that setUp seeds with a folder named Work, a
 * pad Inside in that folder tagged shared and mine, and a top-level pad Top tagged shared, each
 * pad with three files written on disk. Each test either reads what a ScribblingPadAdapter lists
 * through names, or calls the organizer and then checks the remaining pad rows, folder rows, tag
 * links and files. The helper is closed after every test.
 */
package net.soldavia.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.PadTag;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.storage.ScribblingPadOrganizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Rules under the launcher's jobs: what the grid lists under a folder and a tag filter, deleting
 * a folder with or without its pads, and copying pads.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRulesTest {
	private final Context context = ApplicationProvider.getApplicationContext();
	private DatabaseHelper db;
	private ScribblingPadOrganizer organizer;
	private Folder folder;
	private ScribblingPad inside;
	private ScribblingPad top;

	@Before
	public void setUp() throws Exception {
		db = new DatabaseHelper(context);
		organizer = new ScribblingPadOrganizer(db, null, context);
		folder = new Folder("Work");
		db.getFolderDao().create(folder);
		inside = store("Inside", folder, "shared", "mine");
		top = store("Top", null, "shared");
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Creates the row before writing files because the file paths come from the generated id. It
	 * then writes all three files with the same text, stores the complete filename and links each
	 * given tag through a PadTag row.
	 */
	private ScribblingPad store(String name, Folder in, String... tags) throws Exception {
		ScribblingPad pad = new ScribblingPad();
		pad.setName(name);
		pad.setChangeDate(new Date());
		pad.setFolder(in);
		db.getDao().create(pad);
		String id = pad.getId().toString();
		for (File file : files(pad)) {
			// The storage folder may not exist yet in a new test environment, and Files.write does
			// not create parent directories.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), ("content of " + name).getBytes());
		}
		pad.setFilename(SaveComponent.getCompleteFilename(id, context));
		db.getDao().update(pad);
		for (String tag : tags) {
			PadTag padTag = new PadTag();
			padTag.setScribblingPad(pad);
			padTag.setTag(db.getDao().findOrCreateTag(tag, db.getTagDao()));
			db.getPadTagDao().create(padTag);
		}
		return pad;
	}

	/** The pad's own file, thumbnail and PDF in the storage folder. */
	private List<File> files(ScribblingPad pad) {
		String id = pad.getId().toString();
		return List.of(new File(SaveComponent.getCompleteFilename(id, context)),
				new File(SaveComponent.getCompleteThumbFilename(id, context)),
				new File(SaveComponent.getPdfFilename(id, context)));
	}

	/**
	 * Reloads the adapter before reading so the list reflects the database as it is now. Folder
	 * items get a "folder:" prefix so they cannot be mistaken for a pad, and a top-level listing
	 * reads, for example, folder:Work then Top.
	 */
	public static List<String> names(ScribblingPadAdapter adapter) {
		adapter.updateObjects();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			GridItem item = (GridItem) adapter.getItem(i);
			names.add(item.isFolder() ? "folder:" + item.getFolder().getName() : item.getScribblingPad().getName());
		}
		return names;
	}

	@Test
	public void tagFilterListsOnlyItsPadsAcrossFoldersAndAnEmptyOneListsNone() {
		ScribblingPadAdapter adapter = new ScribblingPadAdapter(context, db, null);
		adapter.setSelectedFolder(folder);
		// Work is selected, yet both ids are listed, so the filter reaches pads outside the
		// selected folder. The names are sorted because their order is not what is being checked.
		adapter.addFilterIDs(List.of(inside.getId(), top.getId()));
		assertEquals(List.of("Inside", "Top"), names(adapter).stream().sorted().toList());
		// After removeFilter(false) the grid lists the selected folder again, which here is just
		// Inside.
		adapter.removeFilter(false);
		assertEquals(List.of("Inside"), names(adapter));

		// An empty id list still counts as a filter and lists nothing, rather than falling back to
		// the folder contents.
		adapter.addFilterIDs(new ArrayList<UUID>());
		assertTrue(adapter.isFiltered());
		assertEquals(List.of(), names(adapter));
		// After removeFilter(true) the grid lists the top level, with the folder itself and Top,
		// so the folder selection is gone as well.
		adapter.removeFilter(true);
		assertFalse(adapter.isFiltered());
		assertEquals(List.of("folder:Work", "Top"), names(adapter));
	}

	@Test
	public void aReloadInTheBackgroundChangesTheGridOnlyOnTheUiThreadWithItsRefresh() throws Exception {
		ScribblingPadAdapter adapter = new ScribblingPadAdapter(context, db, null);
		List<Integer> refreshed = new ArrayList<>();
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				refreshed.add(adapter.getItemCount());
			}
		});
		adapter.setSelectedFolder(folder);
		// Reloads on another thread, and join ensures the reload has finished before the
		// assertions run.
		Thread reload = new Thread(adapter::updateObjects);
		reload.start();
		reload.join();
		assertEquals(2, adapter.getItemCount()); // folder:Work and Top, as a layout may still be showing them
		// Running the main looper delivers the posted refresh. The observer then records the new
		// count of 1, because only Inside is in Work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1), refreshed); // Inside, shown with its refresh
	}

	@Test
	public void deletingAFolderKeepsItsPadsAtTheTopLevel() throws Exception {
		// With true, the pads are kept and moved out of the folder. Only the folder row goes.
		organizer.deleteFolder(folder, true);
		ScribblingPad kept = db.getDao().queryForId(inside.getId());
		assertNull(kept.getFolder());
		assertFalse(kept.isDeleted());
		assertTrue(files(kept).get(0).exists());
		assertEquals(List.of(), db.getFolderDao().queryForAll());
		assertEquals(List.of("Inside", "Top"), names(new ScribblingPadAdapter(context, db, null)).stream().sorted().toList());
	}

	@Test
	public void deletingAFolderWithItsPadsRemovesFilesAndTagLinks() throws Exception {
		// With false, the folder's pads are marked deleted, and their files and tag links are
		// removed.
		organizer.deleteFolder(folder, false);
		assertTrue(db.getDao().queryForId(inside.getId()).isDeleted());
		for (File file : files(inside)) {
			assertFalse(file.getName(), file.exists());
		}
		assertEquals(List.of(), db.getDao().findTagsForPad(inside.getId(), db.getPadTagDao()));
		// mine was linked only to Inside, so its tag is gone. shared stays because Top still links
		// it.
		assertFalse(db.getDao().tagExists("mine", db.getTagDao()));
		assertTrue(db.getDao().tagExists("shared", db.getTagDao()));
		assertEquals(List.of(), db.getFolderDao().queryForAll());
		assertTrue(files(top).get(0).exists());
	}

	@Test
	public void copyIsNamedWithTheSuffixAndHasItsOwnFile() throws Exception {
		// This pad has no filename and no files, and it is not copied. That leaves 4 rows: Inside,
		// Top, Unsaved and a single copy of Top.
		ScribblingPad unsaved = new ScribblingPad();
		unsaved.setName("Unsaved");
		db.getDao().create(unsaved);
		organizer.copyScribblingPads(List.of(top, unsaved));
		List<ScribblingPad> copies = db.getDao().queryForEq("name", "Top " + context.getString(R.string.hw_copy));
		assertEquals(1, copies.size());
		assertEquals(4, db.getDao().queryForAll().size());
		ScribblingPad copy = copies.get(0);
		assertNotEquals(top.getFilename(), copy.getFilename());
		// The copy has a file path of its own but holds Top's bytes.
		assertEquals("content of Top", new String(Files.readAllBytes(new File(copy.getFilename()).toPath())));
	}
}
