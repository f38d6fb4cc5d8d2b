/*
 * Handles one option checkbox on the mongodump page. It casts the event widget to Button, so it
 * must be registered on a Button. It runs the page's deferred callback after every toggle.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.dump.DumpOption;

/**
 * Adds or removes one mongodump option of the dump export to match its checkbox.
 */
class ItemToggleListener extends SelectionAdapter {
    final DumpOption item;
    final MongodumpPage page;

    ItemToggleListener(MongodumpPage page, DumpOption item) {
        this.page = page;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if((( Button) event.widget).getSelection()) {
            page.export.addOption(item);
        } else {
            page.export.removeOption(item);
        }
        page.deferredCallback.run();
    }
}
