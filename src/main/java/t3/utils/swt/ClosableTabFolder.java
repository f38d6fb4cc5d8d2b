package t3.utils.swt;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.tabs.TabFolder;

/** A themed tab folder whose tabs the code can close by their page. */
public class ClosableTabFolder extends TabFolder {

    public ClosableTabFolder(Composite parent) {
        super(parent, true);
    }

    /** Closes the tab that shows the page, disposing both. */
    public void closeTab(Control page) {
        // Only the first tab showing the page is closed. A page that no tab shows is left
        // undisposed.
        for (CTabItem item : getItems()) {
            if (item.getControl() == page) {
                item.dispose();
                page.dispose();
                return;
            }
        }
    }
}
