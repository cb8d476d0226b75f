/*
 * Checks the database behind the pad list: stored pads and folders, as `ScribblingPadAdapter`
 * lists them, and the tag lookup. `setUp` opens a fresh `DatabaseHelper` and stores one folder and
 * five pads with distinct change dates: one inside the folder, one marked deleted and one tagged
 * "idea" through a `PadTag` row. The test then changes the adapter's sort and folder and compares
 * the names it shows, read with `LauncherRulesTest.names`. The helper is closed after each test.
 */
package net.soldavia.handwrite.db;

import static net.soldavia.handwrite.LauncherRulesTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import net.soldavia.handwrite.GridItem;
import net.soldavia.handwrite.ScribblingPadAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private Context context;
	private DatabaseHelper helper;
	private Folder folder;

	@Before
	public void setUp() throws Exception {
		context = ApplicationProvider.getApplicationContext();
		helper = new DatabaseHelper(context);
		folder = new Folder("Work");
		helper.getFolderDao().create(folder);
		// Change dates in milliseconds give the date order Tagged 500, Zebra 1000, Inside 2000,
		// apple 3000, Gone 4000.
		store("Zebra", 1000, null, false);
		store("apple", 3000, null, false);
		store("Inside", 2000, folder, false);
		store("Gone", 4000, null, true);
		// Kept so the join row below can point at it; the pad has its id once `create` has run.
		ScribblingPad tagged = store("Tagged", 500, null, false);
		PadTag padTag = new PadTag();
		padTag.setScribblingPad(tagged);
		// The test later calls `findOrCreateTag` with the same name and expects to get back this
		// tag, not a second one.
		padTag.setTag(helper.getDao().findOrCreateTag("idea", helper.getTagDao()));
		helper.getPadTagDao().create(padTag);
	}

	@After
	public void tearDown() {
		helper.close();
	}

	private ScribblingPad store(String name, long changed, Folder in, boolean deleted) throws Exception {
		ScribblingPad pad = new ScribblingPad();
		pad.setName(name);
		pad.setCreationDate(new Date(changed));
		pad.setChangeDate(new Date(changed));
		pad.setFolder(in);
		pad.setDeleted(deleted);
		helper.getDao().create(pad);
		return pad;
	}

	@Test
	public void adapterQueriesListFoldersAndPadsWithoutDeletedOnes() throws Exception {
		// The file exists only because `setUp` wrote through the helper.
		assertTrue(context.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());
		ScribblingPadAdapter adapter = new ScribblingPadAdapter(context, helper, null);

		adapter.setSortBy(ScribblingPadAdapter.Sort.NAME);
		adapter.setSortAsc(true);
		// The folder row comes first. Names sort case-sensitively: "Tagged" and "Zebra" precede
		// "apple" because 'Z' (90) < 'a' (97). "Inside" is absent because it sits in a folder, and
		// "Gone" because it is deleted.
		assertEquals(List.of("folder:Work", "Tagged", "Zebra", "apple"), names(adapter));

		adapter.setSortBy(ScribblingPadAdapter.Sort.CHANGEDATE);
		adapter.setSortAsc(false);
		// Newest first: apple 3000, Zebra 1000, Tagged 500. Gone (4000) stays hidden even though
		// it is the newest, and the folder still leads.
		assertEquals(List.of("folder:Work", "apple", "Zebra", "Tagged"), names(adapter));

		// Inside a folder, only that folder's pads show and no folder row.
		adapter.setSelectedFolder(folder);
		assertEquals(List.of("Inside"), names(adapter));

		List<ScribblingPad> tagged = helper.getDao().findPadsForTag(
				helper.getDao().findOrCreateTag("idea", helper.getTagDao()).getId(), helper.getPadTagDao());
		assertEquals("Tagged", tagged.get(0).getName());
	}
}
