package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the script to a file the user chooses.
 */
final class SaveScriptAsListener extends SelectionAdapter {
    private final SqlTab tab;

    SaveScriptAsListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // True always asks for a file, even when the script already has one.
        tab.save(true);
    }
}
