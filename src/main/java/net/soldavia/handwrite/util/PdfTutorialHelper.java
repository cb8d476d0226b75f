/*
 * Creates the tutorial pad from two raw resources. A native document is copied to the pad's
 * storage file, and a PDF is copied to the PDF filename for the fixed name "tutorial". The pad is
 * then marked as a tutorial, updated in the database and linked to the tutorial tag.
 */
package net.soldavia.handwrite.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.PadTag;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.db.Tag;
import net.soldavia.handwrite.storage.SaveComponent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class PdfTutorialHelper {

    /**
     * Both streams are opened before the try so the finally block closes both. SQLException and
     * IOException propagate to the caller. If pad creation returns null, setName throws
     * NullPointerException.
     */
    public static void  createTutorial(Context context, DatabaseHelper databaseHelper) throws SQLException, IOException {
        InputStream tutorialInputStream = context.getResources().openRawResource(
                R.raw.tutorialhwsm);
        InputStream pdfTutorialInputStream = context.getResources().openRawResource(
                R.raw.tutorial);
        ScribblingPad pad;
        String filename;
        try {
            String storagePath = SaveComponent.getStoragePath(context);
            // The pad is first persisted with no folder; the name set just after is saved only by
            // the update further down.
            pad = new ImportHandler(context, databaseHelper, storagePath).createScribblingPad(null);
            pad.setName(context.getString(R.string.scribblingpad_tutorial));
            filename = SaveComponent.getCompleteFilename(pad.getId().toString(), context, storagePath);
            // Keyed by the fixed name "tutorial" rather than the pad id, so each call writes the
            // same PDF path.
            String pdfFilename = SaveComponent.getPdfFilename("tutorial",context);
            FileUtils.copyInputStreamToFile(tutorialInputStream, new File(filename));
            FileUtils.copyInputStreamToFile(pdfTutorialInputStream, new File(pdfFilename));
        } finally {
            IOUtils.closeQuietly(tutorialInputStream);
            IOUtils.closeQuietly(pdfTutorialInputStream);
        }
        pad.setFilename(filename);
        pad.setTutorial(true);
        databaseHelper.getDao().update(pad);

       // Reuses the tag if it already exists; otherwise the DAO creates it.
       Tag tag = databaseHelper.getDao().findOrCreateTag(context.getString(R.string.scribblingpad_tutorial_tag), databaseHelper.getTagDao());

        PadTag padTag = new PadTag();
        padTag.setScribblingPad(pad);
        padTag.setTag(tag);

        // createIfNotExists avoids adding a second link row if an equal one is already stored.
        databaseHelper.getPadTagDao().createIfNotExists(padTag);
    }
}
