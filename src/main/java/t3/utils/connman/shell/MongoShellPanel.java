package t3.utils.connman.shell;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.shell.ShellRegistry;
import mongo.utils.NamedThread;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import mongo.utils.Platform;
import t3.utils.connman.shellinfo.ShellInfo;
import t3.utils.gui.ComboSelector;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.shell.BundledSource;
import t3.utils.shell.CustomSource;
import t3.utils.shell.PathSource;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellSources;
import t3.utils.shell.ShellVersion;

/**
 * Configuration panel for choosing which MongoDB shell executable to use and an optional mongorc.js file.
 */
public class MongoShellPanel extends Composite {

    // Widgets
    private ComboSelector<ShellVersion> versionCombo;
    /**
     * Package-private so the listener classes in this package can read and toggle these widgets
     * directly.
     */
    private Button bundledButton;
    Button pathButton;
    Button customButton;
    private ToolBar executableToolBar;
    ToolBar mongorcToolBar;
    Text executablePathText;
    Text mongorcPathText;
    Button mongorcCheckbox;


    /**
     * Instantiates a new Mongo shell panel.
     *
     * @param parent the parent
     */
    public MongoShellPanel(Composite parent) {
        super(parent, SWT.NONE);
        initLayout();
    }

    /**
     * Init the panel layout and all its sections.
     */
    private void initLayout() {
        // Four columns: every row's spans add up to 4, e.g. a path text spanning 3 plus its browse
        // toolbar in 1.
        this.setLayout(
                GridLayoutBuilder.create()
                        .columns(4)
                        .margins(0,0)
                        .build());
        this.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.FILL, SWT.FILL)
                        .grab(true, true)
                        .build());

        // Sections are created in grid order, so reordering these calls reorders the rows on
        // screen.
        createVersionSection();

        createExecutableSection();

        // separator
        createSeparator();

        createMongorcSection();
    }

    /**
     * Init separator.
     */
    private void createSeparator() {
        Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.TOP)
                .grab(true, false)
                .span(4, 1)
                .build());
    }

    /**
     * Init startup script selection - the mongorc.js path and relevant browse button.
     */
    private void createMongorcSection() {

        // startup script path
        this.mongorcCheckbox = new Button(this, SWT.CHECK);
        mongorcCheckbox.setLayoutData(
                GridDataBuilder.create()
                        .span(4, 1)
                        .build());
        mongorcCheckbox.setText("Use the following mongorc.js file");

        mongorcPathText = new Text(this, SWT.BORDER);
        mongorcPathText.setLayoutData(
                GridDataBuilder.create()
                        .grab(true, false)
                        .span(3, 1)
                        .build());

        mongorcToolBar = WidgetFactory.TOOLBAR.createToolBar(this);
        mongorcToolBar.setLayoutData(
                GridDataBuilder.create()
                        .build());
        ToolItem browseItem = new ToolItem(this.mongorcToolBar, SWT.PUSH);
        browseItem.setImage(IconPaths.getImage(IconNames.FilePicker));
        browseItem.addSelectionListener(new MongorcBrowseListener(this));
        // The path text and browse toolbar start disabled to match the unchecked checkbox;
        // MongorcToggleListener keeps the three in step afterwards.
        mongorcToolBar.setEnabled(false);
        mongorcCheckbox.setSelection(false);

        mongorcCheckbox.addSelectionListener(new MongorcToggleListener(this));
        mongorcPathText.setEnabled(false);
    }

    /**
     * Init the shell executable configuration section.
     */
    private void createExecutableSection() {
        bundledButton = new Button(this, SWT.RADIO);
        bundledButton.setText(buildBundledLabel(null));
        bundledButton.addSelectionListener(new BundledSelectListener(this));
        // When no bundled shells exist, the radio takes 3 columns and an info toolbar fills the
        // fourth; otherwise the radio spans all 4.
        if (!ShellSources.isBundledAvailable()) {
            bundledButton.setEnabled(false);
            bundledButton.setLayoutData(
                    GridDataBuilder.create()
                            .span(3, 1)
                            .build());

            // no bundled shells available: add an info item explaining why the option is disabled
            ToolBar bundledToolBar = WidgetFactory.TOOLBAR.createToolBar(this);
            bundledToolBar.setLayoutData(
                    GridDataBuilder.create()
                            .align(SWT.LEFT, SWT.CENTER)
                            .grab(false, false)
                            .build());
            ToolItem bundledInfoItem = new ToolItem(bundledToolBar, SWT.PUSH);
            bundledInfoItem.setImage(IconPaths.getImage(IconNames.Info));
            bundledInfoItem.addSelectionListener(new BundledInfoListener(this, bundledToolBar));
        } else {
            bundledButton.setLayoutData(
                    GridDataBuilder.create()
                            .span(4, 1)
                            .build());
        }

        pathButton = new Button(this, SWT.RADIO);
        pathButton.setLayoutData(
                GridDataBuilder.create()
                        .span(4, 1)
                        .build());
        pathButton.setText("Use the 'mongo' executable found on the 'PATH' environment variable");
        pathButton.addSelectionListener(new PathSelectListener(this));

        customButton = new Button(this, SWT.RADIO);
        customButton.setLayoutData(
                GridDataBuilder.create()
                        .span(4, 1)
                        .build());
        customButton.setText("Use the following 'mongo' executable:");

        executablePathText = new Text(this, SWT.BORDER);
        executablePathText.setLayoutData(
                GridDataBuilder.create()
                        .grab(true, false)
                        .span(3, 1)
                        .build());
        // Custom path controls start disabled; they are enabled only when the custom radio is
        // selected.
        executablePathText.setEnabled(false);

        customButton.addSelectionListener(new CustomSelectListener(this));

        executableToolBar = WidgetFactory.TOOLBAR.createToolBar(this);
        executableToolBar.setLayoutData(
                GridDataBuilder.create()
                        .build());
        ToolItem browseItem = new ToolItem(this.executableToolBar, SWT.PUSH);
        browseItem.setImage(IconPaths.getImage(IconNames.FilePicker));
        browseItem.addSelectionListener(new ExecutableBrowseListener(this));
        executableToolBar.setEnabled(false);
    }

    /**
     * Init the version related controls section.
     */
    private void createVersionSection() {

        boolean bundledSupported = ShellSources.isBundledAvailable();

        Label versionLabel = new Label(this, SWT.NONE);
        // The label spans 2 columns, the combo and info toolbar take one each, filling the
        // 4-column row.
        versionLabel.setLayoutData(
                GridDataBuilder.create()
                        .span(2, 1)
                        .build());
        versionLabel.setText("Select the version of the MongoDB shell bundled with Studio 3T:");

        List<ShellVersion> userVersions = getSelectableVersions();
        versionCombo = new ComboSelector<>(this, userVersions, ShellVersion::getUserString);
        versionCombo.setLayoutData(
                GridDataBuilder.create()
                        .grab(true, false)
                        .hint(Platform.isWindows() ? 60 : 105, 5)
                        .align(SWT.RIGHT, SWT.FILL)
                        .build());
        versionCombo.addSelectionListener(this::loadVersionInfoAsync);
        // The combo is usable only when bundled shells are available, the same condition that
        // disables the bundled radio.
        versionCombo.setEnabled(bundledSupported);

        ToolBar versionToolBar = WidgetFactory.TOOLBAR.createToolBar(this);
        versionToolBar.setLayoutData(
                GridDataBuilder.create()
                        .align(SWT.RIGHT, SWT.CENTER)
                        .grab(false, false)
                        .build());
        ToolItem versionInfoItem = new ToolItem(versionToolBar, SWT.PUSH);
        versionInfoItem.setImage(IconPaths.getImage(IconNames.Info));
        versionInfoItem.addSelectionListener(new VersionInfoListener(this, bundledSupported, versionToolBar));
    }

    /**
     * Build the text for the radio button.
     *
     * @param version the version
     * @return the label text
     */
    private String buildBundledLabel(String version) {
        // A null or empty version drops the "(ver. x) " part, giving "Use the 'mongo' executable
        // bundled with Studio 3T".
        return "Use the 'mongo' executable " + (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version + ") ")
                + "bundled with Studio 3T";
    }

    /**
     * Load version info for the selected version of shell.
     *
     * @param version the selected version
     */
    private void loadVersionInfoAsync(ShellVersion version) {
        // The shell lookup runs off the UI thread; the label update is handed back through
        // AsyncUtils.asyncExec because SWT widgets may only be touched on the UI thread.
        NamedThread thread = new NamedThread(() -> {
            String userString = lookupShellVersion(version);
            AsyncUtils.asyncExec(() -> updateBundledLabel(userString));
        }, "IntelliShellPreferences::updateVersions");
        thread.start();
    }

    /**
     * Select the given shell version.
     *
     * @param version the version to select
     */
    public void selectVersion(final ShellVersion version) {
        this.versionCombo.select(version);
        // Reads the combo's selection back rather than using the argument, so the loaded info
        // matches what the combo actually shows.
        loadVersionInfoAsync(this.versionCombo.getSelected());
    }

    /**
     * Sets the enabled-ness of all controls related to the user-specified executable path.
     *
     * @param enabled the enabled state
     */
    final void setExecutableControlsEnabled(boolean enabled) {
        executablePathText.setEnabled(enabled);
        executableToolBar.setEnabled(enabled);
    }

    /**
     * Returns the list of selectable versions - i.e. all but AUTO
     *
     * @return the selectable versions
     */
    private List<ShellVersion> getSelectableVersions() {
        List<ShellVersion> selectable = new ArrayList<>();
        for (ShellVersion version : ShellVersion.values()) {
            // AUTO is left out of the user-facing list.
            if (!version.equals(ShellVersion.AUTO)) {
                selectable.add(version);
            }
        }
        return selectable;
    }

    /**
     * Looks up the version reported by the bundled shell of the given version.
     *
     * @param version the shell version
     * @return the reported version, or null if it could not be determined
     */
    private String lookupShellVersion(ShellVersion version) {
        ShellInfo shellInfo = null;
        try {
            // Any failure, including a missing bundled shell, is logged at debug level and yields
            // null, so the label falls back to showing no version.
            shellInfo = ShellRegistry.lookup(ShellSources.bundledSource(version).getShellPath()).info;
        } catch (Exception e) {
            Logger.debug(e);
        }
        return shellInfo == null ? null : shellInfo.getVersion();
    }

    /**
     * Gets selected version.
     *
     * @return the selected version
     */
    public ShellVersion getSelectedVersion() {
        return this.versionCombo.getSelected();
    }

    /**
     * Select a particular executable source.
     *
     * @param source the executable source
     */
    public void setExecutableSource(ShellSource source) {
        // Any unrecognised source, including null, falls back to the PATH radio, the shell started
        // when none is set.
        if (source instanceof BundledSource) {
            this.bundledButton.setSelection(true);
        } else if (source instanceof PathSource) {
            this.pathButton.setSelection(true);
        } else if (source instanceof CustomSource) {
            this.customButton.setSelection(true);
            // Only the custom source fills in the path text and enables its controls; the other
            // branches leave both as they are.
            this.setExecutableControlsEnabled(true);
            this.executablePathText.setText(source.getDisplayText());
        } else {
            // use default
            this.pathButton.setSelection(true);
        }
    }

    /**
     * Gets the executable source
     * @return the executable source
     */
    public ShellSource getExecutableSource() {
        return buildExecutableSource(this.versionCombo.getSelected());
    }

    /**
     * Construct a shell source based on which shell options are selected.
     *
     * @param versionSpecified the version specified for the bundled source
     * @return the corresponding shell source
     */
    private ShellSource buildExecutableSource(ShellVersion versionSpecified) {
        if (this.bundledButton.getSelection()) {
            return ShellSources.bundledSource(versionSpecified);
        } else if (this.pathButton.getSelection()) {
            return ShellSources.pathSource();
        } else if (this.customButton.getSelection()) {
            return ShellSources.customSource(this.executablePathText.getText());
        }
        // Returns null when no radio is selected, which happens before setExecutableSource has
        // been called.
        return null;
    }

    /**
     * Sets whether the mongorc.js file is selected.
     *
     * @param selected the selection state
     */
    public void setMongorcSelected(boolean selected) {
        // Widgets may already be disposed when settings are written back late, so each accessor
        // checks disposal first.
        if (!AsyncUtils.isDisposed(this.mongorcCheckbox)) {
            this.mongorcCheckbox.setSelection(selected);
            this.mongorcPathText.setEnabled(selected);
            this.mongorcToolBar.setEnabled(selected);
        }
    }

    /**
     * Fill the mongorc path text field.
     *
     * @param mongorcPath the mongorc path string
     */
    public void setMongorcPath(String mongorcPath) {
        if (!AsyncUtils.isDisposed(this.mongorcPathText)) {
            this.mongorcPathText.setText(mongorcPath);
        }
    }

    /**
     * Gets the mongorc path text. Note - this is just the contents of the text field - does not imply if the script
     * is used or not
     *
     * @return the mongorc path
     */
    public String getMongorcPath() {
        // A disposed text field yields null rather than an empty string.
        if (AsyncUtils.isDisposed(this.mongorcPathText)) {
            return null;
        }
        return this.mongorcPathText.getText();
    }

    /**
     * If the mongorc.js file is selected and populated
     *
     * @return the true or false
     */
    public boolean isMongorcPathUsed() {
        if ( AsyncUtils.isDisposed(this.mongorcCheckbox) || AsyncUtils.isDisposed(this.mongorcPathText) ) {
            return false;
        }
        // Used only when the box is ticked and the path is non-empty; a ticked box with an empty
        // path counts as not used.
        return this.mongorcCheckbox.getSelection() && !Strings.isNullOrEmpty(this.getMongorcPath());
    }


    /**
     * Update the bundled label with the given text.
     *
     * @param versionStr the text
     */
    private void updateBundledLabel(final String versionStr) {
        // Runs later on the UI thread, by which time the panel may have been closed.
        if ( AsyncUtils.isDisposed(this.bundledButton) || AsyncUtils.isDisposed(this) ) {
            return;
        }

        this.bundledButton.setText(buildBundledLabel(versionStr));
        // Forces a relayout because the longer label text can change the radio's preferred width.
        update();
        layout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        boolean bundledAvailable = ShellSources.isBundledAvailable();
        // "Use bundled" option is only available if bundled sources are shipped
        bundledButton.setEnabled(bundledAvailable && enabled);

        // "Custom path" is always available
        this.customButton.setEnabled(enabled);
        // Custom path controls follow both the panel state and the custom radio, so re-enabling
        // the panel does not enable them while another radio is selected.
        this.setExecutableControlsEnabled(customButton.getSelection() && enabled);

        // "Use PATH" is always available
        this.pathButton.setEnabled(enabled);

        // version combo
        this.versionCombo.setEnabled(enabled);

        // mongorc checkbox
        this.mongorcCheckbox.setEnabled(enabled);
    }
}
