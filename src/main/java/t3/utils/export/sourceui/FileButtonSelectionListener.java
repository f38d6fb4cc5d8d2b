/*
 * Handles selection of the file option on an ExportTargetPanel. When the option turns on, the path
 * field is re-enabled and the unit gets a FileSource target: the field's text if it is non-empty
 * and valid, otherwise a default path built from the stored options and export name. The field is
 * then rewritten from that target and onChange fires. Deselection events are ignored.
 */
package t3.utils.export.sourceui;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.FileSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.ExportPaths;

class FileButtonSelectionListener extends SelectionAdapter {
    final ExportTargetPanel owner;

    FileButtonSelectionListener(ExportTargetPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.owner.fileButton.getSelection()) {
            this.owner.pathField.setEnabled(true);

            // Empty or invalid text is not reused, so the target falls back to the default
            // location instead.
            if (Strings.isNullOrEmpty(this.owner.pathField.getValue()) || !this.owner.pathField.isValid()) {
                String defaultPath = ExportPaths.defaultPath(this.owner.exportOptions.getDefaultPath(),
                        this.owner.exportConfig, this.owner.exportOptions.exportName,
                        this.owner.exportOptions.getDefaultFileName());

                // Joins the default path's segments with the platform separator, the same way the
                // panel does for typed paths.
                Path path = Paths.get(String.join(File.separator,
                        ExportPaths.pathSegments(defaultPath, this.owner.exportOptions.exportName)));
                this.owner.exportConfig.setTarget(new ExportTarget(FileSource.of(path)));
            } else {
                this.owner.exportConfig.setTarget(new ExportTarget(FileSource.of(Paths.get(this.owner.pathField.getValue()))));

                this.owner.onChange.run();
            }

            // Needs the FileSource target set just above; the field then shows exactly the path
            // that target holds.
            this.owner.setPathFromOutput();

            this.owner.onChange.run();
        }
    }
}
