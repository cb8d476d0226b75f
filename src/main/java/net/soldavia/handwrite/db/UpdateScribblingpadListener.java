/*
 * Wraps PadDaoImpl.update so callers get true on success; a SQLException is logged and turned into
 * false instead of being thrown.
 */
package net.soldavia.handwrite.db;

import android.util.Log;

import java.sql.SQLException;

public class UpdateScribblingpadListener {

    PadDaoImpl padDao;
    public static final String TAG = "UpdateScribblingpadListener";

    public UpdateScribblingpadListener(PadDaoImpl padDao) {
        this.padDao = padDao;
    }

    public boolean updateScribblingPad(ScribblingPad padData) {
        try {
            // ORMLite updates the row whose id matches padData's id.
            padDao.update(padData);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "error while updating scribbling pad:", e);
        }
        return false;
    }
}
