/*
 * Decides from the screen width in dp whether the main menu is shown in the activity's options
 * menu or in a bottom toolbar, and how many preset bookmark items it shows. updateVisibilities
 * must run with a non-null options menu before the other methods, because it sets the
 * useBottomToolbar flag that isUseBottomToolbar reports and setBarsVisible consults. While the
 * bottom toolbar hosts the menu, its item clicks are forwarded to DrawActivity's undo, redo,
 * showall, fullscreen and activatePreset methods.
 */
package net.soldavia.handwrite.ui;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.soldavia.handwrite.DrawActivity;
import net.soldavia.handwrite.R;

public class ToolbarCoordinator {

    /**
     * Same object as drawActivity, kept as an AppCompatActivity for the menu inflater used when
     * the options menu hosts the items.
     */
    private final AppCompatActivity activity;
    private final DrawActivity drawActivity;
    private final Toolbar bottomToolbar;
    private final View colorBar;
    private final View toolbarView;
    private final View pageInfoText;
    /**
     * False until updateVisibilities runs with a non-null menu; setBarsVisible changes
     * bottomToolbar only while it is true.
     */
    private boolean useBottomToolbar;

    public ToolbarCoordinator(DrawActivity activity, Toolbar toolbar, View colorBar, View toolbarView, View pageInfoText) {
        this.drawActivity = activity;
        this.activity = activity;
        this.bottomToolbar = toolbar;
        this.colorBar = colorBar;
        this.toolbarView = toolbarView;
        this.pageInfoText = pageInfoText;
    }

    public boolean isUseBottomToolbar() {
        return useBottomToolbar;
    }

    /**
     * Passing true for visible makes the bars VISIBLE and false sets them GONE.
     */
    public void setBarsVisible(boolean visible, boolean showColorBar) {
        // toolbarView, colorBar and pageInfoText are each null-checked before use.
        if (toolbarView != null) {
            toolbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (useBottomToolbar) {
            bottomToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // When showColorBar is false the color bar is hidden whatever visible says.
        if (colorBar != null && showColorBar) {
            colorBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (colorBar != null) {
            colorBar.setVisibility(View.GONE);
        }
    }

    public void updateVisibilities(Configuration newConfig, Menu optionsMenu) {
        // With a null options menu nothing changes, so useBottomToolbar keeps its previous value.
        if (optionsMenu != null) {
            int numPresets;
            // Width bands in dp: above 800 gives the options menu with four presets, 701 to 800
            // the options menu with two, 501 to 700 the bottom toolbar with four, and 500 or less
            // the bottom toolbar with two; for example, 600 dp picks the bottom toolbar and four
            // presets.
            if (newConfig.screenWidthDp > 700) {
                useBottomToolbar = false;
                if (newConfig.screenWidthDp <= 800) {
                    numPresets = 2;
                } else {
                    numPresets = 4;
                }
            } else {
                useBottomToolbar = true;
                if (newConfig.screenWidthDp <= 500) {
                    numPresets = 2;
                } else {
                    numPresets = 4;
                }
            }
            if (pageInfoText != null) {
                // The page info is hidden only when the smallest screen width is under 480 dp and
                // the options menu is in use.
                pageInfoText.setVisibility(newConfig.smallestScreenWidthDp < 480 && !useBottomToolbar ? View.GONE : View.VISIBLE);
            }

            // Both hosts are cleared before one is inflated, so repeated configuration changes
            // never duplicate items and the host not in use stays empty.
            bottomToolbar.getMenu().clear();

            optionsMenu.clear();
            Menu menu = optionsMenu;
            if (useBottomToolbar) {
                bottomToolbar.inflateMenu(R.menu.mainmenu);
                // From here menu refers to whichever host received the items, so the preset step
                // below works on either one.
                menu = bottomToolbar.getMenu();
                bottomToolbar.setVisibility(View.VISIBLE);
                // The listener is replaced on each call; bookmark_1 to bookmark_4 map to preset
                // indexes 0 to 3, and every click, matched or not, is reported as handled.
                bottomToolbar.setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();

                    if (id == R.id.undo) {
                        drawActivity.undo();
                    } else if (id == R.id.redo) {
                        drawActivity.redo();
                    } else if (id == R.id.showall) {
                        drawActivity.showall();
                    } else if (id == R.id.fullscreen) {
                        drawActivity.fullscreen();
                    } else if (id == R.id.bookmark_1) {
                        drawActivity.activatePreset(0);
                    } else if (id == R.id.bookmark_2) {
                        drawActivity.activatePreset(1);
                    } else if (id == R.id.bookmark_3) {
                        drawActivity.activatePreset(2);
                    } else if (id == R.id.bookmark_4) {
                        drawActivity.activatePreset(3);
                    }
                    return true;
                });

            } else {
                activity.getMenuInflater().inflate(R.menu.mainmenu, optionsMenu);
                bottomToolbar.setVisibility(View.GONE);
            }

            // Only the third and fourth bookmarks are toggled, while the first two stay as
            // inflated; findItem results are null-checked in case the menu lacks those ids.
            if (numPresets == 2) {
                MenuItem menuItem = menu.findItem(R.id.bookmark_3);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
                menuItem = menu.findItem(R.id.bookmark_4);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            } else if (numPresets == 4) {
                MenuItem menuItem = menu.findItem(R.id.bookmark_3);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
                menuItem = menu.findItem(R.id.bookmark_4);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            }
        }
    }

}
