package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the script to its file, asking for one the first time.
 */
final class SaveScriptListener extends SelectionAdapter {
    private final SqlTab tab;

    SaveScriptListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // False reuses the script's file and asks only when no file is set.
        tab.save(false);
    }
}
