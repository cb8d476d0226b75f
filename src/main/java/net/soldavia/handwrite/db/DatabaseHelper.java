/*
 * Opens handwrite.db through ORMLite, creates or migrates its four tables, and hands out one
 * cached DAO per entity. Each getter creates its DAO on first use and reuses it until close clears
 * every cache. onCreate builds the current schema directly, while onUpgrade applies only the steps
 * an older version lacks.
 */
package net.soldavia.handwrite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

import net.soldavia.handwrite.R;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String DATABASE_NAME = "handwrite.db";
	/**
	 * Databases stored with a lower version go through onUpgrade when opened; new installs go
	 * through onCreate.
	 */
	public static final int DATABASE_VERSION = 4;
	private PadDaoImpl dao = null;
	private Dao<PadTag, UUID> padTagDao;
	private Dao<Folder, Integer> folderDao;
	private Dao<Tag, UUID> tagDao;
	private RuntimeExceptionDao<ScribblingPad, UUID> runtimeDao = null;

	public DatabaseHelper(final Context context) {
		// The raw resource is the table config written by DatabaseConfigUtil, from which ORMLite
		// builds its table definitions.
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_config);
		this.padTagDao = null;
		this.folderDao = null;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the caches after closing makes the next getter call ask ORMLite for a DAO
		// again, instead of returning one tied to the closed helper.
		dao = null;
		runtimeDao = null;
		tagDao = null;
		folderDao = null;
		padTagDao = null;
	}

	public PadDaoImpl getDao() throws SQLException {
		if (dao == null) {
			// The cast holds only if ORMLite is set up to build PadDaoImpl for ScribblingPad;
			// otherwise it throws ClassCastException.
			dao = (PadDaoImpl) getDao(ScribblingPad.class);
		}
		return dao;
	}

	public Dao<Folder, Integer> getFolderDao() throws SQLException {
		if (folderDao == null) {
			folderDao = getDao(Folder.class);
		}
		return folderDao;
	}

	public Dao<PadTag, UUID> getPadTagDao() throws SQLException {
		if (padTagDao == null) {
			this.padTagDao = getDao(PadTag.class);
		}
		return padTagDao;
	}

	public RuntimeExceptionDao<ScribblingPad, UUID> getSimpleDataDao() {
		if (runtimeDao == null) {
			runtimeDao = getRuntimeExceptionDao(ScribblingPad.class);
		}
		return runtimeDao;
	}

	public Dao<Tag, UUID> getTagDao() throws SQLException {
		if (tagDao == null) {
			tagDao = getDao(Tag.class);
		}
		return tagDao;
	}

	@Override
	public void onCreate(final SQLiteDatabase database,
			final ConnectionSource source) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// Creates all four tables for a fresh install; the getter calls after that only fill
			// the DAO caches. A failure is rethrown unchecked.
			TableUtils.createTable(connectionSource, ScribblingPad.class);
			TableUtils.createTable(connectionSource, Tag.class);
			TableUtils.createTable(connectionSource, PadTag.class);
			TableUtils.createTable(connectionSource, Folder.class);
			getDao();
			getPadTagDao();
			getTagDao();
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase database,
			final ConnectionSource source, final int oldVersion,
			final int newVersion) {
		// The steps are cumulative. A version-1 database runs all three blocks, version 2 runs the
		// last two, and version 3 only adds the folder table and column.
		if (oldVersion == 1) {
			try {
				Log.i(DatabaseHelper.class.getName(), "onUpgrade");
				TableUtils.createTable(connectionSource, PadTag.class);
				TableUtils.createTable(connectionSource, Tag.class);
				getDao();
				getPadTagDao();
				getTagDao();
			} catch (final SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "Can't upgrade database",
						e);
				throw new RuntimeException(e);
			}
		}
		if (oldVersion <= 2) {
			try {
				Log.i(DatabaseHelper.class.getName(), "onUpgrade");
				// Existing pads get deleted set to 0, so findAllNotDeleted still lists them.
				getDao()
						.executeRaw(
								"ALTER TABLE scribblingpad ADD COLUMN deleted INTEGER DEFAULT 0;");
				getDao();
				getPadTagDao();
				getTagDao();
			} catch (final SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "Can't upgrade database",
						e);
				throw new RuntimeException(e);
			}
		}
		if (oldVersion <= 3) {
			try {
				Log.i(DatabaseHelper.class.getName(), "onUpgrade");
				TableUtils.createTable(connectionSource, Folder.class);
				// Existing pads get folder_id -1, the value findPadsWithoutFolder treats as having
				// no folder.
				getDao()
						.executeRaw(
								"ALTER TABLE scribblingpad ADD COLUMN folder_id INTEGER DEFAULT -1;");
				getDao();
				getPadTagDao();
				getTagDao();
				getFolderDao();
			} catch (final SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "Can't upgrade database",
						e);
				throw new RuntimeException(e);
			}
		}
	}
}
