/*
 * Builds a JFace dialog for editing export defaults: target folder, file-name pattern, replacement
 * for OS-reserved characters, and cursor timeout. The constructor copies values from an
 * ExportOptions, and the widgets, together with the small package-private listener classes, write
 * each edit back into the dialog's fields. getExportOptions packs those fields into a new
 * ExportOptions, and saveDefaults writes the same fields to the ExportTab settings node. The OK
 * and Set as default buttons are enabled only while both the path and the file name are valid.
 * Every text listener calls updateButtons after a change to enforce this.
 */
package t3.utils.export.tab;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import mongo.utils.NameValidator;
import mongo.utils.Platform;
import t3.utils.export.ExportOptions;
import app.utils.gui.FontKey;
import app.utils.gui.FontRegistry;
import app.utils.gui.ValidatedTextField;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.importexport.DateTokens;
import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;

public class ExportOptionsDialog extends Dialog {

    /**
     * Tooltip for a rejected file name. It is built once per dialog from the OS-specific rules in
     * buildInvalidPathMessage.
     */
    final String invalidPathTip = buildInvalidPathMessage();
    /**
     * Written by FileNameListener on every file name edit, including the initial setText. It
     * starts true, so an empty field never blocks the buttons.
     */
    boolean nameValid = true;
    /**
     * Package-private so that CursorTimeoutListener can write it directly.
     */
    boolean disableCursorTimeout;
    private String defaultPath;
    /**
     * Holds the last file name that passed validation, or the constructor value. An invalid edit
     * leaves the previous value in place.
     */
    String defaultFileName;
    private String invalidCharReplacement;

    private ValidatedTextField pathChooser;
    private Text replacementText;
    /**
     * Package-private, along with fileNameText, so the listener classes can read and change these
     * widgets.
     */
    Button cursorTimeoutCheckbox;
    private Button setDefaultButton;
    private Button okButton;
    Text fileNameText;

    /**
     * Only copies the option values. The widgets are built later, when JFace creates the dialog
     * contents, and they are initialised from these fields.
     */
    public ExportOptionsDialog(Shell shell, ExportOptions options) {
        super(shell);
        this.disableCursorTimeout = options.disableCursorTimeout;
        this.defaultPath = options.getDefaultPath();
        this.defaultFileName = options.getDefaultFileName();
        this.invalidCharReplacement = options.invalidCharReplacement;
    }

    /**
     * Wraps the standard button bar in a two-column panel with Set as default in the left column.
     * The inherited bar, with its OK and Cancel buttons, sits in the right column.
     */
    @Override
    protected Control createButtonBar(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(10, 0, 0, 0).spacing(4, 4).build());
        panel.setLayoutData(GridDataBuilder.create().align(4, 1024).grab(true, false).build());

        setDefaultButton = new Button(panel, SWT.PUSH);
        setDefaultButton.setText("Set as default");
        setDefaultButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        setDefaultButton.addSelectionListener(new SetDefaultListener(this));

        // The OK button only exists after the inherited bar has been created, so getButton must
        // come after this call.
        super.createButtonBar(panel);
        okButton = getButton(IDialogConstants.OK_ID);

        // The dialog area, including the initial file name check, is built before this bar, so
        // that check could not reach the buttons. This call applies the current validity of the
        // path and the name to them.
        updateButtons();

        return panel;
    }

    /**
     * Writes the current field values under the ExportTab node without validating them. The only
     * caller shown, Set as default, is disabled while the path or the name is invalid. The file
     * name is stored under the key defaultFilePlaceholder.
     */
    final void saveDefaults() {
        SettingsNode r = Settings.getInstance().getNode("ExportTab");
        r.put("defaultPath", defaultPath);
        r.put("defaultFilePlaceholder", defaultFileName);
        r.put("invalidCharReplacement", invalidCharReplacement);
        r.putBoolean("disableCursorTimeout", disableCursorTimeout);
    }

    @Override
    protected Control createContents(Composite composite) {
        // The title is set before delegating, and the delegate then builds the dialog area and the
        // button bar.
        getShell().setText("Export options");
        return super.createContents(composite);
    }

    @Override
    protected Control createDialogArea(Composite composite) {
        Composite container = new Composite(composite, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        container.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());

        createGlobalTab(container);

        return container;
    }

    /**
     * Puts the options panel into the single tab of a TabFolder. The width hint of 475 is the same
     * base width that configureShell scales for the minimum shell size.
     */
    private void createGlobalTab(Composite parent) {
        Composite globalContainer = new Composite(parent, SWT.NONE);
        globalContainer.setLayout(GridLayoutBuilder.create().margins(14, 14, 14, 0).spacing(-1, 10).build());
        globalContainer.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).hint(475, -1).build());

        TabFolder tabFolderGlobal = new TabFolder(globalContainer, true);
        tabFolderGlobal.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());

        CTabItem tabItemGlobal = new CTabItem(tabFolderGlobal, SWT.NONE);
        tabItemGlobal.setText("Global export options");
        tabItemGlobal.setControl(createGlobalPanel(tabFolderGlobal));
    }

    /**
     * Builds the form from top to bottom, with separators between the sections: folder chooser,
     * file name row, reserved-character replacement, and the cursor timeout checkbox. Each control
     * stores its value in the matching dialog field as soon as it changes.
     */
    private Composite createGlobalPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().margins(15, 15, 5, 25).spacing(-1, 10).build());
        panel.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());

        Label l = new Label(panel, SWT.NONE);
        l.setText("Target folder for new export units");
        l.setFont(FontRegistry.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        // The path shown when the dialog was opened serves as the reset value
        final String initialPath = new String(defaultPath);
        // The first callback stores each typed value. The second opens a folder picker and stores
        // the chosen folder; if the picker is cancelled it gets null back and leaves defaultPath
        // unchanged. The third returns initialPath.
        pathChooser = new ValidatedTextField(panel, value -> defaultPath = value, () -> {
            String path = new DirectoryDialog(getShell()).open();
            if (path != null) {
                defaultPath = path;
            }
            return path;
        }, () -> initialPath);
        // The button listener is attached only after this value is set, because the buttons have
        // not been created yet.
        pathChooser.setValue(defaultPath);
        // Any path edit re-evaluates both buttons, since pathChooser.isValid() is half of their
        // shared condition.
        pathChooser.addTextListener(new UpdateButtonsListener(this));

        createFileNamePanel(panel);

        new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

        Label invalidCharLabel = new Label(panel, SWT.NONE);
        invalidCharLabel.setText("Replace OS reserved characters");
        invalidCharLabel.setFont(FontRegistry.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        Composite invalidCharComposite = new Composite(panel, SWT.NONE);
        invalidCharComposite.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
        invalidCharComposite.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

        Label description = new Label(invalidCharComposite, SWT.WRAP);
        description.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
        description.setText("Certain characters are reserved by the Operating System and may cause issues if present in the name of a file. "
                + "Nimbus Client replaces them in database and collection names when exporting from Server, Database, Collections, Views, GridFS buckets or System collections with the following:");

        replacementText = new Text(invalidCharComposite, SWT.BORDER | SWT.CENTER);
        replacementText.setText(invalidCharReplacement);
        replacementText.setTextLimit(1);
        replacementText.setLayoutData(GridDataBuilder.create().hint(20, -1).align(SWT.LEFT, 4).grab(false, false).build());
        // The replacement must not itself be a reserved character
        replacementText.addVerifyListener(e -> e.doit = !NameValidator.containsReservedChar(e.text));
        // Stored on every edit, including deletion down to an empty string. The verify listener
        // above has already refused any reserved character.
        replacementText.addModifyListener(e -> invalidCharReplacement = replacementText.getText());

        new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

        Label performanceLabel = new Label(panel, SWT.NONE);
        performanceLabel.setText("Export performance");
        performanceLabel.setFont(FontRegistry.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        Composite performanceComp = new Composite(panel, SWT.NONE);
        performanceComp.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
        performanceComp.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

        cursorTimeoutCheckbox = new Button(performanceComp, SWT.CHECK);
        cursorTimeoutCheckbox.setText("Disable cursor timeout");
        cursorTimeoutCheckbox.setSelection(disableCursorTimeout);
        cursorTimeoutCheckbox.addSelectionListener(new CursorTimeoutListener(this));

        Label cursorTimeoutDescription = new Label(performanceComp, SWT.WRAP);
        cursorTimeoutDescription.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
        cursorTimeoutDescription.setText("This option ensures a cursor never times out in the middle of an export operation. "
                + "Uncheck this if you encounter issues with zombie cursors after exporting.");

        return panel;
    }

    /**
     * Lays out three columns: the file name text, a placeholder icon, and a drop-down icon that
     * opens the placeholder menu. Each token entry appends its key to the end of the text and
     * moves the caret there, which fires the file name validation again.
     */
    private void createFileNamePanel(Composite parent) {
        Label fileNameLabel = new Label(parent, SWT.NONE);
        fileNameLabel.setText("File name for new file-based export units");
        fileNameLabel.setFont(FontRegistry.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        Composite filePanel = new Composite(parent, SWT.NONE);
        filePanel.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(3).build());
        filePanel.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

        fileNameText = new Text(filePanel, SWT.BORDER);
        fileNameText.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
        // The listener is attached before the initial setText so that the stored name is validated
        // and coloured at once. A null default leaves the field empty and nameValid at true.
        fileNameText.addModifyListener(new FileNameListener(this));
        if (defaultFileName != null) {
            fileNameText.setText(defaultFileName);
        }

        // Placeholder menu, opened from the drop-down icon next to the file name
        Menu menu = new Menu(getShell());

        MenuItem sourceItem = new MenuItem(menu, SWT.NONE);
        sourceItem.setText("Export source - " + DateTokens.EXPORT_SOURCE);
        sourceItem.addSelectionListener(new InsertSourceListener(this));

        MenuItem datetimeItem = new MenuItem(menu, SWT.NONE);
        datetimeItem.setText("Date and time - " + DateTokens.DATETIME);
        datetimeItem.addSelectionListener(new InsertDateTimeListener(this));

        MenuItem dateItem = new MenuItem(menu, SWT.NONE);
        dateItem.setText("Date - " + DateTokens.DATE);
        dateItem.addSelectionListener(new InsertDateListener(this));

        MenuItem timeItem = new MenuItem(menu, SWT.NONE);
        timeItem.setText("Time - " + DateTokens.TIME);
        timeItem.addSelectionListener(new InsertTimeListener(this));

        MenuItem clearItem = new MenuItem(menu, SWT.NONE);
        clearItem.setText("Clear all");
        clearItem.addSelectionListener(new ClearAllListener(this));

        Label iconLabel = new Label(filePanel, SWT.NONE);
        iconLabel.setImage(IconPaths.getImage(IconNames.PlaceholderAdd));

        Label expandLabel = new Label(filePanel, SWT.NONE);
        expandLabel.setImage(IconPaths.getImage(IconNames.ExpandDown));
        expandLabel.addMouseListener(new MenuOpenListener(this, expandLabel, menu));
        expandLabel.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Builds a fresh ExportOptions on each call. The constructor takes path, replacement, timeout
     * flag and file name, which is not the order in which the fields are declared.
     */
    public ExportOptions getExportOptions() {
        return new ExportOptions(defaultPath, invalidCharReplacement, disableCursorTimeout, defaultFileName);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Keeps the resizable dialog from shrinking below the scaled base size that the panel
        // layout assumes.
        shell.setMinimumSize(AsyncUtils.scaleX(475), AsyncUtils.scaleY(500));
    }

    /**
     * Collapses the selection to the position after the last character, so typing continues after
     * a token that was just appended.
     */
    final void moveCaretToEnd() {
        fileNameText.setSelection(fileNameText.getText().length());
    }

    // An empty name is accepted; otherwise the name must be usable as a file name on this OS
    final boolean isValidFileName(String text) {
        // A disposed text widget or null input is treated as invalid, so FileNameListener sets
        // nameValid to false in those cases.
        if (AsyncUtils.isDisposed(fileNameText) || text == null) {
            return false;
        }
        // For example, an empty string passes, three spaces fail as blank, and "data." and "data "
        // fail on the trailing character. Both NameValidator checks run whatever the OS is.
        return text.isEmpty() || (!text.isBlank() && !text.endsWith(".") && !text.endsWith(" ") && !NameValidator.containsReservedChar(text) && !NameValidator.isReservedWindowsName(text));
    }

    /**
     * Both buttons share one condition: a valid path and a valid file name. The method returns
     * early if either button has been disposed, for example after the dialog has closed.
     */
    final void updateButtons() {
        if (AsyncUtils.isDisposed(setDefaultButton) || AsyncUtils.isDisposed(okButton)) {
            return;
        }
        setDefaultButton.setEnabled(pathChooser.isValid() && nameValid);
        okButton.setEnabled(pathChooser.isValid() && nameValid);
    }

    /**
     * Builds the text used as the tooltip for an invalid file name. It always lists the OS's
     * invalid path characters. On Windows it adds the rules for a trailing space or dot, for
     * whitespace-only names and for reserved words; elsewhere it adds only the whitespace rule.
     */
    private String buildInvalidPathMessage() {
        String invalidChars = NameValidator.getInvalidPathChars() + "\n";
        return Platform.isWindows() ? "The path can't contain any of the following characters: " + invalidChars + "The path can't contain ended with space or dot\n" + "The path can't consist of whitespace(s)\n" + "The path can't contain any OS reserved words\n"
                : "The path can't contain any of the following characters: " + invalidChars + "The path can't consist of whitespace(s)";
    }

}
