/*
 * Builds the SWT editor for one aggregation pipeline stage: a top area with the stage label, an
 * operator combo, an include checkbox and a query text editor, and a bottom area where an input
 * panel and an output panel share a split. Typing in the editor or changing the operator writes
 * into the StageEntry and then tells the AggregationBuilder to mark the query changed and refresh
 * that stage. Running a panel asks the builder for the stage's input or output, and the builder
 * answers through the StageTabHost callbacks that forward to the matching panel. Layout state
 * (expandState, splitVertical, activeIndex) is per editor, while the static split orientation and
 * last result weights carry over to editors built later. Editors come either from create(), which
 * fills the operator list, or from the StateBag constructor, which restores the weights and
 * collapsed panel that saveState wrote.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.aggregation.assist.CursorSource;
import t3.eldanex.mongodb.aggregation.assist.QueryRunner;
import mongo.utils.PluralText;
import app.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.editor.ExportFormatType;
import t3.utils.editor.view.HelpView;
import t3.utils.execution.result.ExecutionInfo;
import t3.utils.gui.CollapseBar;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.gui.TextIndent;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.TextShortcuts;
import t3.utils.help.UiAction;
import t3.utils.script.format.core.ScriptFormatter;
import t3.utils.script.shell.core.ShellContext;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.swt.SplitPanel;
import t3.utils.swt.TextUtils;
import t3.utils.tabs.WidgetFactory;

/**
 * Acts as the StageTabHost for its two result panels and as a Persistable whose state is the
 * AggregationStageTab built by saveState.
 */
public class StageEditor extends Composite implements StageTabHost, Persistable {
        /**
         * Pixel size of the bar that stands in for a collapsed panel: its width when the panels
         * sit side by side, its height when they are stacked.
         */
        private static final int COLLAPSED_BAR_SIZE = 20;
        /**
         * Indexes into panels; several methods also use panels[0] and panels[1] directly, so these
         * two values must stay 0 and 1.
         */
        private static final int INPUT_INDEX = 0;
        private static final int OUTPUT_INDEX = 1;
        /**
         * Keys under which the restoring constructor finds the parent composite, the builder and
         * the stage entry in its StateBag.
         */
        static final String PARENT_KEY = "parent";
        static final String AGGREGATION_BUILDER_KEY = "aggregationBuilder";
        static final String STAGE_ENTRY_KEY = "stageEntry";
        final StageEntry stage;
        /**
         * True while input and output sit side by side (the split's sash orientation is
         * SWT.HORIZONTAL); toggleOrientation flips it, and buildResultsPanel flips it once at
         * startup when the shared orientation is SWT.VERTICAL.
         */
        private boolean splitVertical = true;
        /**
         * Whether both panels show or which one is collapsed; onLayoutChanged records weights only
         * in Split, toggleOrientation rebuilds the collapse bar from it, and saveState stores its
         * index.
         */
        private StageExpandState expandState = StageExpandState.Split;
        /**
         * Panel that runActivePanel, hasExecuted, hasResultsReady and activeDocsView work on;
         * collapsePanel sets it to the panel that stays visible.
         */
        int activeIndex = OUTPUT_INDEX;
        final AggregationBuilder builder;
        private SplitPanel editorSplit;
        /**
         * Shared by every editor so a newly built editor starts with the orientation last chosen
         * in any editor.
         */
        private static int splitOrientation = SWT.HORIZONTAL;
        private Label stageLabel;
        Combo operatorCombo;
        private HelpView queryEditor;
        Button includeButton;
        /**
         * Filled by buildPanel during construction; setIncluded and the StageTabHost callbacks
         * expect both slots to be set.
         */
        private final ResultPanel[] panels = new ResultPanel[2];
        private ToolItem toggleItem;
        private SplitPanel resultSplit;
        private Composite expandedPanel;
        private Composite resultContainer;
        private final ScriptFormatter formatter;
        /**
         * Built in buildQueryEditor, closed when this composite is disposed, and given a new shell
         * context by refreshResults.
         */
        private QueryRunner pipelineRunner;


        /**
         * Passes false for populateOperators, so until populateOperators or setOperators runs the
         * combo shows the stage's operator as text with no list items. Each saved value is
         * restored in its own try block: a missing key yields null, and unboxing or casting it
         * throws, so one bad entry leaves the defaults in place without skipping the others.
         */
        StageEditor(AggregationStageTab tab, StateBag stateBag) {
                this(
                        (Composite) stateBag.get(PARENT_KEY),
                        (AggregationBuilder) stateBag.get(AGGREGATION_BUILDER_KEY),
                        (StageEntry) stateBag.get(STAGE_ENTRY_KEY),
                        false
                );
                try {
                        // Editor weight first and results weight second, the same order and keys
                        // saveState writes.
                        editorSplit.setWeights(new int[] {
                                (Integer) tab.get("editorWeight"),
                                (Integer) tab.get("resultsWeight")
                        });
                } catch (Exception ignored) {
                        // missing or invalid saved values are ignored
                }
                try {
                        resultSplit.setWeights(new int[] {
                                (Integer) tab.get("inputWeight"),
                                (Integer) tab.get("outputWeight")
                        });
                } catch (Exception ignored) {
                        // missing or invalid saved values are ignored
                }
                try {
                        // A saved Split state needs no action because the layout is built split;
                        // fireChange is false so restoring a collapsed panel does not call
                        // onLayoutChanged.
                        StageExpandState value = StageExpandState.fromIndex((Integer) tab.get("expandState"));
                        if (value == StageExpandState.InputCollapsed) {
                                collapsePanel(INPUT_INDEX, false);
                        } else if (value == StageExpandState.OutputCollapsed) {
                                collapsePanel(OUTPUT_INDEX, false);
                        }
                } catch (Exception ignored) {
                        // missing or invalid saved values are ignored
                }
                // Lays out all descendants again so the restored weights and any collapse bar take
                // effect.
                layout(true, true);
        }

        private static final String TAB_NAME = "AggregationStageTab";

        /**
         * Order matters: builder and stage must be assigned before buildLayout because the build
         * methods read them, and setIncluded runs last because it touches includeButton and both
         * panels, which buildLayout creates.
         */
        private StageEditor(Composite parent, AggregationBuilder builder, StageEntry stage, boolean populateOperators) {
                super(parent, SWT.NONE);
                this.builder = builder;
                this.stage = stage;
                formatter = new ScriptFormatter();
                setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
                setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).spacing(0, 0).margins(0, 0, 0, 0).build());
                buildLayout();
                if (populateOperators) {
                        populateOperators();
                }
                setIncluded(stage.isIncluded());
        }

        /**
         * Builds with the operator list filled, then applies the result-split weights last
         * recorded by any editor, if one has been recorded, before initialize runs.
         */
        public static StageEditor create(Composite parent, AggregationBuilder builder, StageEntry stage) {
                StageEditor editor = new StageEditor(parent, builder, stage, true);
                if (lastResultWeights != null) {
                        editor.resultSplit.setWeights(lastResultWeights);
                }
                editor.initialize();
                return editor;
        }

        /**
         * Swaps in a ShellContext built from the builder's current connection and database, so
         * later runs of the query editor's runner use them instead of the values captured at
         * construction.
         */
        public void refreshResults() {
                if (pipelineRunner != null) {
                        Connection connection = builder.getConnection();
                        String databaseName = builder.getDatabase();
                        pipelineRunner.setContext(new ShellContext(connection, databaseName));
                }
        }

        /**
         * Stacks the operator and query area over the results area in a vertical SplitPanel; the
         * results panel must be built here because collapse and orientation code later reads the
         * fields it sets.
         */
        private void buildLayout() {
                editorSplit = new SplitPanel(this, SWT.VERTICAL);
                editorSplit.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).indent(0, 5).grab(true, true).build());
                buildOperatorPanel(editorSplit);
                buildResultsPanel(editorSplit);
                // Focusing is deferred with asyncExec until after the current event work; if the
                // text widget does not exist yet the call only logs and returns.
                AsyncUtils.asyncExec(getDisplay(), () -> {
                        StyledText queryEditorWidget = queryEditor.getTextViewer().getTextWidget();
                        if (queryEditorWidget == null) {
                                Logger.debug("Widget has not created yet, therefore returning from call in order not to crash");
                                return;
                        }
                        queryEditorWidget.setFocus();
                });
                // Default 30 to 70 split between editor and results; the restoring constructor
                // overrides it with saved weights.
                editorSplit.setWeights(new int[] { 30, 70 });
        }

        private void buildOperatorPanel(Composite parent) {
                Composite container = new Composite(parent, SWT.NONE);
                // Four columns: the stage label spans all of them, then come the "Operator:"
                // label, the combo, a filler label that takes the spare width, and the include
                // row; the query editor spans all four.
                container.setLayout(GridLayoutBuilder.createCompact().margins(5, 5).margins(0, 0, 0, 0).spacing(0, 0).columns(4).build());
                stageLabel = new Label(container, SWT.NONE);
                stageLabel.setLayoutData(GridDataBuilder.fill().grab(true, false).span(4, 1).build());
                // A bold font is made from the label's first FontData; the font is created here,
                // so it is disposed with the label, and nothing changes if no font data is
                // returned.
                FontData[] stageFontData = stageLabel.getFont().getFontData();
                if (stageFontData.length > 0) {
                        Font boldFont = new Font(Display.getDefault(), stageFontData[0].getName(), stageFontData[0].getHeight(), SWT.BOLD);
                        stageLabel.setFont(boldFont);
                        stageLabel.addDisposeListener(event -> boldFont.dispose());
                }
                // The label shows the stage's 1-based position, for example "Stage 3"; call
                // updateStageLabel again after the position changes.
                updateStageLabel();
                Label operatorLabel = new Label(container, SWT.NONE);
                operatorLabel.setText("Operator:");
                operatorLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
                operatorCombo = new Combo(container, SWT.DROP_DOWN);
                operatorCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
                // Set before any items exist so the stage's operator is visible even when the list
                // is not populated.
                operatorCombo.setText(stage.getOperator());
                new Label(container, SWT.NONE).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
                buildIncludeRow(container);
                buildQueryEditor(container);
                queryEditor.setLayoutData(GridDataBuilder.fill().grab(true, true).span(4, 1).indent(0, 3).build());
        }

        void updateStageLabel() {
                stageLabel.setText("Stage " + stage.position);
        }

        /**
         * Adds the names of the operators compatible with the connection's server version,
         * database and collection, then an "Other..." entry, and attaches the selection listener.
         * Each call adds the items and a listener again. The stage's operator is set again once
         * the items are in place.
         */
        void populateOperators() {
                List<AggregationOperator> operators = (List<AggregationOperator>) AggregationOperator.getCompatibleOperators(
                        builder.getConnection().getServerVersion(),
                        builder.getDatabase(),
                        builder.getCollection()
                );
                for (AggregationOperator operator : operators) {
                        operatorCombo.add(operator.getOperatorName());
                }
                operatorCombo.add("Other...");
                operatorCombo.addSelectionListener(new OperatorSelectionListener(this));
                operatorCombo.setText(stage.getOperator());
                operatorCombo.getParent().layout(true, true);
        }

        /**
         * Replaces the combo items with the given operators' names but keeps the current text.
         * Null or an empty list leaves the combo unchanged. If the text "$group" is among the new
         * names it is selected by index; a typed name such as "$custom" that is not in the list
         * stays as plain text.
         */
        void setOperators(List operators) {
                if (operators == null || operators.isEmpty()) {
                        return;
                }
                String existingOperator = operatorCombo.getText();
                operatorCombo.removeAll();
                for (Object item : operators) {
                        AggregationOperator operator = (AggregationOperator) item;
                        operatorCombo.add(operator.getOperatorName());
                }
                List itemsList = Arrays.asList(operatorCombo.getItems());
                if (itemsList.contains(existingOperator)) {
                        operatorCombo.select(itemsList.indexOf(existingOperator));
                } else {
                        operatorCombo.setText(existingOperator);
                }
                operatorCombo.getParent().layout(true, true);
        }

        /**
         * A four-column row holding the include checkbox, whose listener toggles inclusion, and a
         * toolbar that is left empty here.
         */
        private void buildIncludeRow(Composite parent) {
                Composite container = new Composite(parent, SWT.NONE);
                container.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.TOP).grab(false, false).indent(0, 5).build());
                container.setLayout(GridLayoutBuilder.createCompact().margins(0, 0, 0, 0).spacing(0, 0).columns(4).build());
                includeButton = new Button(container, SWT.CHECK);
                includeButton.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
                includeButton.setText("Include in the pipeline");
                includeButton.setSelection(stage.isIncluded());
                includeButton.addSelectionListener(new IncludeToggleListener(this));
                ToolBar panelToolBar = (ToolBar) WidgetFactory.TOOLBAR.createToolBar(container);
                panelToolBar.setLayoutData(GridDataBuilder.fill().align(SWT.CENTER, SWT.CENTER).build());
        }

        /**
         * The runner reads database, collection, stage index and builder.stages through suppliers,
         * so each run sees their current values rather than those at construction. The
         * CursorSource supplies the builder's current pipeline to the HelpView, and the runner is
         * closed when this composite is disposed.
         */
        private void buildQueryEditor(Composite parent) {
                ShellContext context = new ShellContext(builder.getConnection(), builder.getDatabase());
                pipelineRunner = new QueryRunner(
                        context,
                        builder::getDatabase,
                        builder::getCollection,
                        () -> new Pair(stage.getIndex(), builder.stages)
                );
                CursorSource source = new CursorSource(pipelineRunner, () -> builder.getPipeline());
                addDisposeListener(event -> {
                        if (pipelineRunner != null) {
                                pipelineRunner.close();
                        }
                });
                queryEditor = new HelpView(
                        parent,
                        SWT.BORDER,
                        ExportFormatType.JAVA_JSON,
                        1030,
                        source
                );
                // The editor starts with the stage's stored specification text.
                queryEditor.getTextViewer().getTextWidget().setText(stage.getSpecification());
                AggregationOperator matchOperator = AggregationOperator.MATCH;
                // When the stage uses the MATCH operator and its text is still that operator's
                // template, the caret is moved to the template's cursor position.
                if (matchOperator.getOperatorName().equals(stage.getOperator()) && matchOperator.isTemplateDescription(stage.getSpecification())) {
                        moveCaretToCursor();
                }
                // Every text event flags the combo's "specificationHasBeenModified" data, even
                // when the text ends up equal to the stored one. The equality check stops echoes:
                // applyTemplate stores the specification before setting the widget text, so the
                // event it triggers returns here without marking the query changed or refreshing
                // the stage.
                queryEditor.getTextViewer().addTextListener(event -> {
                        operatorCombo.setData("specificationHasBeenModified", true);
                        String newSpecification = queryEditor.getText();
                        if (Objects.equals(newSpecification, stage.getSpecification())) {
                                return;
                        }
                        stage.setSpecification(newSpecification);
                        builder.markChanged(true);
                        builder.refreshStage(stage.getIndex(), false);
                });
                // Fires for typing as well as list selection, and returns when the source is not a
                // Combo or the text equals the stored operator. stage.setOperator must come before
                // applyTemplate, because applyTemplate builds the template from
                // stage.getOperator(); the stage is refreshed only after the template is in place.
                operatorCombo.addModifyListener(event -> {
                        if (!(event.getSource() instanceof Combo)) {
                                return;
                        }
                        Combo comboSource = (Combo) event.getSource();
                        String oldValue = stage.getOperator();
                        String newValue = comboSource.getText();
                        if (newValue.equals(oldValue)) {
                                return;
                        }
                        stage.setOperator(newValue);
                        builder.markChanged(true);
                        builder.updateOperator(stage.getIndex());
                        applyTemplate(newValue);
                        builder.refreshStage(stage.getIndex(), false);
                });
                // The editor's context menu is disposed with this composite; StageOwner is
                // attached as its menu listener.
                Menu contextMenu = queryEditor.getContextMenu();
                addDisposeListener(event -> contextMenu.dispose());
                contextMenu.addMenuListener(new StageOwner(this, contextMenu));
                // Binds the keyboard actions from buildActions to the query text widget.
                TextShortcuts.bindTo(queryEditor.getTextViewer().getTextWidget(), buildActions());
        }

        /**
         * Writes a template only when the operator exactly matches a combo item and the stage
         * either has auto-fill on or a blank specification. Typing "$gr" matches no item, so
         * nothing changes; selecting "$group" over an empty editor writes its template. The stage
         * is marked modified here because the text listener's equality check skips marking.
         */
        private void applyTemplate(String selectedOperator) {
                Arrays.stream(operatorCombo.getItems())
                        .filter(item -> item.equals(selectedOperator))
                        .filter(item -> stage.isAutoFill() || StringUtils.trimToEmpty(stage.getSpecification()).isEmpty())
                        .forEach(item -> {
                                stage.setSpecification(templateFor(stage.getOperator()));
                                stage.setModified(true);
                                queryEditor.getTextViewer().getTextWidget().setText(stage.getSpecification());
                                moveCaretToCursor();
                        });
        }

        /**
         * Static so it can fill a menu with or without an editor; with a null stage only the
         * pipeline-wide items (run, add, copy, paste, open, save) are created. Items are added in
         * menu order, with separators between the groups.
         */
        static void buildContextMenu(Menu menu, AggregationBuilder builder, StageEntry stage) {
                ExtendedMenuItem runPipelineItem = new ExtendedMenuItem(menu, SWT.NONE);
                runPipelineItem.setImage(IconPaths.getImage(IconNames.Run));
                runPipelineItem.setText("&Run Full Pipeline");
                UiAction AGGREGATION_RUN_PIPELINE = UiAction.AGGREGATION_RUN_PIPELINE;
                ShortcutHelper.bindAccelerator(runPipelineItem, AGGREGATION_RUN_PIPELINE);
                runPipelineItem.setEnabled(true);
                runPipelineItem.addSelectionListener(new RunPipelineListener(builder));
                if (stage != null) {
                        ExtendedMenuItem showInputToStageItem = new ExtendedMenuItem(menu, SWT.NONE);
                        showInputToStageItem.applyDefaults();
                        showInputToStageItem.setText("&Show Input To This Stage");
                        UiAction AGGREGATION_SHOW_INPUT_TO_STAGE = UiAction.AGGREGATION_SHOW_INPUT_TO_STAGE;
                        ShortcutHelper.bindAccelerator(showInputToStageItem, AGGREGATION_SHOW_INPUT_TO_STAGE);
                        // Showing input or output for a stage is enabled only while that stage is
                        // included in the pipeline.
                        showInputToStageItem.setEnabled(stage.isIncluded());
                        showInputToStageItem.addSelectionListener(new ShowStageInputListener(builder, stage));
                        ExtendedMenuItem showOutputFromStageItem = new ExtendedMenuItem(menu, SWT.NONE);
                        showOutputFromStageItem.applyDefaults();
                        showOutputFromStageItem.setText("&Show Output From This Stage");
                        UiAction AGGREGATION_SHOW_OUTPUT_FROM_STAGE = UiAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE;
                        ShortcutHelper.bindAccelerator(showOutputFromStageItem, AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
                        showOutputFromStageItem.setEnabled(stage.isIncluded());
                        showOutputFromStageItem.addSelectionListener(new ShowStageOutputListener(builder, stage));
                }
                new MenuItem(menu, SWT.SEPARATOR);
                ExtendedMenuItem addStageItem = new ExtendedMenuItem(menu, SWT.NONE);
                addStageItem.setImage(IconPaths.getImage(IconNames.Add));
                addStageItem.setText("&Add New Stage");
                UiAction AGGREGATION_ADD_NEW_STAGE = UiAction.AGGREGATION_ADD_NEW_STAGE;
                ShortcutHelper.bindAccelerator(addStageItem, AGGREGATION_ADD_NEW_STAGE);
                addStageItem.setEnabled(true);
                addStageItem.addSelectionListener(new AddStageListener(builder));
                if (stage != null) {
                        ExtendedMenuItem addStageBeforeItem = new ExtendedMenuItem(menu, SWT.NONE);
                        addStageBeforeItem.applyDefaults();
                        addStageBeforeItem.setText("Add New Stage &Before This Stage");
                        addStageBeforeItem.addSelectionListener(new SelectStageListener(builder, stage));
                        ExtendedMenuItem addStageAfterItem = new ExtendedMenuItem(menu, SWT.NONE);
                        addStageAfterItem.applyDefaults();
                        addStageAfterItem.setText("Add New Stage A&fter This Stage");
                        addStageAfterItem.setEnabled(true);
                        addStageAfterItem.addSelectionListener(new SelectNextStageListener(builder, stage));
                        ExtendedMenuItem duplicateStageItem = new ExtendedMenuItem(menu, SWT.NONE);
                        duplicateStageItem.setImage(IconPaths.getImage(IconNames.Duplicate));
                        duplicateStageItem.setText("D&uplicate This Stage");
                        duplicateStageItem.addSelectionListener(new DuplicateStageListener(builder, stage));
                        ExtendedMenuItem deleteStageItem = new ExtendedMenuItem(menu, SWT.NONE);
                        deleteStageItem.setImage(IconPaths.getImage(IconNames.Delete));
                        deleteStageItem.setText("Dele&te This Stage");
                        deleteStageItem.addSelectionListener(new DeleteStageListener(builder, stage));
                        new MenuItem(menu, SWT.SEPARATOR);
                        ExtendedMenuItem moveUpItem = new ExtendedMenuItem(menu, SWT.NONE);
                        moveUpItem.setImage(IconPaths.getImage(IconNames.MoveUp));
                        moveUpItem.setText("&Move This Stage Up");
                        UiAction AGGREGATION_MOVE_STAGE_UP = UiAction.AGGREGATION_MOVE_STAGE_UP;
                        ShortcutHelper.bindAccelerator(moveUpItem, AGGREGATION_MOVE_STAGE_UP);
                        // Positions start at 1: with three stages, the stage at position 1 cannot
                        // move up and the one at position 3 cannot move down.
                        moveUpItem.setEnabled(stage.position > 1);
                        moveUpItem.addSelectionListener(new MoveUpListener(builder, stage));
                        ExtendedMenuItem moveDownItem = new ExtendedMenuItem(menu, SWT.NONE);
                        moveDownItem.setImage(IconPaths.getImage(IconNames.MoveDown));
                        moveDownItem.setText("Move This Stage &Down");
                        UiAction AGGREGATION_MOVE_STAGE_DOWN = UiAction.AGGREGATION_MOVE_STAGE_DOWN;
                        ShortcutHelper.bindAccelerator(moveDownItem, AGGREGATION_MOVE_STAGE_DOWN);
                        moveDownItem.setEnabled(stage.position < builder.stages.size());
                        moveDownItem.addSelectionListener(new MoveDownListener(builder, stage));
                }
                new MenuItem(menu, SWT.SEPARATOR);
                ExtendedMenuItem copyQueryItem = new ExtendedMenuItem(menu, SWT.NONE);
                copyQueryItem.setImage(IconPaths.getImage(IconNames.Copy));
                copyQueryItem.setText("Cop&y Aggregate Query");
                copyQueryItem.setEnabled(true);
                copyQueryItem.addSelectionListener(new CopyQueryListener(builder));
                ExtendedMenuItem pasteQueryItem = new ExtendedMenuItem(menu, SWT.NONE);
                pasteQueryItem.setImage(IconPaths.getImage(IconNames.Paste));
                pasteQueryItem.setText("&Paste Aggregate Query");
                pasteQueryItem.setEnabled(true);
                pasteQueryItem.addSelectionListener(new PasteQueryListener(builder));
                new MenuItem(menu, SWT.SEPARATOR);
                ExtendedMenuItem openQueryItem = new ExtendedMenuItem(menu, SWT.NONE);
                openQueryItem.setImage(IconPaths.getImage(IconNames.Open));
                openQueryItem.setText("&Open Aggregate Query");
                UiAction MAIN_MENU_FILE_OPEN_FILE = UiAction.MAIN_MENU_FILE_OPEN_FILE;
                ShortcutHelper.bindAccelerator(openQueryItem, MAIN_MENU_FILE_OPEN_FILE);
                openQueryItem.setEnabled(true);
                openQueryItem.addSelectionListener(new OpenQueryListener(builder));
                // A view query offers a Create or Update View item where other queries offer Save;
                // only non-view queries get "Create View from this Aggregate Query".
                if (!builder.isViewQuery()) {
                        ExtendedMenuItem saveQueryItem = new ExtendedMenuItem(menu, SWT.NONE);
                        saveQueryItem.setImage(IconPaths.getImage(IconNames.Save));
                        saveQueryItem.setText("&Save Aggregate Query");
                        UiAction MAIN_MENU_FILE_SAVE_FILE = UiAction.MAIN_MENU_FILE_SAVE_FILE;
                        ShortcutHelper.bindAccelerator(saveQueryItem, MAIN_MENU_FILE_SAVE_FILE);
                        saveQueryItem.setEnabled(true);
                        saveQueryItem.addSelectionListener(new SaveQueryListener(builder));
                } else {
                        ExtendedMenuItem createViewItem = new ExtendedMenuItem(menu, SWT.NONE);
                        createViewItem.setImage(IconPaths.getImage(IconNames.ViewAdd));
                        // "Create View" for a new view, "Update View" for an existing one.
                        createViewItem.setText((builder.isNewView() ? "Create" : "Update") + " Vie&w");
                        createViewItem.setEnabled(true);
                        createViewItem.addSelectionListener(new ViewListener(builder));
                }
                ExtendedMenuItem saveQueryAsItem = new ExtendedMenuItem(menu, SWT.NONE);
                saveQueryAsItem.applyDefaults();
                saveQueryAsItem.setText("Save Aggregate Query &As...");
                UiAction MAIN_MENU_FILE_SAVE_FILE_AS = UiAction.MAIN_MENU_FILE_SAVE_FILE_AS;
                ShortcutHelper.bindAccelerator(saveQueryAsItem, MAIN_MENU_FILE_SAVE_FILE_AS);
                saveQueryAsItem.setEnabled(true);
                saveQueryAsItem.addSelectionListener(new SaveAsListener(builder));
                if (!builder.isViewQuery()) {
                        ExtendedMenuItem createViewFromQueryItem = new ExtendedMenuItem(menu, SWT.PUSH);
                        createViewFromQueryItem.setImage(IconPaths.getImage(IconNames.ViewAdd));
                        createViewFromQueryItem.setText("Create View from this Aggregate Query");
                        createViewFromQueryItem.addSelectionListener(new CreateViewListener(builder));
                }
        }

        /**
         * An operator name that is unknown to AggregationOperator leaves the caret where it is;
         * the template's cursor position is applied only when it is less than the text length, so
         * a position of 10 in an 8-character text is ignored.
         */
        private void moveCaretToCursor() {
                String operatorName = stage.getOperator();
                AggregationOperator operator = AggregationOperator.fromOperatorName(operatorName);
                if (operator == null) {
                        return;
                }
                if (operator.getCursorPosition() < queryEditor.getTextViewer().getTextWidget().getText().length()) {
                        queryEditor.getTextViewer().getTextWidget().setCaretOffset(operator.getCursorPosition());
                }
        }

        /**
         * Returns an empty string for an unknown operator name; otherwise the operator's template
         * for the current server version, database and collection, passed through
         * PluralText.format.
         */
        private String templateFor(String selectedOperator) {
                AggregationOperator operator = AggregationOperator.fromOperatorName(selectedOperator);
                if (operator == null) {
                        return "";
                }
                return PluralText.format(
                        operator.getTemplateDescription(
                                builder.getConnection().getServerVersion(),
                                builder.getDatabase(),
                                builder.getCollection()
                        )
                );
        }

        /**
         * Below a separator, a control row holds the "Stage data" title and the orientation
         * toggle, and resultContainer holds the input/output split. Resizes of the container call
         * onLayoutChanged. toggleOrientation runs last because it needs both panels and
         * toggleItem; it flips the side-by-side default when the shared orientation is
         * SWT.VERTICAL.
         */
        private void buildResultsPanel(Composite parent) {
                Composite container = new Composite(parent, SWT.NONE);
                container.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0, 0, 0).build());
                container.addListener(SWT.Resize, event -> onLayoutChanged());
                new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR)
                        .setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).indent(0, 10).grab(true, false).build());
                Composite controlPanel = new Composite(container, SWT.NONE);
                controlPanel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
                controlPanel.setLayout(GridLayoutBuilder.create().margins(2, 5, 0, 0).spacing(0, 0).columns(2).build());
                Label resultTitleLabel = new Label(controlPanel, SWT.NONE);
                resultTitleLabel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
                resultTitleLabel.setText("Stage data");
                FontData[] stageFontData = resultTitleLabel.getFont().getFontData();
                if (stageFontData.length > 0) {
                        Font boldFont = new Font(Display.getDefault(), stageFontData[0].getName(), stageFontData[0].getHeight(), SWT.BOLD);
                        resultTitleLabel.setFont(boldFont);
                        resultTitleLabel.addDisposeListener(event -> boldFont.dispose());
                }
                ToolBar panelToolBar = (ToolBar) WidgetFactory.TOOLBAR.createToolBar(controlPanel);
                toggleItem = new ToolItem(panelToolBar, SWT.PUSH);
                toggleItem.setImage(IconPaths.getImage(IconNames.SplitVertically));
                toggleItem.setToolTipText("Show stage input and output vertically");
                toggleItem.addSelectionListener(new ToggleOrientationListener(this));
                resultContainer = new Composite(container, SWT.NONE);
                resultContainer.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
                // One column while split; collapsePanel sets two columns so the collapse bar can
                // sit beside the visible panel.
                resultContainer.setLayout(GridLayoutBuilder.createCompact().spacing(0, 0).margins(0, 0, 0, 0).margins(5, 5).build());
                resultSplit = new SplitPanel(resultContainer, SWT.HORIZONTAL);
                resultSplit.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
                buildPanel(resultSplit, INPUT_INDEX, "Stage Input", "To see the input for this stage, press the run button immediately above.");
                buildPanel(resultSplit, OUTPUT_INDEX, "Stage Output", "To see the output of this stage, press the run button immediately above.");
                if (splitOrientation == SWT.VERTICAL) {
                        toggleOrientation();
                }
        }

        /**
         * The input panel is styled SWT.LEFT and the output panel SWT.RIGHT; its run callback maps
         * the index to a PanelKind, its collapse callback collapses this index with fireChange
         * true, and its resizes record the split weights.
         */
        private void buildPanel(Composite splitter, int index, String title, String placeholder) {
                panels[index] = new StageResultPanel(
                        this,
                        splitter,
                        builder,
                        stage,
                        index == 0 ? SWT.LEFT : SWT.RIGHT,
                        () -> runStage(index == INPUT_INDEX ? PanelKind.Input : PanelKind.Output),
                        () -> collapsePanel(index, true),
                        placeholder,
                        index
                );
                panels[index].setTitle(title);
                panels[index].addListener(SWT.Resize, event -> onLayoutChanged());
        }

        /**
         * Returns to the split view: the collapse bar is disposed, the container goes back to one
         * column, the state becomes Split and neither panel is maximized.
         */
        final void resetSplit(int activeIndex) {
                if (!AsyncUtils.isDisposed(expandedPanel)) {
                        expandedPanel.dispose();
                        expandedPanel = null;
                }
                ((GridLayout) resultContainer.getLayout()).numColumns = 1;
                expandState = StageExpandState.Split;
                resultSplit.setMaximizedControl(null);
                resultContainer.layout(true, true);
        }

        /**
         * Split of the input and output panels after the latest layout change in any editor; editors
         * built afterwards, e.g. when stages are reordered, start with it.
         */
        private static int[] lastResultWeights;

        /**
         * Records weights into the shared lastResultWeights only while both panels show, so
         * weights taken in a collapsed layout are not passed on to new editors.
         */
        void onLayoutChanged() {
                if (resultSplit != null && !resultSplit.isDisposed() && expandState == StageExpandState.Split) {
                        lastResultWeights = resultSplit.getWeights();
                }
        }

        /**
         * 0 maps to 1 and every other value maps to 0.
         */
        private static int oppositeIndex(int index) {
                return index == INPUT_INDEX ? OUTPUT_INDEX : INPUT_INDEX;
        }

        /**
         * Replaces any existing collapse bar with a new one and maximizes the other panel, which
         * also becomes active. Side by side: two columns, and the bar is 20 pixels wide, fills the
         * height and shows its label turned -90 degrees. Stacked: one column, and the bar is 20
         * pixels high across the full width. An input bar is moved above the split so it comes
         * first (left or top); an output bar stays after it.
         */
        private void collapsePanel(int index, boolean fireChange) {
                ((GridLayout) resultContainer.getLayout()).numColumns = splitVertical ? 2 : 1;
                if (!AsyncUtils.isDisposed(expandedPanel)) {
                        expandedPanel.dispose();
                }
                expandedPanel = new Composite(resultContainer, SWT.BORDER);
                // A hint of -1 is SWT.DEFAULT, leaving that dimension to the layout.
                expandedPanel.setLayoutData(GridDataBuilder.create()
                        .grab(!splitVertical, splitVertical).align(SWT.FILL, SWT.FILL)
                        .hint(splitVertical ? COLLAPSED_BAR_SIZE : -1, splitVertical ? -1 : COLLAPSED_BAR_SIZE)
                        .build());
                expandedPanel.setLayout(GridLayoutBuilder.createCompact().build());
                CollapseBar collapseBar = new CollapseBar(expandedPanel,
                        index == INPUT_INDEX ? "Stage Input" : "Stage Output", splitVertical ? -90.0F : 0.0F);
                collapseBar.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
                collapseBar.addMouseListener(new CollapseListener(this, index));
                collapseBar.setToolTipText("Click to expand again");
                resultSplit.setMaximizedControl(panels[oppositeIndex(index)]);
                activeIndex = oppositeIndex(index);
                if (index == INPUT_INDEX) {
                        expandedPanel.moveAbove(resultSplit);
                }
                resultContainer.layout(true, true);
                // Set before onLayoutChanged runs, so the collapsed weights are not recorded.
                expandState = index == INPUT_INDEX ? StageExpandState.InputCollapsed : StageExpandState.OutputCollapsed;
                if (fireChange) {
                        onLayoutChanged();
                }
        }

        /**
         * Keeps the checkbox, the builder's inclusion flag and both panels' enabled state in step;
         * excluded stages get disabled panels.
         */
        void setIncluded(boolean include) {
                includeButton.setSelection(include);
                builder.setIncluded(stage, include);
                panels[0].setEnabled(include);
                panels[1].setEnabled(include);
        }

        /**
         * Results that arrive after this editor is disposed are dropped, since its widgets can no
         * longer be used; Input goes to the first panel and everything else to the second.
         */
        @Override
        public void showResults(Connection connection, MongoCursor cursor, Duration duration, ExecutionInfo info, PanelKind kind) {
                if (isDisposed()) {
                        return;
                }
                ResultPanel panel = kind == PanelKind.Input ? panels[0] : panels[1];
                panel.showResults(connection, cursor, duration, info);
        }

        /**
         * Likewise dropped after disposal; the action is handed to the panel for the given kind.
         */
        @Override
        public void runAfter(Connection connection, PanelKind kind, Runnable action) {
                if (isDisposed()) {
                        return;
                }
                if (kind == PanelKind.Input) {
                        panels[0].runAfter(connection, action);
                } else {
                        panels[1].runAfter(connection, action);
                }
        }

        /**
         * Dropped after disposal; otherwise the chosen panel shows its placeholder for the
         * connection.
         */
        @Override
        public void showPlaceholder(Connection connection, PanelKind kind) {
                if (isDisposed()) {
                        return;
                }
                if (kind == PanelKind.Input) {
                        panels[0].showPlaceholder(connection);
                } else {
                        panels[1].showPlaceholder(connection);
                }
        }

        /**
         * Runs whichever panel is active, which is the visible one after a collapse.
         */
        void runActivePanel() {
                runStage(activeIndex == INPUT_INDEX ? PanelKind.Input : PanelKind.Output);
        }

        /**
         * Returns without running while the chosen panel's state is ExecutionPlaceholder;
         * otherwise asks the builder to show this stage's input or output, and the results come
         * back through showResults.
         */
        void runStage(PanelKind kind) {
                if (kind == PanelKind.Input) {
                        if (panels[0].getExecutionState() == ExecutionState.ExecutionPlaceholder) {
                                return;
                        }
                        builder.showStageInput(stage.getIndex());
                } else {
                        if (panels[1].getExecutionState() == ExecutionState.ExecutionPlaceholder) {
                                return;
                        }
                        builder.showStageOutput(stage.getIndex());
                }
        }

        /**
         * True once the active panel has left the placeholder state; hasResultsReady below demands
         * the Results state.
         */
        boolean hasExecuted() {
                return panels[activeIndex].getExecutionState() != ExecutionState.ExecutionPlaceholder;
        }

        boolean hasResultsReady() {
                return panels[activeIndex].getExecutionState() == ExecutionState.Results;
        }

        DocsView activeDocsView() {
                return panels[activeIndex].activeDocsView();
        }

        /**
         * The icon and tooltip always offer the other layout. The choice is saved in the shared
         * splitOrientation so editors built later match. A collapsed panel is collapsed again
         * because its bar's size, rotation and column count depend on the orientation.
         */
        final void toggleOrientation() {
                splitVertical = !splitVertical;
                if (splitVertical) {
                        resultSplit.setOrientation(SWT.HORIZONTAL);
                        panels[0].setStyle(SWT.LEFT);
                        panels[1].setStyle(SWT.RIGHT);
                        toggleItem.setImage(IconPaths.getImage(IconNames.SplitVertically));
                        toggleItem.setToolTipText("Show stage input and output vertically");
                        splitOrientation = SWT.HORIZONTAL;
                } else {
                        resultSplit.setOrientation(SWT.VERTICAL);
                        panels[0].setStyle(SWT.UP);
                        panels[1].setStyle(SWT.DOWN);
                        toggleItem.setImage(IconPaths.getImage(IconNames.SplitHorizontally));
                        toggleItem.setToolTipText("Show stage input and output horizontally");
                        splitOrientation = SWT.VERTICAL;
                }
                resultSplit.layout(true, true);
                if (expandState == StageExpandState.InputCollapsed) {
                        collapsePanel(0, true);
                } else if (expandState == StageExpandState.OutputCollapsed) {
                        collapsePanel(1, true);
                }
        }

        /**
         * Puts "//" in front of lines of the query text.
         */
        final void commentCode() {
                StyledText textWidget = queryEditor.getTextViewer().getTextWidget();
                TextUtils.prefixLines(textWidget, "//");
        }

        /**
         * Does nothing once the editor is disposed; focus is set first so the selection shows in
         * the focused widget.
         */
        void selectRange(int start, int length) {
                if (!AsyncUtils.isDisposed(queryEditor)) {
                        queryEditor.setFocus();
                        AsyncUtils.selectRange(start, length, queryEditor.getTextViewer().getTextWidget());
                }
        }

        /**
         * The run, show-input, show-output, add and move actions call the builder for this stage;
         * the "in editor" show actions map to the same builder calls as the plain ones. Indent and
         * dedent act on the whole selection when text is selected and on the current line
         * otherwise.
         */
        private ShortcutRegistry buildActions() {
                ShortcutRegistry bindings = new ShortcutRegistry();
                UiAction AGGREGATION_RUN_PIPELINE = UiAction.AGGREGATION_RUN_PIPELINE;
                bindings.bindShortcut(AGGREGATION_RUN_PIPELINE).execute(() -> builder.runPipeline());
                UiAction AGGREGATION_SHOW_INPUT_TO_STAGE = UiAction.AGGREGATION_SHOW_INPUT_TO_STAGE;
                bindings.bindShortcut(AGGREGATION_SHOW_INPUT_TO_STAGE).execute(() -> builder.showStageInput(stage.getIndex()));
                UiAction AGGREGATION_SHOW_OUTPUT_FROM_STAGE = UiAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE;
                bindings.bindShortcut(AGGREGATION_SHOW_OUTPUT_FROM_STAGE).execute(() -> builder.showStageOutput(stage.getIndex()));
                UiAction AGGREGATION_ADD_NEW_STAGE = UiAction.AGGREGATION_ADD_NEW_STAGE;
                bindings.bindShortcut(AGGREGATION_ADD_NEW_STAGE).execute(() -> builder.addStage());
                UiAction AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR = UiAction.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR;
                bindings.bindShortcut(AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR).execute(() -> builder.showStageOutput(stage.getIndex()));
                UiAction AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR = UiAction.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR;
                bindings.bindShortcut(AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR).execute(() -> builder.showStageInput(stage.getIndex()));
                UiAction AGGREGATION_MOVE_STAGE_DOWN = UiAction.AGGREGATION_MOVE_STAGE_DOWN;
                bindings.bindShortcut(AGGREGATION_MOVE_STAGE_DOWN).execute(() -> builder.moveDown(stage, true));
                UiAction AGGREGATION_MOVE_STAGE_UP = UiAction.AGGREGATION_MOVE_STAGE_UP;
                bindings.bindShortcut(AGGREGATION_MOVE_STAGE_UP).execute(() -> {
                        builder.moveUp(stage, true);
                });
                UiAction CODE_EDITORS_COMMENT_CODE = UiAction.CODE_EDITORS_COMMENT_CODE;
                bindings.bindShortcut(CODE_EDITORS_COMMENT_CODE).execute(this::commentCode);
                UiAction CODE_EDITORS_INDENT_CODE = UiAction.CODE_EDITORS_INDENT_CODE;
                bindings.bindShortcut(CODE_EDITORS_INDENT_CODE).execute(() -> {
                        StyledText textWidget = queryEditor.getTextViewer().getTextWidget();
                        if (!textWidget.getSelectionText().isEmpty()) {
                                TextIndent.indentSelection(queryEditor.getTextViewer().getTextWidget());
                        } else {
                                TextIndent.indentLine(queryEditor.getTextViewer().getTextWidget());
                        }
                });
                UiAction CODE_EDITORS_DEDENT_CODE = UiAction.CODE_EDITORS_DEDENT_CODE;
                bindings.bindShortcut(CODE_EDITORS_DEDENT_CODE).execute(() -> {
                        StyledText textWidget = queryEditor.getTextViewer().getTextWidget();
                        if (!textWidget.getSelectionText().isEmpty()) {
                                TextIndent.dedentSelection(queryEditor.getTextViewer().getTextWidget());
                        } else {
                                TextIndent.dedentLine(queryEditor.getTextViewer().getTextWidget());
                        }
                });
                UiAction CODE_EDITORS_FORMAT_SCRIPT = UiAction.CODE_EDITORS_FORMAT_SCRIPT;
                bindings.bindShortcut(CODE_EDITORS_FORMAT_SCRIPT).execute(this::formatScript);
                return bindings;
        }

        /**
         * Reformats the query editor's text with the formatter created in the constructor.
         */
        final void formatScript() {
                formatter.format(queryEditor);
        }

        /**
         * Input goes to the input panel; every other kind goes to the output panel.
         */
        @Override
        public void setPanelEditable(PanelKind kind, boolean editable) {
                if (kind == PanelKind.Input) {
                        panels[INPUT_INDEX].setEditable(editable);
                } else {
                        panels[OUTPUT_INDEX].setEditable(editable);
                }
        }

        /**
         * Gives keyboard focus to the query text widget.
         */
        void setFocusToEditor() {
                queryEditor.getTextViewer().getTextWidget().setFocus();
        }

        /**
         * Stores both splits' weights under the keys the restoring constructor reads, for example
         * editor weights [300, 700] become editorWeight 300 and resultsWeight 700. If a split does
         * not return exactly two weights, 10 and 10 are stored, an even split. The expand state is
         * stored as its index.
         */
        public AggregationStageTab saveState() {
                AggregationStageTab state = new AggregationStageTab();
                int[] weights = editorSplit.getWeights();
                if (weights.length == 2) {
                        state.put("editorWeight", weights[0]);
                        state.put("resultsWeight", weights[1]);
                } else {
                        state.put("editorWeight", 10);
                        state.put("resultsWeight", 10);
                }
                int[] resultWeights = resultSplit.getWeights();
                if (resultWeights.length == 2) {
                        state.put("inputWeight", resultWeights[INPUT_INDEX]);
                        state.put("outputWeight", resultWeights[OUTPUT_INDEX]);
                } else {
                        state.put("inputWeight", 10);
                        state.put("outputWeight", 10);
                }
                state.put("expandState", StageExpandState.getIndex(expandState));
                return state;
        }

        /**
         * The Persistable state is the same AggregationStageTab that saveState builds.
         */
        @Override
        public PersistedState getState() {
                return saveState();
        }
}
