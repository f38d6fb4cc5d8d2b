/*
 * Builds and runs the CSV tab of an export unit. The tab holds a field picker, CSV format controls
 * (preset, delimiter, quote, record separator), a masking header and three option checkboxes. The
 * listener classes beside it write each user choice into settings.getCsvOptions() and into the
 * shared csvFormat, then call updatePreview and deferredCallback. The preview is rendered by
 * formatPreview with a CsvFormatter over sample documents. Source and display state changes are
 * merged by a 500 ms timer before the superclass and the field picker refresh.
 */
package t3.utils.export.sourceui;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.MaskingUtils;
import t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.DataMaskingDialog;
import t3.eldanex.gui.scan.wizard.ScanMethodWizard;
import t3.utils.document.Document;
import t3.utils.editor.ExportFormatType;
import t3.utils.export.ExportOptions;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.CsvRecordSeparator;
import t3.utils.export.gui.FieldPicker;
import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.export.source.ExportSource;
import t3.utils.export.unit.CsvExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.importexport.tasks.executors.formatters.CsvFormatter;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

public class CsvFormatPanel extends DataMaskingExportTab {

    /**
     * Entry at the top of the preset combo meaning no predefined format; the listeners compare
     * against the same "Custom" literal.
     */
    private static final String customPresetLabel = "Custom";
    /**
     * Export unit whose CSV options seed every widget when it is built and receive every edit;
     * package-visible so the listener classes can write to it.
     */
    CsvExportUnit settings;
    private FieldPicker sourcePanel;

    /**
     * Working CSVFormat shared with the listeners. Each edit replaces it with a with* copy, since
     * CSVFormat is immutable, and then copies the resulting value back into the CSV options.
     */
    CSVFormat csvFormat;
    /**
     * Set while a delayed refresh is scheduled, so further state changes in that window are
     * merged into it.
     */
    private boolean refreshPending;
    /**
     * Flags OR-ed together across calls inside one 500 ms window and cleared when the timer fires.
     */
    private boolean pendingUpdateSource;
    private boolean pendingUpdateDisplay;

    public CsvFormatPanel(final Composite parent, final CsvExportUnit settings, final ExportOptions externalOptions, final Runnable contentChangedCallback, final Runnable selectionUpdateCallback, final Function previewFormatter, final String previewLabel, final Supplier getUnitSupplier, final Consumer setUnitConsumer) {
        super(parent, SWT.NULL, externalOptions, contentChangedCallback, selectionUpdateCallback, previewFormatter, previewLabel, ExportFormatType.NO_LANGUAGE, getUnitSupplier, setUnitConsumer);
        // Assigned before buildLayout because the widget builders read settings and its CSV
        // options.
        this.settings = settings;

        // Seeds the working format from the stored options; the record separator is "\n" when
        // unixLineSeparator is true and "\r\n" otherwise.
        csvFormat = CSVFormat.newFormat(settings.getCsvOptions().delimiter)
                             .withQuote(settings.getCsvOptions().quoteChar)
                             .withRecordSeparator(settings.getCsvOptions().unixLineSeparator ? "\n" : "\r\n");
        // Registers as a masking observer so onDataChanged runs on masking changes; the dispose
        // listener unregisters it so a disposed panel is not called back.
        settings.getMaskingUnit().addObserver(this);
        addDisposeListener(disposeEvent -> {
            settings.getMaskingUnit().removeObserver(this);
        });
        buildLayout();
    }

    @Override
    protected void createSettings(Composite parent) {
        // Sections are added top to bottom with separators between them; parent.layout() at the
        // end sizes the new children.
        addTopPanel(parent, settings);
        addSeparator(parent);
        createSourcePanel(parent);
        addSeparator(parent);
        createFormatOptions(parent);
        addSeparator(parent);
        createMaskingHeader(parent);
        addSeparator(parent);
        createOtherOptions(parent);

        parent.layout();
    }

    @Override
    protected void createFieldsEditor(final Composite parent, final ExportUnit exportUnit) {
        // State changes from the source editor go through the debounced onStateChanged; the reload
        // callback refills the picker from the unit's current display state; the scan action may
        // be null.
        fieldsEditor = new ExportSourcePanel(parent, exportUnit, (BiConsumer<Boolean, Boolean>) this::onStateChanged, () -> sourcePanel.loadFields(getExportUnit().getDisplayState()), createScanMethodAction());
    }

    private void createSourcePanel(final Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().margins(0,0).columns(2).build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        // On each field selection the list is stored in the CSV options, the preview is rebuilt,
        // then the deferred callback runs.
        sourcePanel = new FieldPicker(panel, settings.getSource(), (Consumer<List>) fields -> {
            settings.getCsvOptions().selectedFields = (fields);
            updatePreview();
            deferredCallback.run();
        },exportUnitSupplier, createScanMethodAction());
    }

    @Override
    protected void openMaskEditor(Shell shell) {
        // Opens a masking dialog on this unit's masking settings and keeps it in maskingGroup.
        maskingGroup = new DataMaskingDialog(shell, settings.getMaskingUnit());
        maskingGroup.open();
    }

    private void createFormatOptions(final Composite parent) {
        Label header = new Label(parent, SWT.NONE);
        header.setText("CSV format");
        header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().margins(0,0).columns(2).equalWidth(false).build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        Label presetLabel = new Label(panel, SWT.NONE);
        presetLabel.setText("Preset:");
        presetLabel.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
        Combo presetCombo = (Combo) WidgetFactory.COMBO.createWidget(panel);
        presetCombo.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.LEFT, SWT.CENTER).build());
        // "Custom" takes index 0, followed by each CSVFormat.Predefined name. The stored preset is
        // selected by its text; if it matches no entry, indexOf gives -1 and SWT ignores the
        // out-of-range select.
        presetCombo.add(customPresetLabel);
        for (CSVFormat.Predefined presetItem : CSVFormat.Predefined.values()) {
            presetCombo.add(presetItem.toString());
        }
        presetCombo.select(presetCombo.indexOf(settings.getCsvOptions().preset));

        Group group = new Group(panel, SWT.NONE);
        group.setLayout(GridLayoutBuilder.create().columns(3).equalWidth(false).build());
        group.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).span(2, 1).build());

        Label delimiterLabel = new Label(group, SWT.NONE);
        delimiterLabel.setText("Delimiter:");
        delimiterLabel.setLayoutData(GridDataBuilder.create().build());
        Combo delimiterCombo = (Combo) WidgetFactory.COMBO.createWidget(group);
        // One entry per CsvDelimiter description, with "Other" added last.
        for (CsvDelimiter delimiterItem : CsvDelimiter.values()) {
            delimiterCombo.add(delimiterItem.getDescription());
        }
        delimiterCombo.add("Other");
        delimiterCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());
        // Holds a divider, a label and a free-text delimiter field; shown only while "Other" is
        // selected.
        Composite other = new Composite(group, SWT.NONE);
        other.setLayout(GridLayoutBuilder.create().columns(3).margins(0,0).build());
        other.setLayoutData(GridDataBuilder.create().build());
        GridData separatorLayoutData = GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).hint(-1, 20).build();
        new Label(other, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(separatorLayoutData);
        Label otherLabel = new Label(other, SWT.NONE);
        otherLabel.setText("Other:");
        Text other_of = new Text(other, SWT.BORDER);
        // The key listener applies the first typed character as the delimiter.
        other_of.addKeyListener(new DelimiterKeyListener(this, other_of));
        other_of.setLayoutData(GridDataBuilder.create().hint(30, -1).build());
        // If no CsvDelimiter has the stored delimiter, "Other" is selected and the character is
        // shown in the text field. Otherwise the matching entry is selected and the Other panel is
        // hidden.
        CsvDelimiter matchingDelimiter = Arrays.stream(CsvDelimiter.values()).filter(d -> d.getDelimiter() == settings.getCsvOptions().delimiter).findAny().orElse(null);
        if (matchingDelimiter == null) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            other_of.setText(String.valueOf(settings.getCsvOptions().delimiter));
        } else {
            delimiterCombo.select(delimiterCombo.indexOf(matchingDelimiter.getDescription()));
            other.setVisible(false);
        }
        // Given presetCombo so that picking a delimiter switches the preset to Custom.
        delimiterCombo.addSelectionListener(new DelimiterSelectionListener(this, delimiterCombo, other, other_of, presetCombo));

        Label quoteLabel = new Label(group, SWT.NONE);
        quoteLabel.setText("Encapsulate complex values with:");
        quoteLabel.setLayoutData(GridDataBuilder.create().build());
        Text quoteText = new Text(group, SWT.BORDER);
        quoteText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());
        // A null quote character is shown as empty text.
        quoteText.setText(settings.getCsvOptions().quoteChar == null ? "" : String.valueOf(settings.getCsvOptions().quoteChar));
        quoteText.addKeyListener(new QuoteKeyListener(this, quoteText, presetCombo));
        // Empty filler for the third column of the three-column group, so the next label starts a
        // new row.
        new Label(group, SWT.NONE);

        Label separatorLabel = new Label(group, SWT.NONE);
        separatorLabel.setText("Record separator:");
        separatorLabel.setLayoutData(GridDataBuilder.create().build());
        Combo separatorCombo = (Combo) WidgetFactory.COMBO.createWidget(group);
        for (CsvRecordSeparator separatorItem : CsvRecordSeparator.values()) {
            separatorCombo.add(separatorItem.getDescription());
        }
        // Only two choices are mapped: unixLineSeparator true selects UNIX_LF, false selects
        // WINDOWS_LF. The same value is given to the listener as its fallback.
        CsvRecordSeparator defaultSeparator = settings.getCsvOptions().unixLineSeparator ? CsvRecordSeparator.UNIX_LF : CsvRecordSeparator.WINDOWS_LF;
        separatorCombo.select(separatorCombo.indexOf(defaultSeparator.getDescription()));
        separatorCombo.addSelectionListener(new RecordSeparatorListener(this, presetCombo, separatorCombo, defaultSeparator));
        // Added last because it needs the delimiter, Other, quote and separator widgets, all
        // created above, to update them when a preset is chosen.
        presetCombo.addSelectionListener(new PresetSelectionListener(this, presetCombo, other_of, delimiterCombo, other, quoteText, separatorCombo));
    }

    private void createOtherOptions(Composite parent) {
        Label header = new Label(parent, SWT.NONE);
        header.setText("Other options");
        header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Each checkbox starts from its CSV option and writes it back through its own listener
        // when toggled.
        Button escapeCheck = new Button(parent, SWT.CHECK);
        escapeCheck.setText("Escape control characters in strings (with \\)");
        escapeCheck.setLayoutData(GridDataBuilder.create().build());
        escapeCheck.setSelection(settings.getCsvOptions().escapeControlChars);
        escapeCheck.addSelectionListener(new EscapeListener(this, escapeCheck));
        Button nullFieldCheck = new Button(parent, SWT.CHECK);
        nullFieldCheck.setText("Leave null fields empty");
        nullFieldCheck.setLayoutData(GridDataBuilder.create().build());
        nullFieldCheck.setSelection(settings.getCsvOptions().nullFieldsEmpty);
        nullFieldCheck.addSelectionListener(new NullFieldListener(this, nullFieldCheck));
        Button headerCheck = new Button(parent, SWT.CHECK);
        headerCheck.setText("Add column headers");
        headerCheck.setLayoutData(GridDataBuilder.create().build());
        headerCheck.setSelection(settings.getCsvOptions().addColumnHeaders);
        headerCheck.addSelectionListener(new HeaderListener(this, headerCheck));
    }

    @Override
    protected String formatPreview(final List input) {
        // A new formatter is built from the current CSV options on each call, so the preview
        // follows the latest edits.
        CsvFormatter csvWriter = new CsvFormatter(settings.getCsvOptions());
        StringWriter writer = new StringWriter();
        // Writes start, then each document, then end into a StringWriter. An empty list yields
        // only the start and end output. On any exception, including an element that is not a
        // Document, the error is logged and the text written so far is returned.
        try {
            csvWriter.start(writer);
            for (Object o : input) {
                csvWriter.write(writer, (Document) o);
            }
            csvWriter.end(writer);
        } catch (Exception e) {
            Logger.error(e);
        }
        return writer.toString();
    }

    @Override
    protected ExportUnit getExportUnit() {
        return settings;
    }

    @Override
    protected void initContent() {
        // A non-empty saved field selection is restored; with null or empty, the fields are loaded
        // from the unit's display state.
        if(settings.getCsvOptions().selectedFields!=null && !settings.getCsvOptions().selectedFields.isEmpty() ){
            sourcePanel.selectFields(settings.getCsvOptions().selectedFields);
        }else {
            sourcePanel.loadFields(settings.getDisplayState());
        }
    }

    @Override
    protected void onStateChanged(boolean updateSource, boolean updateDisplay) {
        // The first call schedules one refresh 500 ms later. Calls made before it fires return
        // here; their flags are merged into that refresh.
        pendingUpdateSource |= updateSource;
        pendingUpdateDisplay |= updateDisplay;
        // A timer is already queued, so this call only adds its flags.
        if (refreshPending) {
            return;
        }
        refreshPending = true;

        // timerExec runs the block on the UI thread after 500 ms. For example, calls with
        // (true,false), (false,false) and (false,true) inside that window give one refresh with
        // (true,true).
        getDisplay().timerExec(500, () -> {
            // The panel can be disposed before the timer fires; in that case nothing is refreshed.
            if (isDisposed()) {
                return;
            }
            // Flags are copied and cleared before the refresh, so a change raised during the
            // refresh schedules a new timer instead of being lost.
            refreshPending = false;
            boolean doUpdateSource = pendingUpdateSource;
            boolean doUpdateDisplay = pendingUpdateDisplay;
            pendingUpdateSource = false;
            pendingUpdateDisplay = false;

            super.onStateChanged(doUpdateSource, doUpdateDisplay);
            // The picker's source is reset on every refresh, but its fields are reloaded only when
            // a source update was requested.
            sourcePanel.setSource(settings.getSource());

            if (doUpdateSource) {
                sourcePanel.loadFields(settings.getDisplayState());
            }
        });
        // Runs on every call without waiting for the timer.
        super.updateMaskButtonState();
    }

    @Override
    protected void onFieldsChanged() {
        super.onFieldsChanged();
        // Marks the field picker as changed after the superclass handles the field change.
        sourcePanel.setChanged(true);
    }

    /**
     * Returns null for a source that is neither query-based nor nested, so no scan action is
     * offered. Otherwise it returns an action that opens the scan method wizard.
     */
    private Runnable createScanMethodAction() {
        ExportSource source = settings.getSource();
        return !source.isQueryBased() && !source.isNested() ? null : () -> {
            // The action can outlive the panel; once the panel is disposed, it shows an info
            // message instead of opening the wizard.
            if (this.isDisposed()) {
                Dialogs.showInfo(AppWindow.getInstance().getShell(), "Unit not available", "The selected unit has been closed and can no longer be accessed. To change the scan method  please open the unit once more and click the dropdown option next to 'Change source'.");
            } else {
                // Passes this panel to exportUnitConsumer before the wizard opens.
                this.exportUnitConsumer.accept(this);
                ScanMethodWizard sim = new ScanMethodWizard("Change scan method", false, source.isQueryBased(), source.isNested(), settings.getDisplayState());
                ExportWizardDialog wd = new CsvScanMethodDialog(this, this.getShell(), sim);
                // 0 is Window.OK. On cancel, the scan settings and the field list stay unchanged.
                if (wd.open() == 0) {
                    // The new display state is stored first, so the picker reloads its fields from
                    // it.
                    settings.setDisplayState(sim.getSelectedDisplayState());
                    sourcePanel.loadFields(this.getExportUnit().getDisplayState());
                }
            }
        };
    }

    @Override
    public void onDataChanged(final Object data) {
        // Masking observer callback. The preview is rebuilt first, and the masked label is updated
        // only when masking is enabled for the source. A failure there is logged so the deferred
        // callback still runs.
        updatePreview();
        try {
            if (MaskingUtils.isMaskingEnabled(settings.getSource())) {
                updateMaskedLabel();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        this.deferredCallback.run();
    }
}
