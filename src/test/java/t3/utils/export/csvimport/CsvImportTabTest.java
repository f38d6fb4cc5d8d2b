package t3.utils.export.csvimport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.gui.CsvFileChooser;
import t3.utils.export.ColumnType;
import t3.utils.ui.tabs.TabItemHost;

class CsvImportTabTest {

    @Test
    void csvFileIsReadWithInferredColumnTypes(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("people.csv");
        Files.writeString(csv, "name,age\nAnn,30\nBob,41\n");
        Shell shell = new Shell(Display.getDefault());
        try {
            CTabFolder folder = new CTabFolder(shell, SWT.NONE);
            CsvImportTab tab = CsvImportTab.create(folder, new TabItemHost(folder, SWT.NONE), "CSV Import", null, null, null);
            // no file named yet: the tab just has no source
            tab.useCsvFile(true);
            find(tab).setValue(csv.toString());
            assertArrayEquals(new ColumnType[]{ColumnType.STRING, ColumnType.INT32}, tab.csvOptions.columnTypes);
        } finally {
            shell.dispose();
        }
    }

    private static CsvFileChooser find(Composite parent) {
        for (Control c : parent.getChildren()) {
            CsvFileChooser found = c instanceof CsvFileChooser ? (CsvFileChooser) c : c instanceof Composite ? find((Composite) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
