/*
 * Builds a CSV import tab in a real SWT shell, points its file chooser at a temporary CSV file,
 * and checks the column types the tab infers and that its CsvOptions survive an XStream round trip
 * through a map. readCsv finds the CsvFileChooser by a depth-first search of the tab's child
 * widgets, so the tests work however deeply the chooser is nested.
 */
package t3.utils.export.csvimport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.thoughtworks.xstream.XStream;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.gui.CsvFileChooser;
import mongo.utils.XStreamFactory;
import t3.utils.export.ColumnType;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.ui.tabs.TabItemHost;

class CsvImportTabTest {

    @Test
    void csvFileIsReadWithInferredColumnTypes(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("people.csv");
        // The name column holds text and the age column whole numbers, so STRING and INT32 are
        // expected.
        Files.writeString(csv, "name,age\nAnn,30\nBob,41\n");
        Shell shell = new Shell(Display.getDefault());
        try {
            // no file named yet when the CSV file is chosen: the tab just has no source
            CsvImportTab tab = readCsv(shell, csv);
            assertArrayEquals(new ColumnType[]{ColumnType.STRING, ColumnType.INT32}, tab.csvOptions.columnTypes);
        } finally {
            // Disposing the shell also disposes the folder and tab created in it.
            shell.dispose();
        }
    }

    @Test
    void csvOptionsOfAReadFileAreSavedInATaskFile(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("people.csv");
        Files.writeString(csv, "name,age\nAnn,30\n");
        Shell shell = new Shell(Display.getDefault());
        try {
            CsvImportTab tab = readCsv(shell, csv);
            // written as TaskManager writes a saved task's map
            XStream xStream = XStreamFactory.create();
            // The comparison goes through CsvOptions.equals on the options rebuilt by fromMap.
            assertEquals(tab.csvOptions, CsvOptions.fromMap((Map) xStream.fromXML(xStream.toXML(tab.csvOptions.toMap()))));
        } finally {
            shell.dispose();
        }
    }

    /** A new CSV import tab that reads the file chosen in it. */
    private static CsvImportTab readCsv(Shell shell, Path csv) {
        CTabFolder folder = new CTabFolder(shell, SWT.NONE);
        CsvImportTab tab = CsvImportTab.create(folder, new TabItemHost(folder, SWT.NONE), "CSV Import", null, null, null);
        // useCsvFile(true) selects the file source; setting the chooser's value then loads the
        // file into csvOptions, which the tests read right after.
        tab.useCsvFile(true);
        find(tab).setValue(csv.toString());
        return tab;
    }

    private static CsvFileChooser find(Composite parent) {
        for (Control c : parent.getChildren()) {
            // Takes the control itself if it is a chooser, otherwise searches inside it when it is
            // a composite, and moves on to the next child when nothing turns up.
            CsvFileChooser found = c instanceof CsvFileChooser ? (CsvFileChooser) c : c instanceof Composite ? find((Composite) c) : null;
            if (found != null) {
                return found;
            }
        }
        // Null when there is no chooser, and readCsv would then fail with a NullPointerException.
        return null;
    }
}
