package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.model.ExportItem;

/**
 * Adds or removes one item from the dump export to match its checkbox.
 */
class ItemToggleListener extends SelectionAdapter {
    final ExportItem item;
    final MongodumpPage page;

    ItemToggleListener(MongodumpPage page, ExportItem item) {
        this.page = page;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if((( Button) event.widget).getSelection()) {
            page.export.include(item);
        } else {
            page.export.exclude(item);
        }
        // Runs for both include and exclude, so every toggle is reported.
        page.deferredCallback.run();
    }
}
