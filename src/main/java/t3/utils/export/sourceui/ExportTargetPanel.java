/*
 * Builds and maintains the export target section for one ExportUnit. Collection-format units get a
 * drag-and-drop control whose target can be picked in a dialog, copied as text or set by dropping
 * a tree node. Other units get an optional clipboard/file radio pair plus a validated path field,
 * and accepted text in that field becomes a FileSource target on the unit. Target changes are
 * reported through the onChange callback. The initializing flag is raised while the path field is
 * built or rebuilt, so that its first value does not overwrite a target the unit already has.
 */
package t3.utils.export.sourceui;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.ApplicableChangeType;
import app.eldanex.gui.DragAndDropComposite;
import mongo.utils.NameValidator;
import mongo.utils.Platform;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportOptions;
import t3.utils.export.FileSource;
import t3.utils.export.ImportSource;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.DirectorySource;
import t3.utils.export.source.ExportSourceUtil;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.ExportPaths;
import t3.utils.export.tab.ExportTargetDialog;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.JsonExportUnit;
import app.utils.gui.ValidatedTextField;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.opentree.DataContext;
import t3.utils.opentree.SelectableNode;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class ExportTargetPanel extends Composite {
    /**
     * Owned by the panel and released by the dispose listener that buildUi registers.
     */
    private final Cursor waitCursor;
    private Label titleLabel;
    private Composite targetComposite;
    private Label destinationLabel;
    private DragAndDropComposite targetControl;
    private Composite optionsComposite;
    /**
     * Both radio buttons exist only when showClipboard is true and the unit is not a collection
     * export; in every other case they stay null.
     */
    Button fileButton;
    Button clipboardButton;
    /**
     * A new instance replaces this one on each configurePathField call, so listeners must read
     * this field rather than keep an old reference.
     */
    ValidatedTextField pathField;
    ExportOptions exportOptions;
    Runnable onChange;
    private String baseName;
    private boolean showClipboard;
    /**
     * Consulted by ClipboardSelectionListener before it switches the unit's target to the
     * clipboard.
     */
    Function<ExportUnit, Boolean> canUseClipboard;
    ExportUnit exportConfig;
    /**
     * True only while buildUi runs and while updateTarget rebuilds the field; applySelectedPath
     * reads it.
     */
    private boolean initializing;
    /**
     * Last text reported by the export unit's listener; browseForPath opens its dialog there
     * instead of at the default path.
     */
    private Optional<String> selectedPath = Optional.empty();

    public ExportTargetPanel(Composite parent, int style, ExportUnit exportConfig, ExportOptions exportOptions,
            Runnable onChange, String baseName, Function<ExportUnit, Boolean> canUseClipboard, boolean showClipboard) {
        super(parent, style);
        this.waitCursor = new Cursor(getDisplay(), 21);

        this.onChange = onChange;
        this.canUseClipboard = canUseClipboard;
        this.exportOptions = exportOptions;
        this.baseName = baseName;
        this.showClipboard = showClipboard;

        this.exportConfig = exportConfig;

        // Wrapping buildUi in the flag keeps the path field's initial setValue from replacing a
        // target the unit already has.
        this.initializing = true;
        buildUi();
        this.initializing = false;

        // Registered only after the UI exists; updates that arrive after the panel is disposed are
        // dropped.
        this.exportConfig.addListener(text -> {
            if (!AsyncUtils.isDisposed(this)) {
                this.selectedPath = Optional.ofNullable(text);
            }
        });
    }

    private void buildUi() {
        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 8).build());
        setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

        this.titleLabel = new Label(this, 0);
        this.titleLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        this.titleLabel.setText("Export target");

        this.targetComposite = new Composite(this, 0);
        // One extra column is reserved when the clipboard option is shown.
        this.targetComposite.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(this.showClipboard ? 4 : 3).build());
        this.targetComposite.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

        // Collection units show their target collection (unset at first); the others a file or the clipboard.
        if (this.exportConfig.getFormat() == ExportFormat.COLLECTION) {
            this.targetControl = new DragAndDropComposite(this.targetComposite, ApplicableChangeType.CHANGE_TARGET,
                    () -> this.exportConfig.getTarget().getDisplayName(), () -> {
                        // Dialog is seeded with the source and the current collection target; only
                        // a return value of 0 applies the chosen target, refreshes the control and
                        // fires onChange.
                        ExportTargetDialog dialog = new ExportTargetDialog(getShell(), this.exportConfig.getSource(),
                                this.exportConfig.getTarget().getCollectionTarget());
                        dialog.create();
                        if (dialog.open() == 0) {
                            this.exportConfig.setTarget(new ExportTarget(dialog.getTarget()));
                            this.targetControl.setContentPiece(this.exportConfig.getTarget());
                            this.onChange.run();
                        }
                    }, () -> {
                        // Copies the target's display name as plain text; the finally block
                        // releases the clipboard handle even if setContents throws.
                        Clipboard clipboard = null;
                        try {
                            TextTransfer instance = TextTransfer.getInstance();

                            clipboard = new Clipboard(Display.getDefault());
                            clipboard.setContents(new Object[] { this.exportConfig.getTarget().getDisplayName() },
                                    new Transfer[] { instance });
                        } finally {
                            if (clipboard != null && !clipboard.isDisposed()) {
                                clipboard.dispose();
                            }
                        }
                    }, list -> {
                        // Only a single dropped collection node is accepted as target
                        if (((List) list).size() == 1) {
                            DataContext dataContext = (DataContext) ((List) list).get(0);
                            // Read-only, system and virtual nodes fail this test and fall through
                            // to the generic error below.
                            if (dataContext instanceof SelectableNode && !ExportSourceUtil.isReadOnly(dataContext)
                                    && !ExportSourceUtil.isSystem(dataContext) && !ExportSourceUtil.isVirtual(dataContext)) {
                                SelectableNode node = (SelectableNode) dataContext;
                                // Dropping the source collection onto itself shows a specific
                                // error and leaves the target unchanged.
                                if (this.exportConfig.getSource() instanceof CollectionSource
                                        && ((CollectionSource) this.exportConfig.getSource()).isSameCollection(
                                                node.getConnection().getId(), node.getDatabase().getName(), node.getName())) {
                                    Dialogs.showError(getShell(), "Invalid export target",
                                            "The target of a collection export cannot be the same as the source.");
                                    return;
                                }
                                ExportTarget target = new ExportTarget(node.getConnection().getId(),
                                        node.getDatabase().getName(), node.getName());
                                this.exportConfig.setTarget(new ExportTarget(target));
                                this.targetControl.setContentPiece(this.exportConfig.getTarget());
                                this.onChange.run();
                                return;
                            }
                        }
                        // Reached for drops of more than one node, for items that are not
                        // SelectableNode, and for rejected node kinds.
                        Dialogs.showError(getShell(), "Invalid export target",
                                "The target of a collection export must be another collection.");
                    });

            // Renders whatever target the unit already carries.
            this.targetControl.setContentPiece(this.exportConfig.getTarget());
        } else {
            this.optionsComposite = new Composite(this.targetComposite, 0);
            // Linux gets a horizontal gap of 10 between options, while other platforms get no gap
            // and a 10 indent on the file button instead.
            this.optionsComposite.setLayout(GridLayoutBuilder.create().margins(0, 2).columns(this.showClipboard ? 3 : 2)
                    .spacing(Platform.isLinux() ? 10 : 0, 7).build());
            this.optionsComposite.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());
            if (this.showClipboard) {
                this.clipboardButton = new Button(this.optionsComposite, 16);
                this.clipboardButton.setText("Clipboard");
                this.clipboardButton.addSelectionListener(new ClipboardSelectionListener(this));
                this.clipboardButton.setLayoutData(GridDataBuilder.create().build());
                // The clipboard is offered only for archive units, whose target is a file; for
                // other units the second button reads Folder.
                this.clipboardButton.setEnabled(this.exportConfig.isArchive());

                this.fileButton = new Button(this.optionsComposite, 16);
                this.fileButton.setText(this.exportConfig.isArchive() ? "File" : "Folder");
                this.fileButton.addSelectionListener(new FileButtonSelectionListener(this));
                this.fileButton.setLayoutData(GridDataBuilder.create().indent(Platform.isLinux() ? 0 : 10, 0).build());

                // Initial radio state mirrors the unit's target: clipboard only when the output is
                // a ClipboardSource, and file otherwise, including when the target is null.
                this.clipboardButton.setSelection(this.exportConfig.getTarget() != null
                        && this.exportConfig.getTarget().getOutput() instanceof ClipboardSource);

                this.fileButton.setSelection(!this.clipboardButton.getSelection());
            } else {
                this.destinationLabel = new Label(this.optionsComposite, 0);
                updateDestinationLabel();
            }
            // Created after the radio buttons, so it follows them in the options grid.
            configurePathField(this.optionsComposite, this.exportConfig);

            if (this.showClipboard) {
                // A clipboard target leaves the path field disabled, as ClipboardSelectionListener
                // does on later switches.
                this.pathField.setEnabled(!this.clipboardButton.getSelection());
            }
        }
        addDisposeListener(event -> {
            if (!this.waitCursor.isDisposed()) {
                this.waitCursor.dispose();
            }
        });
    }

    /**
     * Package-visible for ClipboardSelectionListener; resets the field to the suggestion built
     * from the stored default folder and file name.
     */
    final void refreshPathFromSettings() {
        this.pathField.setValue(ExportPaths.suggestedPath(this.exportOptions.getDefaultPath(), this.exportConfig,
                this.baseName, this.exportOptions.getDefaultFileName()));
    }

    /**
     * Precondition: the unit's target output is a FileSource, otherwise the cast throws;
     * FileButtonSelectionListener calls this right after setting one.
     */
    public void setPathFromOutput() {
        this.pathField.setValue(((FileSource) this.exportConfig.getTarget().getOutput()).getPath().toString());
    }

    /**
     * Changes only the stored option; the visible path is unaffected until the field is refreshed
     * or rebuilt.
     */
    public void setDefaultFileName(String name) {
        this.exportOptions.setDefaultFileName(name);
    }

    public void setDefaultFolder(String folder) {
        this.exportOptions.setDefaultPath(folder);
    }

    /**
     * Requires a non-collection unit, because optionsComposite is null otherwise, and a unit with
     * a non-null target. The field is rebuilt under the initializing flag, then the radio pair
     * follows the output: a FileSource selects file, any other non-null output selects clipboard,
     * and a null output leaves both buttons as they are.
     */
    public void updateTarget(ExportUnit unit) {
        this.initializing = true;
        configurePathField(this.optionsComposite, unit);
        this.initializing = false;

        ImportSource source = unit.getTarget().getOutput();
        if (this.showClipboard && source != null) {
            if (source instanceof FileSource) {
                this.fileButton.setSelection(true);
                this.clipboardButton.setSelection(false);
            } else {
                this.clipboardButton.setSelection(true);
                this.fileButton.setSelection(false);
            }
        }
        layout();
    }

    /**
     * Any previous field is hidden and disposed first, so the composite holds one field; the three
     * callbacks apply an accepted path, browse, and compute a suggestion.
     */
    private void configurePathField(Composite composite, ExportUnit unit) {
        if (this.pathField != null) {
            this.pathField.setVisible(false);
            this.pathField.dispose();
            this.pathField = null;
        }

        this.pathField = new ValidatedTextField(composite, path -> applySelectedPath(unit, path), () -> browseForPath(unit),
                () -> ExportPaths.suggestedPath(this.exportOptions.getDefaultPath(), unit, this.baseName,
                        this.exportOptions.getDefaultFileName()));

        // Validity and rejected text are pushed into the unit's target, and rejected text also
        // fires onChange; these listeners dereference the target, so it must exist when they run.
        this.pathField.addValidityListener(flag -> unit.getTarget().setValid(flag));
        this.pathField.addInvalidListener(text -> unit.getTarget().setPathText(text));
        this.pathField.addInvalidListener(text -> this.onChange.run());

        // Archive units must end with their file extension: with an extension of .json, the text
        // out/data fails and out/data.json passes; folder targets accept any text.
        this.pathField.setValidator(text -> unit.isArchive() ? text.endsWith(unit.getFileExtension()) : true);

        this.pathField.setErrorMessage(unit.isArchive() ? NameValidator.PATH_RULES : NameValidator.PATH_RULES_ALT);

        if (unit.isArchive()) {
            this.pathField.setInsertionMarker(unit.getFileExtension());
        }
        // A missing target or an empty path falls back to the default path; otherwise the unit's
        // own path text is shown again.
        if (unit.getTarget() == null || unit.getTarget().isPathEmpty()) {
            this.pathField.setValue(ExportPaths.defaultPath(this.exportOptions.getDefaultPath(), unit, this.baseName,
                    this.exportOptions.getDefaultFileName()));
        } else {
            this.pathField.setValue(unit.getTarget().getPathText());
        }
        composite.layout(true, true);
    }

    /**
     * The label exists only when the clipboard option is hidden for a non-collection unit.
     */
    public void updateDestinationLabel() {
        this.destinationLabel.setText("Destination " + (this.exportConfig.isArchive() ? "file" : "folder") + ":");

        layout(true, true);
    }

    /**
     * Re-checks the clipboard option against the unit's current archive mode. A non-archive unit
     * cannot keep a clipboard selection, so the file option is reselected and the path field
     * re-enabled before the button is disabled.
     */
    public void updateClipboardEnabled() {
        if (this.clipboardButton != null) {
            boolean archive = this.exportConfig.isArchive();
            if (!archive && this.clipboardButton.getSelection()) {
                this.clipboardButton.setSelection(false);
                this.fileButton.setSelection(true);
                this.pathField.setEnabled(true);
            }
            this.clipboardButton.setEnabled(archive);
        }
    }

    /**
     * Only JSON units with non-empty path text are touched. For a database source, text not ending
     * in .json is treated as a folder and gets the first of the source name's path segments plus
     * .json appended. With segment db1 and separator /, /tmp/out becomes /tmp/out/db1.json. For a
     * directory source, text ending in .json is cut back to its folder, so /tmp/out/a.json becomes
     * /tmp/out/.
     */
    public void fixPathSuffix() {
        if (this.pathField != null && this.exportConfig instanceof JsonExportUnit) {
            String text = this.pathField.getValue();
            if (text.length() > 0) {
                if (this.exportConfig.getSource() instanceof DatabaseSource && !text.endsWith(".json")) {
                    String sourceName = this.exportConfig.getSource().getDisplayName();
                    // A separator is inserted only if the text does not already end with one.
                    this.pathField.setValue(text
                            + (text.substring(text.length() - 1).equals(File.separator) ? "" : File.separator)
                            + (String) ExportPaths.pathSegments(sourceName, this.baseName).get(0) + ".json");
                } else if (this.exportConfig.getSource() instanceof DirectorySource && text.endsWith(".json")) {
                    this.pathField.setValue(text.substring(0, text.lastIndexOf(File.separator) + 1));
                }
            }
        }
    }

    /**
     * Only moves the caret to the end of the field; does nothing once the field is disposed.
     */
    public void revalidatePath() {
        if (!AsyncUtils.isDisposed(this.pathField)) {
            this.pathField.moveCaretToEnd();
        }
    }

    /**
     * Both dialogs start at the last path reported by the unit or, failing that, at the default
     * path, and their result is handed back to the path field.
     */
    private String browseForPath(ExportUnit unit) {
        if (unit.isArchive()) {
            // Archive units get a save-file dialog filtered on their extension, with all files as
            // a second choice, prefilled with both the file name and the full path.
            Path path = Paths.get((String) this.selectedPath.orElse(ExportPaths.defaultPath(
                    this.exportOptions.getDefaultPath(), unit, this.baseName, this.exportOptions.getDefaultFileName())));

            return AsyncUtils.chooseSaveFile(getShell(), "Select target file", true,
                    new String[] { "*" + unit.getFileExtension(), "*" },
                    Optional.of(new String[] { unit.getFormat() + " file (*" + unit.getFileExtension() + ")",
                            "All Files (*.*)" }),
                    Optional.of(path.getFileName().toString()), Optional.of(path.toString()));
        }

        return AsyncUtils.selectDirectory(getShell(), "Select Output Directory",
                Optional.of((String) this.selectedPath.orElse(ExportPaths.defaultPath(this.exportOptions.getDefaultPath(),
                        unit, this.baseName, this.exportOptions.getDefaultFileName()))));
    }

    /**
     * Accepted text is split by ExportPaths.pathSegments, joined with the platform separator into
     * a FileSource target, and then onChange fires.
     */
    private void applySelectedPath(ExportUnit unit, String path) {
        // While the UI is being built, an already configured target is kept
        if (!this.initializing || unit.getTarget() == null) {
            unit.setTarget(new ExportTarget(FileSource.of(
                    Paths.get(String.join(File.separator, ExportPaths.pathSegments(path, this.baseName))))));

            this.onChange.run();
        }
    }
}
