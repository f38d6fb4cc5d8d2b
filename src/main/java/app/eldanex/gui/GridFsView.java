/*
 * Lists the files of one GridFS bucket in a table and carries out the GridFS menu's file actions
 * on the table's selection. The constructor opens the bucket once and fills the table through
 * reload(). Each row keeps its GridFSFile as item data, and selectedFiles() reads those back.
 * Actions that change the bucket call reload() afterwards so the table shows the new state.
 */
package app.eldanex.gui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.utils.connman.Connection;

/**
 * The files of one GridFS bucket: name, size, upload date and metadata, with the GridFS menu's
 * actions on the selected files.
 */
public class GridFsView extends Composite {

    private final Connection connection;
    private final String database;
    private final String bucketName;
    /**
     * Created once in the constructor from the connection's database and the bucket name, and used
     * by every action except the metadata edit.
     */
    private final GridFSBucket bucket;
    private final Table table;

    GridFsView(Composite parent, Connection connection, String database, String bucketName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.bucketName = bucketName;
        this.bucket = GridFSBuckets.create(connection.getDatabase(database), bucketName);
        setLayout(new FillLayout());
        table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        for (String h : new String[]{"File name", "Size", "Upload date", "Metadata"}) {
            TableColumn c = new TableColumn(table, SWT.NONE);
            c.setText(h);
            // The Metadata column is 300 pixels wide and the other three are 160.
            c.setWidth(h.equals("Metadata") ? 300 : 160);
        }
        // A double-click or Enter on a row (default selection) opens the first selected file, the
        // same as the View File menu item.
        table.addListener(SWT.DefaultSelection, e -> viewFile());
        reload();
    }

    /** Reads the bucket's file list again. */
    public void reload() {
        // Clears the rows first, so calling reload again rebuilds the list instead of appending to
        // it.
        table.removeAll();
        for (GridFSFile f : bucket.find()) {
            TableItem item = new TableItem(table, SWT.NONE);
            // The row keeps the GridFSFile itself, so the actions work on the file's id rather
            // than on the text shown.
            item.setData(f);
            // A file without metadata shows an empty cell instead of JSON.
            item.setText(new String[]{f.getFilename(), String.valueOf(f.getLength()), String.valueOf(f.getUploadDate()),
                f.getMetadata() == null ? "" : f.getMetadata().toJson()});
        }
    }

    public boolean hasSelection() {
        return table.getSelectionCount() > 0;
    }

    private List<GridFSFile> selectedFiles() {
        List<GridFSFile> files = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            files.add((GridFSFile) item.getData());
        }
        return files;
    }

    /** Shows the first selected file as text. */
    public void viewFile() {
        if (!hasSelection()) {
            return;
        }
        // Only the first selected file is shown, even when several rows are selected.
        GridFSFile f = selectedFiles().get(0);
        try (InputStream in = bucket.openDownloadStream(f.getObjectId())) {
            // Reads at most 64 * 1024 = 65536 bytes and decodes them as UTF-8, so a 100000-byte
            // file shows only its first 65536 bytes.
            byte[] data = in.readNBytes(64 * 1024);
            MessageDialog.openInformation(getShell(), f.getFilename(), new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            MessageDialog.openError(getShell(), "View File", e.getMessage());
        }
    }

    public void renameFile() {
        if (!hasSelection()) {
            return;
        }
        GridFSFile f = selectedFiles().get(0);
        InputDialog d = new InputDialog(getShell(), "Rename File", "New file name", f.getFilename(), null);
        // Cancelling the dialog leaves the file and the table unchanged.
        if (d.open() == Window.OK) {
            bucket.rename(f.getObjectId(), d.getValue());
            reload();
        }
    }

    /** Edits the metadata of the first selected file as JSON. */
    public void editMetadata() {
        if (!hasSelection()) {
            return;
        }
        GridFSFile f = selectedFiles().get(0);
        // A file without metadata starts the editor at "{}".
        InputDialog d = new InputDialog(getShell(), "Edit Meta Data", "Metadata (JSON)",
                f.getMetadata() == null ? "{}" : f.getMetadata().toJson(), null);
        if (d.open() == Window.OK) {
            try {
                // Writes the metadata field directly into the bucket's files collection, whose
                // name is the bucket name plus ".files" (bucket "fs" gives "fs.files"). Text that
                // Document.parse cannot read ends in the error dialog, and the table is then not
                // reloaded.
                connection.getDatabase(database).getCollection(bucketName + ".files").updateOne(
                        Filters.eq("_id", f.getId()), Updates.set("metadata", Document.parse(d.getValue())));
                reload();
            } catch (Exception e) {
                MessageDialog.openError(getShell(), "Edit Meta Data", e.getMessage());
            }
        }
    }

    /** Saves the selected files into a folder. */
    public void saveToDisk() {
        if (!hasSelection()) {
            return;
        }
        // The directory dialog returns null when cancelled, and then nothing is written.
        String folder = new DirectoryDialog(getShell()).open();
        if (folder == null) {
            return;
        }
        for (GridFSFile f : selectedFiles()) {
            // Only the last path part of the stored name is used, so "reports/q1.csv" is saved as
            // q1.csv in the chosen folder. A failure on one file shows an error and the loop goes
            // on with the next file.
            try (OutputStream out = new FileOutputStream(new java.io.File(folder, new java.io.File(f.getFilename()).getName()))) {
                bucket.downloadToStream(f.getObjectId(), out);
            } catch (Exception e) {
                MessageDialog.openError(getShell(), "Save To Disk", e.getMessage());
            }
        }
    }

    public void removeFiles() {
        if (hasSelection() && MessageDialog.openConfirm(getShell(), "Remove Files",
                "Remove " + table.getSelectionCount() + " file(s)?")) {
            // Deletes every selected file by id, then reloads once after all deletions.
            selectedFiles().forEach(f -> bucket.delete(f.getObjectId()));
            reload();
        }
    }

    /** Uploads the chosen files into the bucket. */
    public void addFiles() {
        FileDialog d = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        if (d.open() == null) {
            return;
        }
        for (String name : d.getFileNames()) {
            // The dialog returns bare names, which are joined to its filter path to open each
            // file. Each file is uploaded under its bare name, and a failure is reported per file
            // without stopping the others.
            try (InputStream in = new FileInputStream(new java.io.File(d.getFilterPath(), name))) {
                bucket.uploadFromStream(name, in, new GridFSUploadOptions());
            } catch (Exception e) {
                MessageDialog.openError(getShell(), "Add Files", e.getMessage());
            }
        }
        // Reloads even when some uploads failed, so the files that did upload are shown.
        reload();
    }
}
