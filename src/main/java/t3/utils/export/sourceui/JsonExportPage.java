/*
 * Builds the settings page for JSON export: two radio buttons pick the mongo-shell or mongoexport
 * JSON flavour, two check boxes set commas between documents and array output, and a preview
 * renders documents with the same choices. The constructor stores the unit and subscribes the page
 * to the unit's masking unit, and only then calls buildLayout; the subscription is dropped on
 * dispose. Listeners in separate classes update the unit through the page's package-visible
 * fields. onDataChanged refreshes the preview, refreshes the masked label when masking is on, and
 * then runs the deferred callback.
 */
package t3.utils.export.sourceui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.utils.format.NodeLookup;
import t3.utils.editor.ExportFormatType;
import t3.utils.export.OutputFormat;
import t3.utils.export.ExportOptions;
import t3.utils.export.unit.ExportUnit;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class JsonExportPage extends DataMaskingExportTab {
	/**
	 * The unit being edited. It is package-visible because the selection adapters set its JSON
	 * format directly.
	 */
	t3.utils.export.unit.JsonExportUnit export;
	/**
	 * The two JSON radios sit under different parents, so SWT does not make them exclusive; each
	 * selection adapter sets the other radio by hand.
	 */
	Button jsonShellButton;
	Button mongoexportButton;
	Button commasButton;
	Button arrayButton;

	public JsonExportPage(Composite parent, t3.utils.export.unit.JsonExportUnit export, ExportOptions options, Runnable deferredCallback, Runnable callback, Function tagToText, String title, Supplier stateEnabledSupplier, Consumer stateVisibleConsumer) {
		super(parent, SWT.NONE, options, deferredCallback, callback, tagToText, title, ExportFormatType.JAVA_JSON, stateEnabledSupplier, stateVisibleConsumer);
		this.export = export;
		// The page observes the masking unit (its changes refresh the preview) until it is disposed.
		export.getMaskingUnit().addObserver(this);
		// Removing the observer on dispose stops the masking unit from notifying a page whose
		// widgets are gone.
		addDisposeListener(e -> { export.getMaskingUnit().removeObserver(this); });
		buildLayout();
	}

	@Override
	protected void createSettings(Composite parent) {
		addTopPanel(parent, export);
		addSeparator(parent);
		addFormatOptions(parent);
		addSeparator(parent);
		createMaskingHeader(parent);
		addSeparator(parent);
		addOtherOptions(parent);
	}

	@Override
	protected void openMaskEditor(Shell shell) {
		DataMaskingUnit unit = export.getMaskingUnit();
		if (unit.getMapping() == null) {
			List<Object> docs = getPreviewDocuments();
			String dbName = getExportUnit().getSource().getDatabaseName();
			if (docs.isEmpty()) {
				unit.setMapping(new app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode(new t3.utils.sqlexport.model.ExportNode(null, dbName, new t3.utils.sqlexport.model.ExportChildren())));
			} else {
				unit.setMapping(new app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode(t3.utils.analysis.SchemaAnalyzer.analyze(dbName, (List) docs)));
			}
		}
		// The dialog is stored in the inherited maskingGroup field before it is opened.
		this.maskingGroup = new t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.DataMaskingDialog(shell, unit);
		maskingGroup.open();
	}

	/**
	 * Each radio sits in its own two-column row with its description on the right, and both rows
	 * are stacked in one zero-margin container.
	 */
	private void addFormatOptions(Composite parent) {
		Composite remove = new Composite(parent, SWT.NONE);
		remove.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		remove.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		Label otherOptionsLabel = new Label(remove, SWT.NONE);
		otherOptionsLabel.setText("Format options");
		otherOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite row = new Composite(remove, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
		row.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		jsonShellButton = new Button(row, SWT.RADIO);
		jsonShellButton.setText("JSON - mongo shell / Studio 3T");

		AsyncUtils.addDescription(row, "This produces the rich, type-conserving JSON format that the MongoDB shell uses. You can paste this format directly into the shell."
				+ "\n\n" + "Note: the shell currently cannot insert code-with-scope values. Until this changes, we mark such values with a place-holder CodeWScope() function."
				+ "\n\n" + "This format is lossless for imports into Studio 3T."
		).setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());

		Composite row2 = new Composite(remove, SWT.NONE);
		row2.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
		row2.setLayoutData(GridDataBuilder.create().grab(true, false).align(4, 4).build());

		mongoexportButton = new Button(row2, SWT.RADIO);
		mongoexportButton.setText("JSON - mongoexport");
		AsyncUtils.addDescription(row2, "This produces the JSON format that the mongoexport tool generates."
				+ "\n\n" + "Note that this format is not completely type-preserving e.g. complex types like code or symbols will be converted to simple string values."
		).setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());

		mongoexportButton.addSelectionListener(new MongoexportSelectionAdapter(this));
		jsonShellButton.addSelectionListener(new MongoShellSelectionAdapter(this));
	}

	private void addOtherOptions(Composite parent) {
		Label otherOptionsLabel = new Label(parent, SWT.NONE);
		otherOptionsLabel.setText("Other options");
		otherOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		commasButton = new Button(parent, SWT.CHECK);
		commasButton.setText("Export with commas between documents");
		commasButton.setLayoutData(GridDataBuilder.create().build());

		arrayButton = new Button(parent, SWT.CHECK);
		arrayButton.setText("Export as document array");
		arrayButton.setLayoutData(GridDataBuilder.create().build());

		commasButton.addSelectionListener(new FirstToggleListener(this));
		arrayButton.addSelectionListener(new SecondToggleListener(this));
	}

	@Override
	protected String formatPreview(List<t3.utils.document.Document> tags) {
		if (tags.isEmpty()) {
			return "";
		}
		StringBuilder str = new StringBuilder();

		final boolean asArray = export.isExportAsArray();
		final boolean commasBetween = export.isCommasBetweenDocuments();

		if (asArray) {
			str.append("[\n");
		}

		// A fresh NodeLookup is made per document and set to the unit's current JSON flavour, so a
		// flavour change shows on the next preview.
		str.append(String.join(!asArray && !commasBetween ? "\n" : ",\n",
				tags.stream().map(n -> new NodeLookup().format(export.getJsonFormat()).lookup(n).text).collect(Collectors.toList())
		));

		if (asArray) {
			str.append("\n]");
		}

		return str.toString();
	}

	@Override
	protected ExportUnit getExportUnit() {
		return export;
	}

	@Override
	protected void initContent() {
		jsonShellButton.setSelection(export.getJsonFormat().equals(OutputFormat.JSON_MONGO_SHELL));
		mongoexportButton.setSelection(export.getJsonFormat().equals(OutputFormat.JSON_MONGOEXPORT));
		commasButton.setSelection(export.isCommasBetweenDocuments());
		arrayButton.setSelection(export.isExportAsArray());
	}

	@Override
	protected void onStateChanged(boolean enabled, boolean visible) {
		super.onStateChanged(enabled, visible);
		super.updateMaskButtonState();
	}

	@Override
	public void onDataChanged(Object data) {
		updatePreview();
		try {
			if (t3.eldanex.gui.datamasking.MaskingUtils.isMaskingEnabled(export.getSource())) {
				updateMaskedLabel();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		deferredCallback.run();
	}
}
