/*
 * Abstract SWT composite that stacks export settings above a collapsible output preview in a
 * vertical sash, and keeps that preview in step with the export source and its data masking rules.
 * Subclasses supply the settings widgets, the export unit, the preview formatting and the masking
 * editor, and must call buildLayout after construction to build the widgets and trigger the first
 * preview. Source state and field changes clear the cached preview documents before calling
 * updatePreview, while masking unit notifications only call updatePreview. updatePreview loads the
 * documents on a background thread and either formats them directly or passes them through a
 * masking processor first. The constructing flag holds back deferred callbacks until buildLayout
 * has finished, and previewInProgress merges preview requests that arrive close together.
 */
package t3.utils.export.sourceui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.document.Document;
import org.pmw.tinylog.Logger;
import t3.utils.importexport.pipeline.sink.WriteOptions;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingLogProcessor;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTaskRunner;
import mongo.utils.NamedThread;
import mongo.utils.PluralText;
import app.utils.connman.ConnectionManager;
import t3.utils.editor.ExportFormatType;
import t3.utils.editor.view.HelpView;
import t3.utils.export.ExportOptions;
import t3.utils.export.unit.ExportUnit;
import app.utils.gui.AnimatedImage;
import app.utils.gui.AnimatedImageFactory;
import app.utils.gui.AnimationType;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.swt.AsyncUtils;
import t3.utils.swt.CustomSashForm;
import t3.eldanex.gui.datamasking.MaskingUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

/*
 * Contains the data masking panel
 * together with the export settings and the output preview
 */
public abstract class DataMaskingExportTab extends Composite implements t3.eldanex.gui.listeners.MaskingChangeListener {

	/**
	 * Vertical split whose first child is previewScroll with the settings, and whose second is the
	 * block built by createPreviewArea.
	 */
	private CustomSashForm sashForm;

	/**
	 * Scrolls the settings content built by createSettings, not the output text. expandPreview
	 * maximizes it, which hides the preview area.
	 */
	private ScrolledComposite previewScroll;

	/**
	 * Created only by addMaskingPanel, so onStateChanged with force set needs that method to have
	 * run first.
	 */
	private Composite topPanel;

	protected ExportSourcePanel fieldsEditor;

	protected ExportPreviewPanel previewPanel;

	private ExportSourceComposite maskSummary;

	private Composite previewContent;

	private Composite previewHeader;

	/**
	 * The loading composite for the preview panel
	 */
	AnimatedImage spinner;

	/**
	 * Shows either the text from formatPreview or an error message when the documents could not be
	 * loaded.
	 */
	HelpView previewText;

	/**
	 * Supplies the current export unit
	 */
	protected Supplier exportUnitSupplier;

	protected Consumer exportUnitConsumer;

	/**
	 * Stays true until the end of buildLayout, so deferredCallback ignores any calls made while
	 * the widgets are being built.
	 */
	private boolean constructing = true;

	private ExportFormatType exportFormat;

	/**
	 * Cached preview documents, cleared whenever the source or its fields change
	 */
	private List cachedDocuments;

	/**
	 * Receives the default path and file name set through setFileName and setFileExtension, and is
	 * also passed to the preview panel.
	 */
	protected ExportOptions exportUnit;

	/**
	 * This is not a callback handler, but a block of code to be executed synchronously
	 */
	protected Runnable onChanged;

	protected String exportName;

	/**
	 * Wraps the deferred runnable from the constructor so that it only runs after construction has
	 * finished.
	 */
	protected Runnable deferredCallback;

	protected Function labelFunction;

	/**
	 * Masking related GUI components
	 */
	protected Label maskedFieldsLabel;

	private ToolItem maskEditorItem;

	/**
	 * Info hint that MaskEditorToolItem shows or hides, depending on whether the masking editor is
	 * available.
	 */
	ToolBar maskNoteLabel;

	// when set, the masked preview is run inside this masking group
	protected t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.MaskingEditorGroup maskingGroup;

	/**
	 * Set when a background load is scheduled and cleared after its short pause, so requests made
	 * during that pause cause no second load.
	 */
	private AtomicBoolean previewInProgress = new AtomicBoolean(false);

	/**
	 * Only stores the collaborators and builds no widgets, so a subclass has to call buildLayout
	 * once its own fields are ready.
	 */
	public DataMaskingExportTab(Composite parent, int style, ExportOptions exportUnit, Runnable onChanged, Runnable deferred, Function labelFunction, String exportName, ExportFormatType exportFormat, Supplier exportUnitSupplier, Consumer applyExportUnit) {
		super(parent, style);
		this.exportUnit = exportUnit;
		this.onChanged = onChanged;
		this.labelFunction = labelFunction;
		this.exportName = exportName;
		this.exportFormat = exportFormat;
		this.deferredCallback = () -> { if (!constructing) deferred.run(); };
		this.exportUnitSupplier = exportUnitSupplier;
		this.exportUnitConsumer = applyExportUnit;
	}

	/**
	 * The order matters: the settings and previewHeader must exist before expandPreview reads the
	 * header's GridData, and initContent runs before the first notifyObservers and updatePreview
	 * calls.
	 */
	protected void buildLayout() {
		setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).create());
		setLayoutData(GridDataBuilder.swtDefaults().create());

		sashForm = new CustomSashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());

		previewScroll = new ScrolledComposite(sashForm, SWT.V_SCROLL);
		previewScroll.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).create());
		previewScroll.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(4, 128).minSize(sashForm.getSashWidth(), 600).create());
		previewScroll.setExpandHorizontal(true);
		previewScroll.setExpandVertical(true);

		Composite sc = new Composite(previewScroll, SWT.NONE);
		sc.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8).spacing(0, 0).create());
		sc.setLayoutData(GridDataBuilder.fillDefaults().create());
		previewScroll.setContent(sc);

		previewScroll.addListener(SWT.Resize, (event) -> updatePreviewSize());
		
		previewContent = new Composite(sc, SWT.NONE);
		previewContent.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 8).create());
		previewContent.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(4, 128).create());
		previewContent.addListener(SWT.Resize, (event) -> updatePreviewSize());

		createSettings(previewContent);
		createPreviewHeader(this);
		createPreviewArea(sashForm);
		expandPreview();

		// only one child in the sash
		if (sashForm.getChildren().length == 1) {
			sashForm.setWeights(new int[] { 100 });
		} else {
			sashForm.setWeights(new int[] { 70, 30 });
		}

		initContent();

		// Deferred so that the sizes are read after the pending layout has given the widgets real
		// bounds.
		AsyncUtils.asyncExec(this, this::updatePreviewSize);
		getExportUnit().getMaskingUnit().notifyObservers();

		updatePreview();
		constructing = false;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	/**
	 * The minimum width is pinned to the visible width so only vertical scrolling appears, and the
	 * height adds 20 pixels of slack. For example, a 500 px wide client area with 700 px of
	 * content gives a minimum size of 500 by 720, which scrolls once the viewport is shorter than
	 * 720.
	 */
	public void updatePreviewSize() {
		int clientWidth = previewScroll.getClientArea().width;
		previewScroll.setMinSize(clientWidth, previewContent.getSize().y + 20);
	}

	public void setExportUnit(ExportUnit exportUnit) {
		previewPanel.setExportUnit(exportUnit);
	}

	protected abstract void createSettings(Composite parent);

	protected void addSeparator(Composite parent) {
		new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL)
		.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).create());
	}

	protected void addTopPanel(Composite parent, ExportUnit unit) {
		addMaskingPanel(parent, unit, true);
	}

	/**
	 * The grid has two equal columns, so the fields editor and the preview panel share the first
	 * row and the mask summary wraps to the second. The panel's height hint is then taken from the
	 * summary's preferred height.
	 */
	protected void addMaskingPanel(Composite parent, ExportUnit unit, boolean fileExport) {
		topPanel = new Composite(parent, SWT.NONE);
		topPanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).equalWidth(true).margins(0, 0).spacing(10, 10).create());
		topPanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		createFieldsEditor(topPanel, unit);
		createPreviewPanel(topPanel, fileExport);
		maskSummary = new ExportSourceComposite(topPanel, unit, this::onFieldsChanged);
		int height = maskSummary.getPreferredHeight();
		topPanel.setLayoutData(GridDataBuilder.fillDefaults().align(4, 128).grab(true, false).hint(-1, height).create());
		topPanel.layout();
	}

	protected void createFieldsEditor(Composite sc, ExportUnit unit) {
		fieldsEditor = new ExportSourcePanel(sc, unit, this::onStateChanged);
	}

	public void refreshFields() {
		fieldsEditor.refreshSourceDisplay();
	}

	public void reloadPreview() {
		previewPanel.reload();
	}

	public void setFileName(String fileName) {
		exportUnit.setDefaultPath(fileName);
		previewPanel.setFileName(fileName);
	}

	public void setFileExtension(String fileExtension) {
		exportUnit.setDefaultFileName(fileExtension);
		previewPanel.setFileExtension(fileExtension);
	}

	protected void createPreviewPanel(Composite sc, boolean fileExportEnabled) {
		previewPanel = new ExportPreviewPanel(sc, SWT.NONE, getExportUnit(), exportUnit, onChanged, exportName, labelFunction, fileExportEnabled);
	}

	/**
	 * maskedFieldsLabel is assigned before the tool item exists, because the item's setEnabled
	 * override writes to that label as soon as updateMaskButtonState runs.
	 */
	protected void createMaskingHeader(Composite parent) {
		Composite block = new Composite(parent, SWT.NONE);
		block.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).create());
		block.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		Label heading = new Label(block, SWT.NONE);
		heading.setText("Data Masking");
		heading.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		maskedFieldsLabel = new Label(block, SWT.NONE);
		maskedFieldsLabel.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).grab(true, false).create());
		maskedFieldsLabel.setText("There are currently no masked fields");

		ToolBar toolbar = (ToolBar) WidgetFactory.FLAT_TOOLBAR.createWidget(block);
		toolbar.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).create());
		toolbar.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).spacing(2, 0).create());

		maskEditorItem = new MaskEditorToolItem(this, toolbar, SWT.PUSH, block);
		maskEditorItem.setImage(IconPaths.getImage(IconNames.DataMasking));
		maskEditorItem.setText("Open field masking editor");
		maskEditorItem.addSelectionListener(new OpenMaskEditorListener(this));

		maskNoteLabel = AsyncUtils.createInfoHint(block, "Data Masking can only be configured for export sources based on individual collections");

		updateMaskButtonState();
	}

	protected abstract void openMaskEditor(Shell shell);

	/**
	 * The header for collapsing/expanding the preview
	 */
	protected void createPreviewHeader(Composite parent) {
		previewHeader = new Composite(parent, SWT.BORDER);
		previewHeader.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
		previewHeader.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(4, SWT.CENTER).create());
		previewHeader.addMouseListener(new PreviewHeaderMouseListener(this));

		final Label previewTitle = new Label(previewHeader, SWT.NONE);
		previewTitle.setText("Output preview");
		previewTitle.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
		previewTitle.addMouseListener(new PreviewLabelMouseListener(this));

		ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(previewHeader);

		ToolItem collapseItem = new ToolItem(toolbar, SWT.PUSH);
		collapseItem.setImage(IconPaths.getImage(IconNames.CollapseUp));
		collapseItem.addSelectionListener(new PageSelectionAdapter(this));
	}

	protected void createPreviewArea(Composite parent) {
		Composite block = new Composite(parent, SWT.BORDER);
		block.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).create());
		block.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(4, SWT.CENTER).create());

		// title

		Composite header = new Composite(block, SWT.NONE);
		header.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
		header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(4, SWT.CENTER).create());
		header.addMouseListener(new MouseDoubleClickAdapter(this));

		spinner = AnimatedImageFactory.create(header, SWT.NONE).build(AnimationType.Spinner16x16);

		final Label previewTitle = new Label(header, SWT.NONE);
		previewTitle.setText("Output preview");
		previewTitle.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
		previewTitle.addMouseListener(new MouseDoubleClickListener(this));

		ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(header);

		ToolItem expandItem = new ToolItem(toolbar, SWT.PUSH);
		expandItem.setImage(IconPaths.getImage(IconNames.ExpandDown));
		expandItem.addSelectionListener(new OwnerSelectionAdapter(this));

		// content

		Composite previewContent = new Composite(block, SWT.BORDER);
		previewContent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		previewContent.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());

		Composite innerContent = new Composite(previewContent, SWT.NONE);
		innerContent.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		innerContent.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());

		// Flag bits handed to HelpView: the base value is 1, and one extra bit is OR-ed in only
		// for the JAVA_JSON format.
		int textFormat = 1;
		if (exportFormat == ExportFormatType.JAVA_JSON) {
			textFormat |= 0x400;
		}
		previewText = new HelpView(innerContent, SWT.NONE, exportFormat, textFormat);
		previewText.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(2, 1).grab(true, true).create());
	}

	/**
	 * Maximizing the settings scroll hides the preview area, and the header bar below the sash is
	 * shown so that double-clicking it can bring the preview back.
	 */
	protected void expandPreview() {
		sashForm.setMaximizedControl(previewScroll);
		((GridData)previewHeader.getLayoutData()).heightHint = SWT.DEFAULT;
		previewHeader.setVisible(true);
		layout(true, true);
	}

	/**
	 * Clearing the maximized control shows both sash children again, and a zero height hint plus
	 * hiding removes the header bar from the layout.
	 */
	protected void collapsePreview() {
		sashForm.setMaximizedControl(null);
		((GridData)previewHeader.getLayoutData()).heightHint = 0;
		previewHeader.setVisible(false);
		layout(true, true);
	}

	protected abstract String formatPreview(List<Document> previewDocuments);

	/**
	 * Loads the preview in the background unless a load is already pending
	 */
	protected void updatePreview() {
		// Nothing is loaded for a disposed tab, for a source that is still selectable, or when no
		// connection is registered for the source's id.
		UUID sourceId = getExportUnit().getSource().getConnectionId();
		if (isDisposed() || getExportUnit().isSourceSelectable()
				|| ConnectionManager.getInstance().getConnection(sourceId)== null) {
			return;
		}
		// The spinner only starts while the preview area is visible, that is, when no sash child
		// is maximized.
		if (sashForm.getMaximizedControl() == null) {
			spinner.start();
		}

		if (previewInProgress.get()) {
			return;
		}
		// The flag is cleared after the 100 ms pause but before the documents are read. For
		// example, three calls within that pause produce a single load, and a call made during the
		// load starts another thread.
		previewInProgress.set(true);
		AppWindow.getInstance().getApp().connect(sourceId, false, false);

		new NamedThread(() -> {
			try {
				// short pause before the preview is loaded
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			previewInProgress.set(false);

			// The choice is made on the background thread at load time, so it reflects the masking
			// setting current after the pause.
			if (MaskingUtils.isMaskingEnabled(getExportUnit().getSource())) {
				showMaskedPreview();
			} else {
				showPreviewText();
			}
		}, "ExportUnitTab::updatePreview").start();
	}

	/**
	 * Runs on the background thread: fetching the documents may block, while the widget update is
	 * posted to the UI thread and re-checks disposal there. The spinner is stopped in both the
	 * success case and the error case.
	 */
	private void showPreviewText() {
		List previewDocuments = getPreviewDocuments();
		AsyncUtils.asyncExec(() -> {
			if (isDisposed()) return;
			if (previewDocuments != null) {
				previewText.setText(formatPreview(previewDocuments));
			} else {
				previewText.setText("Error while loading preview documents ...");
			}
			spinner.stop();
		});
	}

	/**
	 * Shows the preview with the masking rules applied to the preview documents
	 */
	private void showMaskedPreview() {
		// Documents come from the cache or the source on the calling thread. When the masking unit
		// or its mapping is missing, an empty field list is used.
		List previewDocuments = getPreviewDocuments();
		TextLoadListener target = new TextLoadListener(this);

		List sensitiveFields = new ArrayList<>();
		DataMaskingUnit maskingUnit = getExportUnit().getMaskingUnit();

		if (maskingUnit != null && maskingUnit.getMapping() != null) {
			sensitiveFields = maskingUnit.getMapping().getUnits();
		}

		// TextLoadListener is the collecting target. On a runtime exception it receives fail, and
		// the processor is closed in every case.
		MaskingLogProcessor logProcessor = new MaskingLogProcessor(target, sensitiveFields, null);

		// Every preview document goes through the masking step into the collecting target, which
		// shows the masked documents when it is finished.
		Runnable exportTask = () -> {
			try {
				logProcessor.start();
				if (previewDocuments != null) {
					for (Object document : previewDocuments) {
						logProcessor.write((Document) document, WriteOptions.BUFFERED);
					}
				}
				logProcessor.finish(WriteOptions.FLUSH);
			} catch (RuntimeException e) {
				Logger.error(e, "Failed to mask the preview documents");
				target.fail(e);
			} finally {
				logProcessor.close();
			}
		};

		// With a masking group that has an active group, the task runs through MaskingTaskRunner
		// in that group. Otherwise, including when there is no masking group, it runs directly on
		// the current thread.
		if (maskingGroup != null) {
			maskingGroup.getActiveGroup().ifPresentOrElse(group -> {
				MaskingTaskRunner.runInGroup(group, exportTask);
			}, exportTask);
		} else {
			exportTask.run();
		}
	}

	protected abstract void initContent();

	protected abstract ExportUnit getExportUnit();

	/**
	 * When force is set, the mask summary is rebuilt inside topPanel and its new preferred height
	 * becomes the panel's height hint. After that, every call clears the document cache, reloads
	 * the preview, re-registers the observer, refreshes the label, notifies the owner, refreshes
	 * the preview panel and lays out the tab again.
	 */
	protected void onStateChanged(boolean rebuild, boolean force) {
		if (force) {
			if (maskSummary != null) {
				maskSummary.dispose();
				maskSummary = null;
			}
			maskSummary = new ExportSourceComposite(topPanel, getExportUnit(), this::onFieldsChanged);
			((GridData)topPanel.getLayoutData()).heightHint = maskSummary.getPreferredHeight();
		}

		cachedDocuments = null;
		updatePreview();
		registerMaskingListener();
		updateMaskedLabel();
		onChanged.run();

		previewPanel.refreshOptions();
		previewPanel.refreshControls();

		layout(true, true);
	}

	private void registerMaskingListener() {
		DataMaskingUnit maskingUnit = getExportUnit().getMaskingUnit();
		// Called on every state change: removing first keeps the tab registered once.
		maskingUnit.removeObserver(this);
		maskingUnit.addObserver(this);

		// Takes the tab off the masking unit's observers when the widget is disposed, so no
		// notifications arrive at a dead tab.
		this.addDisposeListener(event -> {
			maskingUnit.removeObserver(this);
		});
	}

	/**
	 * A change of the masking unit: the preview and the masked-field count are shown again.
	 */
	@Override
	public void onDataChanged(Object data) {
		updatePreview();
		updateMaskedLabel();
	}

	/**
	 * The tool item's setEnabled override also updates the label and the hint, so this single call
	 * refreshes the whole masking header.
	 */
	protected void updateMaskButtonState() {
		if (AsyncUtils.isAlive(maskEditorItem)) {
			boolean maskingEnabled = MaskingUtils.isMaskingEnabled(getExportUnit().getSource());
			maskEditorItem.setEnabled(maskingEnabled);
		}
	}

	protected void onFieldsChanged() {
		fieldsEditor.refreshSourceDisplay();
		onChanged.run();
		cachedDocuments = null;
		updatePreview();
	}

	/**
	 * Returns early while the item is disabled, because the item's setEnabled has already written
	 * the label text. Example: a count of 3 gives "There are 3 ", then the pluralized word, then "
	 * masked".
	 */
	protected void updateMaskedLabel() {
		if (AsyncUtils.isDisposed(maskedFieldsLabel) ||
		    AsyncUtils.isDisposed(maskEditorItem) ||
		    !maskEditorItem.getEnabled()) {
			return;
		}

		FieldNode root = getExportUnit().getMaskingUnit().getMapping();

		if (root != null) {
			int maskCount = root.getMaskedFieldCount();
			if (maskCount == 0) {
				maskedFieldsLabel.setText("There are currently no masked fields");
			} else {
				String fields = "There " + ((maskCount > 1) ? "are" : "is") + " " + maskCount + " " +
						PluralText.pluralize("field", maskCount) + " masked";
				maskedFieldsLabel.setText(fields);
			}
		} else {
			maskedFieldsLabel.setText("There are currently no masked fields ");
		}
	}

	/**
	 * The preview is cached lazily. A null from the source is not cached, so the next call asks
	 * the source again, and callers show null as a loading error.
	 */
	protected List getPreviewDocuments() {
		if (cachedDocuments == null) {
			cachedDocuments = getExportUnit().getSource().getPreview();
		}
		return cachedDocuments;
	}

	public void refreshPreviewSettings() {
		previewPanel.refreshSettings();
	}
}
