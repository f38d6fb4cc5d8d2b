/*
 * Builds the mongodump settings page: a masking panel, radio buttons choosing BSON folder or
 * archive output, and one check box per mongodump flag. Whether a flag can be used depends on a
 * DumpConfig built from the source's connection and DumpRuntime settings. refreshToolStatus
 * rebuilds that DumpConfig, shows a warning row when the connection or tool is missing, and then
 * runs every task registered by addOption. As a result, each box is enabled only when the tool
 * supports its flag and the source allows it. This refresh runs once after the boxes are built and
 * again on every state change; the preview hooks are overridden with empty bodies.
 */
package t3.utils.export.sourceui;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dump.DumpOption;
import t3.dump.DumpConfig;
import t3.dump.DumpRuntime;
import app.utils.connman.ConnectionConfig;
import t3.utils.editor.ExportFormatType;
import t3.utils.export.OutputFormat;
import t3.utils.export.ExportOptions;
import t3.utils.export.ExportPaths;
import t3.utils.export.FileSource;
import t3.utils.export.source.ConnectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ServerSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.settings.AppSettings;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tools.ToolNotFoundException;

public class MongodumpPage extends DataMaskingExportTab {
	/**
	 * Warning texts for the two cases where no DumpConfig can be built; every option box is then
	 * disabled by its refresh task.
	 */
	private static final String NO_TOOL_MESSAGE = "Studio 3T could not find a usable mongodump tool. All options will be disabled.";
	private static final String NO_CONNECTION_MESSAGE = "Studio 3T could not find the selected connection. All options will be disabled.";
	t3.utils.export.unit.MongoDumpUnit export;
	/**
	 * Filled by addOption with one entry per check box and run in order by refreshToolStatus. Each
	 * entry closes over its box so the box's state can be re-evaluated later.
	 */
	private List<Runnable> refreshTasks = new ArrayList<>();
	private Composite optionsGroup;
	/**
	 * Null while no connection or usable tool is found; the refresh tasks read it to decide flag
	 * support.
	 */
	private DumpConfig mongodump;
	private Label warningLabel;

	public MongodumpPage(Composite parent, t3.utils.export.unit.MongoDumpUnit export, ExportOptions options, Runnable deferredCallback, Runnable callback, Function tagToText, String title, Supplier stateEnabledSupplier, Consumer stateVisibleConsumer) {
		super(parent, SWT.NONE, options, deferredCallback, callback, tagToText, title, ExportFormatType.NO_LANGUAGE, stateEnabledSupplier, stateVisibleConsumer);
		this.export = export;
		buildLayout();
	}

	@Override
	protected void createSettings(Composite parent) {
		addMaskingPanel(parent, export, false);
		addSeparator(parent);
		addFormatButtons(parent);
		addSeparator(parent);
		addOtherOptions(parent);
	}

	@Override
	protected void openMaskEditor(Shell shell) {
	}

	/**
	 * The two radios sit in separate composites, so SWT does not group them; each listener is
	 * given both buttons.
	 */
	private void addFormatButtons(Composite parent) {
		Label otherOptionsLabel = new Label(parent, SWT.NONE);
		otherOptionsLabel.setText("Export format");
		otherOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite row = new Composite(parent, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		row.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		Composite column = new Composite(row, SWT.NONE);
		column.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
		column.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		Button bsonFolderFormatButton = new Button(column, SWT.RADIO);
		bsonFolderFormatButton.setText("BSON - mongodump folder");

		AsyncUtils.addDescription(column, "Export each collection/view to a <database_name>/<collection_name>.bson file in the target folder."
				+ "\n\n" + "This is a binary format that will perform a full export, including indexes and other collection metadata. It is lossless and supports full restoration of a server, database or collection."
				+ "\n\n" + "The export is performed using MongoDB's 'mongodump' and can be restored by both Studio 3T and MongoDB's 'mongorestore' command line tool."
				+ "\n\n" + "Note: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)."
		);

		Composite column2 = new Composite(row, SWT.NONE);
		column2.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
		column2.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		Button bsonArchiveFormatButton = new Button(column2, SWT.RADIO);
		bsonArchiveFormatButton.setText("BSON - mongodump archive");

		AsyncUtils.addDescription(column2, "Export to a single file containing all databases, collections and views."
				+ "\n\n" + "This is a binary format that will perform a full export, including indexes and other collection/view metadata. It is lossless and supports full restoration of a server, database, collection or view."
				+ "\n\n" + "The export is performed using MongoDB's 'mongodump --archive' and can be restored by both Studio 3T and MongoDB's 'mongorestore' command line tool."
				+ "\n\n" + "Note #1: This format *only* supports exporting either a whole server, a single database or a single collection/view."
				+ "\n\n" + "Note #2: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)."
		);

		bsonFolderFormatButton.addSelectionListener(new FolderOutputListener(this, bsonArchiveFormatButton, bsonFolderFormatButton));
		bsonArchiveFormatButton.addSelectionListener(new ArchiveOutputListener(this, bsonFolderFormatButton, bsonArchiveFormatButton));

		// The initial selection is set after the listeners are attached, but setSelection sends no
		// selection event, so the listeners do not run here. Only BSON_ARCHIVE selects the archive
		// radio; any other value, including null, selects the folder radio.
		if (export.getExportFormat() == OutputFormat.BSON_ARCHIVE) {
			bsonArchiveFormatButton.setSelection(true);
		} else {
			bsonFolderFormatButton.setSelection(true);
		}
	}

	/**
	 * Stores the format and points the target at a new path. Folder output uses the unit's default
	 * path unchanged. Archive output turns it into a file path through ExportPaths.defaultPath,
	 * using the unit, export name and default file name. The preview panel is then given the unit
	 * and refreshed.
	 */
	final void selectFormat(OutputFormat dumpFormat) {
		export.setExportFormat(dumpFormat);
		String newTargetPath = exportUnit.getDefaultPath();
		if (dumpFormat == OutputFormat.BSON_ARCHIVE) {
			newTargetPath =
					ExportPaths.defaultPath(newTargetPath, export, exportName, exportUnit.getDefaultFileName());
		}
		// The target is replaced on every call, so a path set earlier is overwritten by the
		// default.
		export.setTarget(new ExportTarget(FileSource.of(Paths.get(newTargetPath))));
		previewPanel.setUnit(export);
		previewPanel.refreshPreview();
	}

	private void addOtherOptions(Composite parent) {
		Label otherOptionsLabel = new Label(parent, SWT.NONE);
		otherOptionsLabel.setText("Other options");
		otherOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// Assumes the source is a ConnectionSource; any other source type throws
		// ClassCastException here and again in refreshToolStatus.
		ConnectionConfig config = ((ConnectionSource) export.getSource()).getConnection();
		this.mongodump = null;

		// The warning row holds an icon and a message label in two columns. It is excluded from
		// layout here only if the tool is found; refreshToolStatus then sets its exclusion and
		// visibility again.
		this.optionsGroup = new Composite(parent, SWT.NONE);
		optionsGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
		optionsGroup.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		Label warningIcon = new Label(optionsGroup, SWT.NONE);
		warningIcon.setImage(IconPaths.getImage(IconNames.Warning));
		warningLabel = new Label(optionsGroup, SWT.NONE);

		// On failure only the message is set here; the ToolNotFoundException is logged and not
		// rethrown.
		if (config != null) {
			try {
				this.mongodump = DumpConfig.create(config, DumpRuntime.fromSettings());
				((GridData) optionsGroup.getLayoutData()).exclude = true;
			} catch (ToolNotFoundException e) {
				this.warningLabel.setText(NO_TOOL_MESSAGE);
				Logger.error(e);
			}
		} else {
			this.warningLabel.setText(NO_CONNECTION_MESSAGE);
		}

		// Options added without a supplier are allowed for every source and depend only on tool
		// support.
		addOption(parent, DumpOption.GZIP, "Enable Compression (--gzip)",
				"New in version 3.2." +
						"\n\n" + "Compresses the output. If mongodump outputs to the dump directory, the new feature compresses the individual files. The files have the suffix .gz." +
						"\n\n" + "If mongodump outputs to an archive file or the standard out stream, the new feature compresses the archive file."
		);

		addOption(parent, DumpOption.REPAIR, "Try to recover documents from damaged data files (--repair)",
				"Runs a repair option in addition to dumping the database. The repair option changes the behavior of mongodump to only write valid data and exclude data that may be in an invalid state as a result of an improper shutdown or mongod crash."
						+ "\n\n" + "The --repair option uses aggressive data-recovery algorithms that may produce a large amount of duplication."
						+ "\n\n" + "--repair is only available for use with mongod instances using the mmapv1 storage engine. You cannot run --repair with mongos or with mongod instances that use the wiredTiger storage engine. To repair data in a mongod instance using wiredTiger use mongod --repair."
		);

		// Allowed only when the source is a DatabaseSource.
		addOption(parent, DumpOption.DUMP_DB_USERS_AND_ROLES, "Dump user and role definitions for fully selected databases (--dumpDbUsersAndRoles)",
				"Includes user and role definitions in the database\u2019s dump directory when performing mongodump on a specific database. This option applies only when dumping entire databases."
						+ "\n\n" + "When creating an archive, --dumpDbUsersAndRoles can only be used when exporting a single database."
						+ "\n\n" + "--dumpDbUsersAndRoles is incompatible with --oplog",
				() -> export.getSource() instanceof DatabaseSource
		);

		// Allowed only when the source is a ServerSource.
		addOption(parent, DumpOption.OPLOG, "Use oplog for taking a point-in-time snapshot (--oplog)",
				"Creates a file named oplog.bson as part of the mongodump output. The oplog.bson file, located in the top level of the output directory, contains oplog entries that occur during the mongodump operation. This file provides an effective point-in-time snapshot of the state of a mongod instance. To restore to a specific point-in-time backup, use the output created with this option in conjunction with mongorestore --oplogReplay."
						+ "\n\n" + "Without --oplog, if there are write operations during the dump operation, the dump will not reflect a single moment in time. Changes made to the database during the update process can affect the output of the backup."
						+ "\n\n" + "--oplog has no effect when running mongodump against a mongos instance to dump the entire contents of a sharded cluster. However, you can use --oplog to dump individual shards."
						+ "\n\n" + "--oplog only works against nodes that maintain an oplog. This includes all members of a replica set, as well as master nodes in master/slave replication deployments."
						+ "\n\n" + "--oplog does not dump the oplog collection."
						+ "\n\n" + "--oplog is incompatible with --dumpDbUsersAndRoles",
				() -> export.getSource() instanceof ServerSource
		);

		addOption(parent, DumpOption.FORCE_TABLE_SCAN, "Force a table scan (--forceTableScan)",
				"Forces mongodump to scan the data store directly: typically, mongodump saves entries as they appear in the index of the _id field. If you specify a query, mongodump will use the most appropriate index to support that query."
						+ "\n\n" + "Use --forceTableScan to skip the index and scan the data directly. Typically there are two cases where this behavior is preferable to the default:"
						+ "\n\n" + "If you have key sizes over 800 bytes that would not be present in the _id index."
						+ "\n" + "Your database uses a custom _id field."
						+ "\n" + "When you run with --forceTableScan, mongodump does not use $snapshot. As a result, the dump produced by mongodump can reflect the state of the database at many different points in time."
		);

		// Runs after all options are added, so every refresh task exists and each box gets its
		// first enabled and checked state.
		refreshToolStatus();
	}

	@Override
	protected String formatPreview(java.util.List<t3.utils.document.Document> data) {
		// There is no text preview for this format; TextLoadListener shows a null result as empty
		// text.
		return null;
	}

	@Override
	protected void initContent() {
	}

	@Override
	protected ExportUnit getExportUnit() {
		return export;
	}

	@Override
	protected void createPreviewHeader(Composite parent) {
	}

	@Override
	protected void createPreviewArea(Composite parent) {
	}

	@Override
	public void expandPreview() {
	}

	@Override
	public void collapsePreview() {
	}

	/**
	 * updatePreview also has an empty body, so the call in onDataChanged changes nothing on this
	 * page.
	 */
	@Override
	protected void updatePreview() {
	}

	/**
	 * Overload for flags that every source allows.
	 */
	private void addOption(Composite parent, DumpOption flag, String optionName, String description) {
		addOption(parent, flag, optionName, description, () -> true);
	}

	/**
	 * Builds a row with a check box and its description but sets no state yet; the registered task
	 * decides that state on each tool status refresh.
	 */
	private void addOption(Composite parent, DumpOption flag, String optionName, String description, Supplier<Boolean> enabledSupplier) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(GridLayoutBuilder.create().columns(2).build());
		top.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		Button button = new Button(top, SWT.CHECK);
		button.setText(optionName);
		button.addSelectionListener(new ItemToggleListener(this, flag));
		AsyncUtils.addDescription(top, description);
		// Re-run on every tool status refresh: the option is only usable if the found tool supports the flag
		refreshTasks.add(() -> {
			// Worked case: OPLOG with a DatabaseSource makes enabledSupplier return false, so the
			// box is disabled and unchecked even when the unit holds OPLOG and the tool supports
			// it. A box is checked only when it is enabled, supported, and present in the unit's
			// options.
			boolean isSupported = mongodump != null && mongodump.hasFlag(flag.getFlag());
			button.setEnabled(enabledSupplier.get() && isSupported);
			button.setSelection(button.getEnabled() && export.getOtherOptions().containsKey(flag) && isSupported);
			// setSelection fires no event, so a Selection event is sent by hand to let the box's
			// listener react to the recomputed state.
			button.notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * Drops the old DumpConfig first, so a failed lookup leaves the field null rather than stale.
	 */
	private void refreshToolStatus() {
		ConnectionConfig config = ((ConnectionSource) export.getSource()).getConnection();
		this.mongodump = null;
		if (config != null) {
			try {
				this.mongodump = DumpConfig.create(config, DumpRuntime.fromSettings());
				((GridData) optionsGroup.getLayoutData()).exclude = true;
				optionsGroup.setVisible(false);
				optionsGroup.getParent().layout();
			} catch (ToolNotFoundException e) {
				((GridData) optionsGroup.getLayoutData()).exclude = false;
				optionsGroup.setVisible(true);
				this.warningLabel.setText(NO_TOOL_MESSAGE);
				optionsGroup.getParent().layout();
				Logger.error(e);
			}
		} else {
			((GridData) optionsGroup.getLayoutData()).exclude = false;
			optionsGroup.setVisible(true);
			this.warningLabel.setText(NO_CONNECTION_MESSAGE);
			optionsGroup.getParent().layout();
		}
		// The tasks run last because they read the mongodump field that was just set.
		refreshTasks.forEach(Runnable::run);
	}

	@Override
	protected void onStateChanged(boolean enabled, boolean visible) {
		super.onStateChanged(enabled, visible);
		// Every state change repeats the tool lookup and re-evaluates all option boxes.
		refreshToolStatus();
	}

	@Override
	public void onDataChanged(Object data) {
		updatePreview();
	}
}
