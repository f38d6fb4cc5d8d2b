package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab with inner tabs that keyboard commands can step through.
 */
public interface FindableTab {

    /** The inner tab folder that has the focus, or null. */
    CTabFolder getActiveTabFolder();
}
