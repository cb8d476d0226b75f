/*
 * Stores ScribblingPad rows and the tag and folder relations around them, using ORMLite query,
 * update and delete builders. Pads are soft-deleted through a deleted flag that every pad listing
 * here filters on; within this class, only deleteDeleted removes those rows. Tags join pads
 * through PadTag rows, and the tag methods take the Tag and PadTag DAOs as arguments. After PadTag
 * rows are deleted, removeTagIfOrphan drops any tag left unreferenced.
 */
package net.soldavia.handwrite.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PadDaoImpl extends BaseDaoImpl<ScribblingPad, UUID> {

	public PadDaoImpl(final ConnectionSource connectionSource,
			final DatabaseTableConfig<ScribblingPad> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}

	public void assignPadToFolder(final ScribblingPad pad, final Folder folder)
			throws SQLException {
		// Changes the in-memory object and then writes the whole row, so any other unsaved changes
		// on pad are stored too.
		pad.setFolder(folder);
		update(pad);
	}

	public int deleteDeleted() throws SQLException {
		final DeleteBuilder<ScribblingPad, UUID> delBuilder = this
				.deleteBuilder();
		// Physically removes every row flagged by markAsDeleted and returns how many rows went.
		delBuilder.where().eq("deleted", true);
		return delBuilder.delete();
	}

	public List<ScribblingPad> findAllNotDeleted() throws SQLException {
		final QueryBuilder<ScribblingPad, UUID> qb = queryBuilder();
		return qb.where().eq("deleted", false).query();
	}

	public Tag findOrCreateTag(final String newTag, final Dao<Tag, UUID> tagDao)
			throws SQLException {
		final QueryBuilder<Tag, UUID> tqb = tagDao.queryBuilder();
		// If several rows share the text, the first one returned is used. With none, a new Tag is
		// created, so repeated calls with the same text reuse one row.
		final List<Tag> existingTags = tqb.where().eq("tag", newTag).query();
		Tag tag;
		if (existingTags != null && existingTags.size() > 0) {
			tag = existingTags.get(0);
		} else {
			tag = new Tag();
			tag.setTag(newTag);
			tagDao.createIfNotExists(tag);
		}
		return tag;
	}

	public List<ScribblingPad> findPadsForTag(final int tagId,
			final Dao<PadTag, UUID> padTagDao) throws SQLException {
		final QueryBuilder<PadTag, UUID> ptqb = padTagDao.queryBuilder();
		final List<PadTag> pts = ptqb.where().eq("tag_id", tagId).query();
		final List<ScribblingPad> pads = new ArrayList<ScribblingPad>();
		for (PadTag pt : pts) {
			// Refreshing reloads the PadTag together with its pad. Missing or soft-deleted pads
			// are skipped, so the list can be shorter than the PadTag count.
			padTagDao.refresh(pt);
			if (pt.getScribblingPad() != null) {
				if (!pt.getScribblingPad().isDeleted()) {
					pads.add(pt.getScribblingPad());
				}
			}
		}
		return pads;
	}

	public List<ScribblingPad> findPadsInFolder(final int folderId)
			throws SQLException {
		final QueryBuilder<ScribblingPad, UUID> qb = queryBuilder();
		return qb.where().eq("folder_id", folderId).and().eq("deleted", false)
				.query();
	}

	public List<ScribblingPad> findPadsWithoutFolder() throws SQLException {
		final QueryBuilder<ScribblingPad, UUID> qb = queryBuilder();
		// raw() inserts the fragment as written, and the parentheses keep the OR grouped under the
		// AND. Pads unlinked by removeFolderFromPadInFolder (-1) and by removePadFromFolder (null)
		// both match.
		return qb.where().eq("deleted", false).and()
				.raw("(folder_id IS NULL OR folder_id = -1)").query();
	}

	public List<Tag> findTagsForPad(final UUID uuid,
			final Dao<PadTag, UUID> padTagDao) throws SQLException {
		final QueryBuilder<PadTag, UUID> ptqb = padTagDao.queryBuilder();
		final List<PadTag> pts = ptqb.where().eq("scribblingpad_id", uuid)
				.query();
		final List<Tag> tags = new ArrayList<Tag>();
		for (PadTag pt : pts) {
			// Relies on the auto-refresh declared in PadTag to fill each tag, so no separate query
			// is made.
			tags.add(pt.getTag());
		}
		return tags;
	}

	/** Marks a pad as deleted instead of physically removing it. */
	public void markAsDeleted(final ScribblingPad scribblingPad)
			throws SQLException {
		scribblingPad.setDeleted(true);
		update(scribblingPad);
	}

	/** Removes the folder assignment from all pads in the given folder. */
	public void removeFolderFromPadInFolder(final int folderId)
			throws SQLException {
		final UpdateBuilder<ScribblingPad, UUID> ub = updateBuilder();
		// One statement sets -1, the folderless marker, on every pad in folderId without loading
		// the pads.
		ub.updateColumnValue("folder_id", -1);
		ub.where().eq("folder_id", folderId);
		ub.update();
	}

	/** Removes the folder association of a pad. */
	public void removePadFromFolder(final ScribblingPad scribblingPad)
			throws SQLException {
		scribblingPad.setFolder(null);
		update(scribblingPad);
	}

	public void removePadTag(final String newTag,
			final UUID scribblingpadId, final Dao<Tag, UUID> tagDao,
			final Dao<PadTag, UUID> padTagDao) throws SQLException {
		final QueryBuilder<Tag, UUID> tqb = tagDao.queryBuilder();
		final List<Tag> tags = tqb.where().eq("tag", newTag).query();
		// For each tag row with this text, unlinks it from this pad, then deletes the tag if no
		// PadTag rows still point at it.
		for (final Tag tag : tags) {
			final QueryBuilder<PadTag, UUID> ptqb = padTagDao.queryBuilder();
			final List<PadTag> pts = ptqb.where().eq("tag_id", tag.getId())
					.and().eq("scribblingpad_id", scribblingpadId).query();
			padTagDao.delete(pts);
			removeTagIfOrphan(tag.getId(), tagDao, padTagDao);
			final QueryBuilder<PadTag, UUID> pq = padTagDao.queryBuilder();
			final long pCount = pq.where().eq("tag_id", tag.getId()).countOf();
			if (pCount == 0) {
				tagDao.delete(tag);
			}
		}
	}

	public void removePadTagsFor(final UUID id, final Dao<Tag, UUID> tagDao,
			final Dao<PadTag, UUID> padTagDao) throws SQLException {
		final QueryBuilder<PadTag, UUID> ptqb = padTagDao.queryBuilder();
		final List<PadTag> pts = ptqb.where().eq("scribblingpad_id", id)
				.query();
		for (final PadTag pt : pts) {
			final DeleteBuilder<PadTag, UUID> dqb = padTagDao.deleteBuilder();
			dqb.where().eq("scribblingpad_id", id);
			dqb.delete();
			// The pad's PadTag rows are already gone at this point, so each of its tags is dropped
			// unless another pad still uses it.
			removeTagIfOrphan(pt.getTag().getId(), tagDao, padTagDao);
		}
	}

	public void removeTagIfOrphan(final long tagId, final Dao<Tag, UUID> tagDao,
			final Dao<PadTag, UUID> padTagDao) throws SQLException {
		final QueryBuilder<PadTag, UUID> pq = padTagDao.queryBuilder();
		// For example, a count of 2 keeps the tag, while 0 deletes it.
		final long pCount = pq.where().eq("tag_id", tagId).countOf();
		if (pCount == 0) {
			// removing tag which isn't used anymore
			final DeleteBuilder<Tag, UUID> dqb = tagDao.deleteBuilder();
			dqb.where().eq("id", tagId);
			dqb.delete();
		}
	}

	public boolean tagExists(final String newTag,
			final Dao<Tag, UUID> tagDao) throws SQLException {
		final QueryBuilder<Tag, UUID> tqb = tagDao.queryBuilder();
		final List<Tag> existingTags = tqb.where().eq("tag", newTag).query();
		return existingTags != null && existingTags.size() > 0;
	}

}
