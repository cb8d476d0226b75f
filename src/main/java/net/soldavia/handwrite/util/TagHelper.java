package net.soldavia.handwrite.util;

import android.content.Context;
import android.graphics.Color;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.db.DatabaseHelper;

/**
 * The type Tag helper.
 */
public class TagHelper {
    /**
     * The Database helper.
     */
    DatabaseHelper databaseHelper;

    /**
     * The Tag list.
     */
    List<String> tagList = new ArrayList<String>();

    /**
     * The Context.
     */
    Context context;

    /**
     * The Tag colors.
     */
    public static int[] tagColors ={R.color.tag1, R.color.tag2,  R.color.tag3, R.color.tag4};

    /**
     * Instantiates a new Tag helper.
     *
     * @param databaseHelper the database helper
     * @param context        the context
     */
    public TagHelper(DatabaseHelper databaseHelper, Context context) {
        super();
        this.databaseHelper = databaseHelper;
        this.context = context;
    }

    /**
     * Already has tag boolean.
     *
     * @param list the list
     * @param tag  the tag
     * @return the boolean
     */
    public static boolean alreadyHasTag(TagView list, String tag) {
        boolean ret = false;
        // This is an exact, case-sensitive match on each tag's text, and it stops at the first hit.
        for (Tag curTag :list.getTags()) {
            if (curTag.text.equals(tag)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Gets color for index.
     *
     * @param i the index
     * @return the color for index, blue if it cannot be resolved
     */
    public int getColorForIndex(int i) {
        // The index wraps by tagColors.length, e.g. i = 5 gives 5 % 4 = 1, the second color. A
        // negative i yields a negative index; the exception is caught and blue is returned.
        int ret=Color.BLUE;
        try {
            ret = context.getResources().getColor(tagColors[i % tagColors.length]);
        }  catch (Throwable ignored) {

        }
        return ret;
    }

    /**
     * Gets color for tag.
     *
     * @param tag the tag
     * @return the color for tag, blue if it cannot be resolved
     */
    public int getColorForTag(String tag) {
        int ret=Color.BLUE;
        try {
            // Math.abs of Integer.MIN_VALUE stays negative, and a null tag throws. Both cases end
            // in the catch and return blue.
            ret = context.getResources().getColor(tagColors[Math.abs(tag.hashCode()) % tagColors.length]);
        }  catch (Throwable ignored) {

        }
        return ret;
    }

    /**
     * Gets tag list.
     *
     * @return the tag list
     */
    public List<String> getTagList() {
        // Returns the live list, which reloadTags() clears and refills in place.
        return tagList;
    }

    /**
     * Reload tags.
     *
     * @throws SQLException the sql exception
     */
    public void reloadTags() throws SQLException {
        reloadTags(tagList);
    }

    /**
     * Reload tags.
     *
     * @param tagL the list to fill with the stored tags
     * @throws SQLException the sql exception
     */
    public void reloadTags(List<String> tagL) throws SQLException {
        // The list is cleared before the query, so if the query throws SQLException the list is
        // left empty.
        tagL.clear();
        List<net.soldavia.handwrite.db.Tag> tagsL = databaseHelper.getTagDao().queryForAll();
        for (net.soldavia.handwrite.db.Tag tag : tagsL) {
            tagL.add(tag.getTag());
        }
    }
}
