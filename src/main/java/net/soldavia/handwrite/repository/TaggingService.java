/*
 * Runs pad tag database work on a supplied executor and posts results back to the activity's UI
 * thread. createTag and removeTag link or unlink a named tag and then run a success callback.
 * reloadTags gathers the pad's tags and, optionally, the full tag vocabulary, and reports them
 * through TagUpdateListener. A TagHelper is created lazily and shared by getColorForTag and
 * reloadTags.
 */
package net.soldavia.handwrite.repository;

import android.app.Activity;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.PadTag;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.db.Tag;
import net.soldavia.handwrite.util.TagHelper;

public class TaggingService {
    private static final String TAG = "TaggingService";
    private final Activity activity;
    private final DatabaseHelper dbHelper;
    private final ExecutorService executorService;
    private TagHelper tagHelper;


    public TaggingService(Activity activity, DatabaseHelper dbHelper, ExecutorService executorService) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.executorService = executorService;
    }

    /**
     * The helper is built on first use and reused. It is reached both from executor tasks and from
     * getColorForTag's calling thread.
     */
    private TagHelper getTagHelper() {
        if(tagHelper == null){
            tagHelper = new TagHelper(dbHelper, activity);
        }
        return tagHelper;
    }

    /**
     * The tag is looked up by name or created, then linked to the pad through a PadTag row.
     * runOnSuccess runs on the UI thread only after both writes succeed. On SQLException the error
     * is only logged and the callback never runs.
     */
    public void createTag(ScribblingPad pad, String answer, Runnable runOnSuccess) {
        executorService.submit((() -> {
            try {
                Tag tag;
                tag = dbHelper.getDao().findOrCreateTag(answer, dbHelper.getTagDao());
                PadTag padTag = new PadTag();
                padTag.setScribblingPad(pad);
                padTag.setTag(tag);
                dbHelper.getPadTagDao().createIfNotExists(padTag);
                activity.runOnUiThread(runOnSuccess);
            } catch (SQLException e) {
                Log.e(TAG, "error during tag creation: ", e);
            }
        }));
    }

    public int getColorForTag(String s) {
        return getTagHelper().getColorForTag(s);
    }

    /**
     * Both lists are filled on the executor thread. When loadAll is false the vocabulary stays
     * empty. Otherwise TagHelper's tags come first, then any defaultTags resource entries not
     * already present. For example, a stored tag "work" plus defaults "work" and "home" gives a
     * vocabulary of work, home.
     */
    public void reloadTags(ScribblingPad pad, boolean loadAll, TagUpdateListener listener) {
        executorService.submit(() -> {
            try {
                List<String> currentPadTags = new ArrayList<>();
                for (Tag t : dbHelper.getDao().findTagsForPad(pad.getId(), dbHelper.getPadTagDao())) {
                    currentPadTags.add(t.getTag());
                }
                List<String> tagVocabulary = new ArrayList<>();
                if (loadAll) {
                    getTagHelper().reloadTags(tagVocabulary);
                    for (String s : activity.getResources().getStringArray(R.array.defaultTags)) {
                        if (!tagVocabulary.contains(s)) {
                            tagVocabulary.add(s);
                        }
                    }
                }
                activity.runOnUiThread(() -> listener.onTagsUpdated(currentPadTags, tagVocabulary));
            } catch (SQLException e) {
                Log.e(TAG, "error while getting tags: ", e);
                // Failures reach the listener through onError, also on the UI thread.
                activity.runOnUiThread(() -> listener.onError(e));
            }
        });
    }

    /**
     * The pad's link to the named tag is deleted. As with createTag, a failure is only logged and
     * runOnSuccess is skipped.
     */
    public void removeTag(ScribblingPad pad, String tag, Runnable runOnSuccess) {
        executorService.submit((() -> {
            try {
                dbHelper.getDao().removePadTag(tag, pad.getId(), dbHelper.getTagDao(), dbHelper.getPadTagDao());
                activity.runOnUiThread(runOnSuccess);
            } catch (SQLException e) {
                Log.e(TAG, "Error while deleting tag: ", e);
            }
        }));
    }

    /**
     * Both callbacks are delivered on the UI thread.
     */
    public interface TagUpdateListener {
        void onTagsUpdated(List<String> currentPadTags, List<String> tagVocabulary);
        void onError(Exception e);
    }
}
