/*
 * Builds the SQL export tab: a format combo, a table/column mapping panel, a table-name field, a
 * masking header and option checkboxes. Every widget change writes into the unit's SqlOptions,
 * regenerates the preview through formatPreview, then runs deferredCallback. The checkbox fields
 * are package-private so the separate listener classes can read them. State changes go through a
 * 500 ms timer that merges bursts before they reach the superclass and reload the mapped fields.
 * The page observes the unit's masking unit from construction until it is disposed.
 */
package t3.utils.export.sourceui;

import java.io.StringWriter;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.DataMaskingDialog;
import t3.eldanex.gui.scan.wizard.ScanMethodWizard;
import t3.sqlnosql.SqlFormat;
import mongo.utils.PluralText;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.document.DocumentValue;
import t3.utils.document.Document;
import t3.utils.editor.ExportFormatType;
import t3.utils.export.ExportOptions;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.gui.TableMappingPanel;
import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.SqlExportUnit;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.importexport.tasks.executors.formatters.SqlPreviewWriter;

public class SqlExportPage extends DataMaskingExportTab {

	SqlExportUnit unit;
	TableMappingPanel tableMapper;
	private Text tableNameField;

	Button createTableCheck;
	Button dropTableCheck;
	Button primaryKeyCheck;
	Button schemaCheck;
	Text schemaText;

	private boolean refreshPending;
	private boolean pendingFieldReload;
	private boolean pendingSourceUpdate;

	public SqlExportPage(Composite parent, SqlExportUnit unit, ExportOptions opt, Runnable removeTrigger, Runnable updater, Function displayNameProvider, String frameName,
	                     Supplier unitProvider, Consumer unitUpdater) {
		super(parent, SWT.NONE, opt, removeTrigger, updater, displayNameProvider, frameName, ExportFormatType.SQL, unitProvider, unitUpdater);
		this.unit = unit;
		// Registers for masking-unit notifications such as onDataChanged. The dispose listener
		// below removes the registration so a disposed page is no longer called.
		unit.getMaskingUnit().addObserver(this);

		this.addDisposeListener(event -> unit.getMaskingUnit().removeObserver(this));

		// unit is assigned before this call because the overridden setup methods read it.
		buildLayout();
	}

	@Override
	protected void createSettings(Composite parent) {
		addTopPanel(parent, unit);
		addSeparator(parent);
		// Sections stack top to bottom with separators between them. The format combo is built
		// before tableMapper exists; that works because its listener only fires on user selection,
		// and a programmatic select sends no selection event.
		createFormatSelector(parent);
		addSeparator(parent);
		createTableSelector(parent);
		addSeparator(parent);
		createTableNameField(parent);
		addSeparator(parent);
		createMaskingHeader(parent);
		addSeparator(parent);
		createOptionsSection(parent);

		// Re-lays out the parent so the newly added rows get sizes.
		parent.layout();
	}

	@Override
	protected void createFieldsEditor(Composite parent, ExportUnit exportUnit) {
		// The reload action reads tableMapper only when invoked, after createSettings has built
		// it. The scan action is null when the source supports neither scan.
		fieldsEditor = new ExportSourcePanel(parent, exportUnit, this::onStateChanged, () -> tableMapper.loadFields(getExportUnit().getDisplayState()), createScanMethodAction());
	}

	@Override
	protected void openMaskEditor(Shell shell) {
		// The dialog edits the unit's masking unit directly. Its handle is kept in maskingGroup.
		maskingGroup = new DataMaskingDialog(shell, unit.getMaskingUnit());
		maskingGroup.open();
	}

	private void createTableSelector(Composite parent) {
		// On each mapping change, both saved lists are cleared and rebuilt from the panel's pairs.
		// This keeps selectedDocuments and column mappings, keyed by field path, matching what the
		// panel shows.
		tableMapper = new TableMappingPanel(parent, unit.getSource(), m -> {
			unit.getSqlOptions().selectedDocuments.clear();
			unit.getSqlOptions().columnMappings().clear();

			for(Pair<DocumentValue, SqlColumnMapping> pair : m) {
				unit.getSqlOptions().selectedDocuments.add(pair.getFirst());
				unit.getSqlOptions().putColumnMapping(pair.getFirst().getFieldPath(), pair.getSecond());
			}
			updatePreview();
			deferredCallback.run();
		}, exportUnitSupplier, createScanMethodAction(), rule -> {
			// The scanned field tree becomes the masking mapping only while there is none, so
			// masking rules already set survive a rescan.
			if (getExportUnit().getMaskingUnit().getMapping() == null) {
				getExportUnit().addMaskingRule(rule);
			}
		});
	}

	private void createTableNameField(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("SQL table name");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		tableNameField = new Text(parent, SWT.BORDER);
		tableNameField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// SWT fires this both on typing and on setText. updateTableNameText therefore also stores
		// the formatted name back into tableName and refreshes the preview.
		tableNameField.addModifyListener(event -> {
			unit.getSqlOptions().tableName = tableNameField.getText();
			updatePreview();
			deferredCallback.run();
		});
	}

	private void createFormatSelector(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("SQL format");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Combo formatCombo = (Combo) WidgetFactory.COMBO.createWidget(parent);
		// Items follow availableExportFormats order, so a combo index is also an index into that
		// list.
		formatCombo.setItems(SqlFormat.availableExportFormats().stream().map(SqlFormat::getDisplayName).toArray(String[]::new));
		formatCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		formatCombo.addSelectionListener(new FormatSelectionListener(this, formatCombo));
		formatCombo.setToolTipText("Select the SQL format that is closest to the database server you are targeting.\n" +
				"Formats with a minimal server version will enable additional export features, but are less compatible.");

		// indexOf returns -1 when the stored format's name is not among the items. SWT ignores
		// select(-1), so nothing is shown as selected. A programmatic select does not trigger
		// FormatSelectionListener.
		formatCombo.select(formatCombo.indexOf(unit.getSqlOptions().sqlFormat.getDisplayName()));
	}

	private void createOptionsSection(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Other options");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite optContainer = new Composite(parent, SWT.NONE);
		// Two columns: each checkbox spans both, so schemaCheck and schemaText share the last row.
		optContainer.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).equalWidth(false).build());
		optContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		createTableCheck = new Button(optContainer, SWT.CHECK);
		createTableCheck.setText("Add 'CREATE TABLE' statement");
		createTableCheck.setLayoutData(GridDataBuilder.create().span(2, 1).build());

		dropTableCheck = new Button(optContainer, SWT.CHECK);
		dropTableCheck.setText("Add 'DROP TABLE IF EXISTS' statement");
		dropTableCheck.setLayoutData(GridDataBuilder.create().span(2, 1).build());

		primaryKeyCheck = new Button(optContainer, SWT.CHECK);
		primaryKeyCheck.setText("Use an extra, automatically incremented column as primary key instead of MongoDB's _id field");
		primaryKeyCheck.setLayoutData(GridDataBuilder.create().span(2, 1).build());

		schemaCheck = new Button(optContainer, SWT.CHECK);
		schemaCheck.setText("Target a specific schema/database:");

		schemaText = new Text(optContainer, SWT.BORDER);
		schemaText.setText("");
		schemaText.setLayoutData(GridDataBuilder.create().hint(150, -1).build());
		// Starts disabled; initContent enables it only when a schema name is stored.
		schemaText.setEnabled(false);
		// Writes every edit into schemaName. The text is only editable while schemaCheck is
		// ticked.
		schemaText.addModifyListener(event -> {
			unit.getSqlOptions().schemaName = schemaText.getText();
			updatePreview();
			deferredCallback.run();
		});

		createTableCheck.addSelectionListener(new CreateTableToggleListener(this));

		dropTableCheck.addSelectionListener(new DropTableToggleListener(this));

		primaryKeyCheck.addSelectionListener(new PrimaryKeyToggleListener(this));

		schemaCheck.addSelectionListener(new SchemaToggleListener(this));
	}

	@Override
	protected ExportUnit getExportUnit() {
		return unit;
	}

	@Override
	protected String formatPreview(List<Document> docs) {
		// The writer's first argument is built as source type, colon and display name.
		SqlPreviewWriter writer = new SqlPreviewWriter(unit.getSource().getSourceType() + ": " + unit.getSource().getDisplayName(), unit.getSqlOptions());
		StringWriter buffer = new StringWriter();

		try {
			writer.start(buffer);

			for(Document doc : docs) {
				writer.writeDocument(doc);
			}
		} catch(Exception ex) {
			buffer.write("--Failed to generate preview:\n--" + ex.getMessage());
			Logger.error(ex);
		}

		return buffer.toString();
	}

	@Override
	protected void initContent() {
		// Pushes saved options into the widgets. The drop-table and primary-key boxes are enabled
		// only when CREATE TABLE is on, matching CreateTableToggleListener.
		updateTableNameText();
		final boolean hasTable = unit.getSqlOptions().createTable;

		createTableCheck.setSelection(hasTable);
		dropTableCheck.setSelection(unit.getSqlOptions().dropTable);
		dropTableCheck.setEnabled(hasTable);
		primaryKeyCheck.setSelection(unit.getSqlOptions().primaryKey);
		primaryKeyCheck.setEnabled(hasTable);

		// A null or empty schemaName counts as no schema: the box is unticked and the field
		// disabled.
		final boolean hasSchema = !PluralText.nullToEmpty(unit.getSqlOptions().schemaName).isEmpty();

		schemaCheck.setSelection(hasSchema);
		schemaText.setEnabled(hasSchema);
		schemaText.setText(PluralText.nullToEmpty(unit.getSqlOptions().schemaName));

		tableMapper.setSqlFormat(unit.getSqlOptions().getDialect());

		// With no saved selection the mapper loads fields from the display state; otherwise it
		// restores the saved documents and column mappings.
		if(unit.getSqlOptions().selectedDocuments == null || unit.getSqlOptions().selectedDocuments.isEmpty()) {
			tableMapper.loadFields(getExportUnit().getDisplayState());
		} else {
			tableMapper.setMappings(unit.getSqlOptions().selectedDocuments, unit.getSqlOptions().columnMappings());
		}
	}

	final void updateTableNameText() {
		// Shows the stored name formatted by the current dialect's statement builder. The Text
		// modify listener then writes that formatted form back into tableName.
		tableNameField.setText(unit.getSqlOptions().getDialect().createStatementBuilder().formatTableName(unit.getSqlOptions().tableName));
	}

	@Override
	protected void onStateChanged(boolean refresh, boolean byUser) {
		// While a refresh is already scheduled, further calls only merge their flags into it.
		pendingFieldReload |= refresh;
		// Flags accumulate by OR. For example, calls (true, false) then (false, true) within 500
		// ms produce one run with reload and sourceUpdated both true.
		pendingSourceUpdate |= byUser;
		if(refreshPending) {
			return;
		}

		// Coalesce bursts of state changes into a single refresh after 500 ms
		refreshPending = true;
		getDisplay().timerExec(500, () -> {
			// The page can be disposed before the timer fires; widgets must not be touched then.
			if(isDisposed()) {
				return;
			}

			// Flags are reset before calling super, so a state change raised during the run
			// schedules a fresh refresh instead of being absorbed.
			refreshPending = false;
			final boolean reload = pendingFieldReload;
			final boolean sourceUpdated = pendingSourceUpdate;
			pendingFieldReload = false;
			pendingSourceUpdate = false;

			super.onStateChanged(reload, sourceUpdated);
			// Re-points the mapper at the unit's current source on every run, before any field
			// reload.
			tableMapper.setSource(unit.getSource());

			if(reload) {
				tableMapper.loadFields(getExportUnit().getDisplayState());
			}
		});

		// Unlike the refresh, the mask button state is updated immediately on every call.
		super.updateMaskButtonState();
	}

	@Override
	protected void onFieldsChanged() {
		super.onFieldsChanged();
		// Marks the mapper's fields as changed after the superclass handling.
		tableMapper.setFieldsChanged(true);
	}

	@Override
	public void onDataChanged(Object localChange) {
		updatePreview();

		try {
			// The masked label is updated only for collection sources. Its errors are logged so
			// deferredCallback below still runs.
			if(unit.getSource() instanceof CollectionSource) {
				updateMaskedLabel();
			}
		} catch(Exception ex) {
			Logger.error(ex);
		}

		deferredCallback.run();
	}

	private Runnable createScanMethodAction() {
		ExportSource source = unit.getSource();
		// Returns null when the source supports neither scan; callers receive no scan action.
		if(!source.supportsSampledScan() && !source.supportsFullScan()) {
			return null;
		}

		return () -> {
			// The action may outlive the page, so it checks disposal before using this page's
			// shell.
			if(!isDisposed()) {
				exportUnitConsumer.accept(this);
				ScanMethodWizard param = new ScanMethodWizard("Change scan method", false, source.supportsSampledScan(), source.supportsFullScan(), unit.getDisplayState());
				ExportWizardDialog dialog = new ScanMethodDialog(this, getShell(), param);
				// Only OK stores the chosen display state and reloads the mapped fields;
				// cancelling changes nothing.
				if(dialog.open() == Window.OK) {
					unit.setDisplayState(param.getSelectedDisplayState());
					tableMapper.loadFields(getExportUnit().getDisplayState());
				}
			} else {
				// The page is disposed, so the message is shown on the application window's shell
				// instead.
				Dialogs.showInfo(AppWindow.getInstance().getShell(), "Unit not available",
						"The selected unit has been closed and can no longer be accessed." +
								" To change the scan method  please open the unit once more and click the dropdown option next to 'Change source'.");
			}
		};
	}
}
