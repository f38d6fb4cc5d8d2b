/*
 * Edits an aggregation pipeline as an ordered list of stages, each in its own tab after the flow
 * tab, and runs it on the editor's connection. Every structural change (insert, duplicate, remove,
 * move, load) changes the stages list and then rebuildStageTabs recreates all stage tabs and
 * editors, so stage i sits at folder tab i + 1 and editor i, which focusStage, updateOperator and
 * getDocsView rely on. The same included stages feed getPipeline for runs and views, pipelineUpTo
 * for stage previews, and getQueryText for the code tab, clipboard, history and files. Loading
 * from text, files, history or an existing view goes through loadPipelineText, and markChanged
 * keeps a leading asterisk on the host tab title while edits are unsaved.
 */
package t3.eldanex.gui.aggregation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection;
import t3.eldanex.gui.history.HistoryStore;
import t3.eldanex.gui.history.ItemProvider;
import t3.eldanex.gui.history.QueryItem;
import t3.eldanex.gui.tabs.ConnectionAwareTab;
import t3.utils.collection.CollectionView;
import t3.utils.docs.model.DocsModel;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.ValueDisplayMode;
import t3.utils.execution.result.ExecutionInfo;
import t3.utils.gui.FocusArea;
import t3.utils.history.ManagerDialog;
import t3.utils.history.QueryManagerTab;
import t3.utils.history.SubTab;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.options.ViewOptions;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.ui.tabs.TabItemHost;

/**
 * The aggregation editor tab: the pipeline flow and one editor per stage above, the pipeline's
 * output and its query code below. Stage previews run the included stages up to a stage.
 */
public class AggregationBuilder extends Composite implements ConnectionAwareTab {

    /**
     * Indented shell-mode JSON, used only in loadPipelineText to turn each stage's value back into
     * editable specification text.
     */
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();
    /**
     * Static, so every aggregation editor tab shares one pipeline history and one bookmark store;
     * runPipeline adds to the history and the bookmark action in showDialog adds to the bookmarks.
     */
    private static final HistoryStore HISTORY = new HistoryStore("aggregation-history.xml", 500) { };
    private static final ItemProvider BOOKMARKS = new ItemProvider("aggregation-bookmarks.xml") { };

    private final Connection connection;
    private final String database;
    /**
     * Not final: loadView replaces it with the view's source collection, and collection(),
     * getQueryText and the view-saving methods all read the current value.
     */
    private String collection;
    private final TabItemHost tab;
    /**
     * In pipeline order; excluded stages stay in the list and are skipped only when a pipeline or
     * the query text is built.
     */
    final List<StageEntry> stages = new ArrayList<>();
    /**
     * Parallel to stages after each rebuildStageTabs: editor i belongs to stage i and sits in
     * stage folder tab i + 1, behind the flow tab at 0.
     */
    private final List<StageEditor> editors = new ArrayList<>();
    private final CTabFolder stageFolder;
    final CTabItem flowTab;
    final PipelineFlowPanel flowPanel;
    final CTabItem outputTab;
    private final CTabItem codeTab;
    private final Composite outputArea;
    /**
     * Switches the output area between the placeholder panel, shown until the first successful
     * run, and the latest result view.
     */
    private final StackLayout outputStack = new StackLayout();
    private final PipelineOutputPanel outputPanel;
    private RefreshableDocsView outputView;
    private final Text codeText;
    /**
     * Until initializeTab sets it, refreshCode leaves the query code text untouched.
     */
    boolean initialized;
    boolean outputLoaded;
    FocusArea focusedArea = FocusArea.STAGES;
    /**
     * Where the query was last opened or saved; null makes saveQuery ask for a file.
     */
    private String filePath;
    /**
     * Non-null once loadView or startNewView has run; newView then picks between creating the view
     * and running collMod on it.
     */
    private String viewName;
    private boolean newView;
    /**
     * Set by loadPipelineText only on success, so openQuery can tell whether the file's pipeline
     * was taken.
     */
    private boolean pipelineLoaded;

    /** Opens an editor with an empty pipeline for the collection. */
    public static AggregationBuilder create(TraversableControl folder, TabItemHost item, Connection connection,
                                            String database, String collection) {
        return new AggregationBuilder(folder, item, connection, database, collection);
    }

    AggregationBuilder(Composite parent, TabItemHost tab, Connection connection, String database, String collection) {
        super(parent, SWT.NONE);
        this.tab = tab;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        setLayout(new GridLayout(1, false));
        new Label(this, SWT.NONE).setText("Aggregation pipeline on " + database + "." + collection);
        // A title label sits over a vertical sash with the stage folder above and the results
        // folder below, split 60 to 40.
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        stageFolder = new CTabFolder(sash, SWT.BORDER);
        flowTab = new CTabItem(stageFolder, SWT.NONE);
        flowTab.setText("Pipeline");
        flowPanel = new PipelineFlowPanel(stageFolder, this);
        flowTab.setControl(flowPanel);
        stageFolder.setSelection(flowTab);

        CTabFolder resultFolder = new CTabFolder(sash, SWT.BORDER);
        outputTab = new CTabItem(resultFolder, SWT.NONE);
        outputTab.setText("Pipeline Output");
        outputArea = new Composite(resultFolder, SWT.NONE);
        outputArea.setLayout(outputStack);
        // The placeholder's run action is runPipeline itself, so running from it puts the output
        // view on top of the stack.
        outputPanel = new PipelineOutputPanel(outputArea, this::runPipeline);
        outputStack.topControl = outputPanel;
        outputTab.setControl(outputArea);
        codeTab = new CTabItem(resultFolder, SWT.NONE);
        codeTab.setText("Query Code");
        Composite codeArea = new Composite(resultFolder, SWT.NONE);
        codeArea.setLayout(new FillLayout());
        codeText = new Text(codeArea, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        codeTab.setControl(codeArea);
        resultFolder.setSelection(outputTab);
        sash.setWeights(new int[] {60, 40});

        stageFolder.addSelectionListener(new TabSelectionListener(this, codeTab));
        resultFolder.addSelectionListener(new TabSelectionListener(this, codeTab));
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public TabItemHost getTab() {
        return tab;
    }

    @Override
    public void connectionsChanged(List openConnections) {
    }

    /** The editor closes with its connection. */
    @Override
    public int connectionClosing(Connection connection, String reason) {
        // Returns -1 only when the closing connection is the very object this editor uses
        // (identity, not equals), and 0 for any other.
        return connection == this.connection ? -1 : 0;
    }

    @Override
    public void collectionPasted(Connection connection, DatabaseNode database, SelectableNode collection, String type) {
    }

    /** The included stages as pipeline documents; a stage that does not parse stops the run. */
    public List<Document> getPipeline() {
        return stages.stream().filter(StageEntry::isIncluded).map(StageEntry::toDocument).collect(Collectors.toList());
    }

    private List<Document> pipelineUpTo(int count) {
        // Takes the first count stages before filtering, so count counts positions, not included
        // stages: with A, B (excluded), C, pipelineUpTo(2) gives [A] and pipelineUpTo(3) gives [A,
        // C]. count must lie in 0 to stages.size() or subList throws.
        return stages.subList(0, count).stream().filter(StageEntry::isIncluded).map(StageEntry::toDocument)
                .collect(Collectors.toList());
    }

    /** The pipeline as a shell command. */
    String getQueryText() {
        // Each included stage becomes an object keyed by its operator; continuation lines of the
        // specification get eight extra spaces to sit inside it. A $limit stage with specification
        // 10 becomes three lines: four spaces and an opening brace, eight spaces and "$limit": 10,
        // four spaces and a closing brace.
        String stagesText = stages.stream().filter(StageEntry::isIncluded)
                .map(s -> "    {\n        \"" + s.getOperator() + "\": " + s.getSpecification().replace("\n", "\n        ") + "\n    }")
                .collect(Collectors.joining(",\n"));
        // The pipeline sits between the first [ and the last ] of this text, which is how
        // loadPipelineText reads it back; allowDiskUse matches the option the runs use.
        return "db.getCollection(\"" + collection + "\").aggregate([\n" + stagesText + "\n], { allowDiskUse: true });";
    }

    // ----- stages

    public void addStage() {
        insertStage(stages.size());
    }

    /** Adds a new $match stage at the index and opens its editor. */
    void insertStage(int index) {
        AggregationOperator match = AggregationOperator.MATCH;
        // Clamps the index into 0 to stages.size(): with 4 stages, -3 inserts at 0 and 10 appends
        // at 4. A new stage always starts as $match with the template for the server version,
        // database and collection.
        insert(Math.min(Math.max(index, 0), stages.size()), new StageEntry(match.getOperatorName(),
                match.getTemplateDescription(connection.getServerVersion(), database, collection)));
    }

    private void insert(int index, StageEntry stage) {
        stages.add(index, stage);
        // The stage must be in the list and the tabs rebuilt before focusStage, which checks the
        // index against the rebuilt editors; appending at the old size would otherwise be out of
        // range.
        rebuildStageTabs();
        focusStage(index);
        markChanged(true);
    }

    void duplicateStage(StageEntry stage) {
        // The copy takes the operator, specification text and include flag and goes directly after
        // the original.
        StageEntry copy = new StageEntry(stage.getOperator(), stage.getSpecification());
        copy.setIncluded(stage.isIncluded());
        insert(stage.getIndex() + 1, copy);
    }

    void removeStage(StageEntry stage, boolean confirm) {
        // Asks only when confirm is true, naming the stage by its 1-based position; cancelling
        // leaves the pipeline unchanged.
        if (confirm && !MessageDialog.openConfirm(getShell(), "Delete Stage", "Delete stage " + stage.position + "?")) {
            return;
        }
        // No stage is focused afterwards; the rebuild renumbers the remaining stages.
        stages.remove(stage);
        rebuildStageTabs();
        markChanged(true);
    }

    void moveUp(StageEntry stage, boolean focus) {
        move(stage, -1, focus);
    }

    void moveDown(StageEntry stage, boolean focus) {
        move(stage, 1, focus);
    }

    private void move(StageEntry stage, int delta, boolean focus) {
        int index = stage.getIndex();
        int target = index + delta;
        // Moving the first stage up or the last stage down does nothing, not even marking the
        // editor changed.
        if (target < 0 || target >= stages.size()) {
            return;
        }
        // Swaps the stage with its neighbour; after the rebuild, tab target + 1 holds this stage,
        // so focusStage(target) lands on it.
        stages.set(index, stages.get(target));
        stages.set(target, stage);
        rebuildStageTabs();
        markChanged(true);
        if (focus) {
            focusStage(target);
        }
    }

    /** Numbers the stages and gives each one a tab with its editor, in pipeline order. */
    private void rebuildStageTabs() {
        // Disposes every stage tab together with its editor control; only the flow tab at folder
        // index 0 is kept.
        for (CTabItem item : stageFolder.getItems()) {
            if (item != flowTab) {
                item.getControl().dispose();
                item.dispose();
            }
        }
        editors.clear();
        for (int i = 0; i < stages.size(); i++) {
            StageEntry stage = stages.get(i);
            // index is the 0-based list position used for tabs and editors, position the 1-based
            // number shown to the user; both are reset here after every change.
            stage.index = i;
            stage.position = i + 1;
            CTabItem item = new CTabItem(stageFolder, SWT.NONE);
            StageEditor editor = StageEditor.create(stageFolder, this, stage);
            item.setControl(editor);
            editors.add(editor);
            // updateOperator reads folder item i + 1, which exists only because the tab for stage
            // i was created just above in this iteration.
            updateOperator(i);
        }
        // An empty pipeline shows the flow panel's empty view instead of the stage tree.
        if (stages.isEmpty()) {
            flowPanel.showEmptyPanel();
        } else {
            flowPanel.showTreePanel();
        }
        flowPanel.stageTree.refresh();
        refreshCode();
    }

    void setIncluded(StageEntry stage, boolean include) {
        // Only a real change marks the editor as modified; the stage's tree row is refreshed
        // either way.
        if (stage.isIncluded() != include) {
            stage.setIncluded(include);
            markChanged(true);
        }
        refreshStage(stage.getIndex(), false);
    }

    /** Shows the stage's changed operator or specification in the flow tree and the query code. */
    void refreshStage(int index, boolean full) {
        // full redraws the whole flow tree, otherwise only the stage's row; an out-of-range index
        // skips the tree but still updates the query code.
        if (full) {
            flowPanel.stageTree.refresh();
        } else if (index >= 0 && index < stages.size()) {
            flowPanel.stageTree.refresh(stages.get(index), true);
        }
        refreshCode();
    }

    void updateOperator(int index) {
        StageEntry stage = stages.get(index);
        // Item index + 1 skips the flow tab; the label is the stage's number text, a colon and its
        // operator.
        stageFolder.getItem(index + 1).setText(stage.getNumberText(true) + ": " + stage.getOperator());
    }

    void markChanged(boolean changed) {
        if (tab != null && !tab.isDisposed()) {
            // Strips one leading asterisk before deciding, so repeated calls never stack marks:
            // "Pipeline" becomes "*Pipeline" with true, and "*Pipeline" becomes "Pipeline" with
            // false. Nothing happens without a live host tab.
            String title = tab.getText().replaceFirst("^\\*", "");
            tab.setText(changed ? "*" + title : title);
        }
    }

    /** Brings the stage's editor to the front with the focus in its specification. */
    void focusStage(int index) {
        if (index >= 0 && index < editors.size()) {
            // Index + 1 because the flow tab occupies folder index 0; out-of-range indexes are
            // ignored and leave focusedArea as it was.
            stageFolder.setSelection(index + 1);
            editors.get(index).setFocusToEditor();
            focusedArea = FocusArea.EDITOR;
        }
    }

    void onSelectionChanged() {
        focusedArea = FocusArea.STAGES;
    }

    void initializeTab() {
        // Sets the flag before refreshCode, which does nothing while it is false.
        initialized = true;
        refreshCode();
    }

    private void refreshCode() {
        if (initialized) {
            codeText.setText(getQueryText());
        }
    }

    // ----- running

    /** Runs the whole pipeline into the output tab and records it in the history. */
    public void runPipeline() {
        List<Document> pipeline;
        try {
            // Parsing comes first, so an invalid stage is reported before any server call and the
            // previous output stays on screen.
            pipeline = getPipeline();
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Run Pipeline", "A stage is not valid JSON: " + e.getMessage());
            return;
        }
        Instant start = Instant.now();
        MongoCursor<Document> cursor;
        try {
            // If the server call fails here, the old output view is still shown, because it is
            // disposed only after a cursor is obtained.
            cursor = collection().aggregate(pipeline).allowDiskUse(true).cursor();
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Run Pipeline", e.getMessage());
            return;
        }
        if (outputView != null) {
            outputView.dispose();
        }
        // The view's refresh action is runPipeline, so refreshing replaces this view with a new
        // one over a new cursor.
        outputView = new RefreshableDocsView(outputArea, new DocsModel(50), cursor, new CollectionView(database, collection),
                this, this::runPipeline, new ViewOptions(50, ValueDisplayMode.COMPACT, false), SWT.NONE);
        outputStack.topControl = outputView;
        outputArea.layout();
        outputPanel.setLastRunTime(LocalDateTime.now());
        outputLoaded = true;
        outputTab.getParent().setSelection(outputTab);
        // Recorded only after a successful start, as the shell text of the included stages.
        HISTORY.add(new QueryItem(getQueryText(), Instant.now()));
        // The elapsed time spans opening the cursor and building the view; 120 ms shows as
        // "Pipeline Output (120 ms)".
        outputTab.setText("Pipeline Output (" + Duration.between(start, Instant.now()).toMillis() + " ms)");
    }

    void loadOutputTab() {
        runPipeline();
    }

    private com.mongodb.client.MongoCollection<Document> collection() {
        // Resolved on every call from the current collection field, so after loadView runs go to
        // the view's source collection.
        return connection.getDatabase(database).getCollection(collection);
    }

    void showStageInput(int index) {
        runStage(index, PanelKind.Input);
    }

    void showStageOutput(int index) {
        runStage(index, PanelKind.Output);
    }

    /** Runs the included stages before the stage (input) or up to it (output) into its editor. */
    private void runStage(int index, PanelKind kind) {
        // Out-of-range indexes do nothing, without focusing any stage.
        if (index < 0 || index >= editors.size()) {
            return;
        }
        focusStage(index);
        StageEditor editor = editors.get(index);
        editor.runAfter(connection, kind, () -> {
            // Input stops before the stage, output includes it: for index 2, input uses
            // pipelineUpTo(2) and output pipelineUpTo(3), each without excluded stages.
            List<Document> pipeline = pipelineUpTo(kind == PanelKind.Input ? index : index + 1);
            Instant start = Instant.now();
            // Exceptions from parsing or the server are not caught in this callback; they leave it
            // into runAfter.
            MongoCursor<Document> cursor = collection().aggregate(pipeline).allowDiskUse(true).cursor();
            // The execution info counts only the stages actually sent, such as "2 stage(s)" when
            // one of three leading stages is excluded.
            editor.showResults(connection, cursor, Duration.between(start, Instant.now()),
                    new ExecutionInfo(pipeline.size() + " stage(s)"), kind);
        });
    }

    /** The documents view that the main menu's copy and view actions work on. */
    public DocsView getDocsView() {
        int selected = stageFolder.getSelectionIndex();
        // Folder index 0 is the flow tab and 1 to n the stage editors; on the flow tab or with no
        // selection the output view is returned, which is null before the first run.
        if (selected > 0 && selected <= editors.size()) {
            return editors.get(selected - 1).activeDocsView();
        }
        return outputView;
    }

    // ----- queries, files and views

    void copyQuery() {
        // A fresh clipboard per call, disposed right after use to release its native resources.
        Clipboard clipboard = new Clipboard(getDisplay());
        clipboard.setContents(new Object[] {getQueryText()}, new Transfer[] {TextTransfer.getInstance()});
        clipboard.dispose();
    }

    void pasteQuery() {
        Clipboard clipboard = new Clipboard(getDisplay());
        String text = (String) clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        // Null when the clipboard holds no text; then nothing changes.
        if (text != null) {
            loadPipelineText(text);
        }
    }

    /** Takes the stages from the first [...] of an aggregate command or a JSON array. */
    public void loadPipelineText(String text) {
        // The first [ and the last ] bracket the pipeline, so both shell commands in
        // getQueryText's form and bare JSON arrays load.
        int start = text.indexOf('[');
        int end = text.lastIndexOf(']');
        // No [ at all, or a ] only before it, is reported and leaves the stages untouched.
        if (start < 0 || end < start) {
            MessageDialog.openError(getShell(), "Aggregate Query", "No pipeline array found.");
            return;
        }
        List<StageEntry> loaded = new ArrayList<>();
        try {
            // Wraps the array as field p because Document.parse reads a document, not a bare
            // array; an element that is not a document fails the cast below and ends the load.
            for (Object item : Document.parse("{\"p\": " + text.substring(start, end + 1) + "}").getList("p", Object.class)) {
                Document stage = (Document) item;
                // The stage's first key is its operator and any further keys in that object are
                // dropped; an empty object throws, which the catch below reports.
                String operator = stage.keySet().iterator().next();
                // Serializes the value under key v in indented shell JSON and keeps what lies
                // between the first colon and the final brace: a value of 10 yields "10", and a
                // document value yields its indented text.
                String spec = new Document("v", stage.get(operator)).toJson(SHELL);
                loaded.add(new StageEntry(operator, spec.substring(spec.indexOf(':') + 1, spec.lastIndexOf('}')).trim()));
            }
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Aggregate Query", "The pipeline is not valid: " + e.getMessage());
            return;
        }
        // The stages are replaced only after the whole array parsed, so any failure keeps the
        // current pipeline.
        stages.clear();
        stages.addAll(loaded);
        rebuildStageTabs();
        markChanged(true);
        // Set last, so openQuery sees true only when this load succeeded.
        pipelineLoaded = true;
    }

    void openQuery() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setFilterExtensions(new String[] {"*.js", "*.json", "*"});
        String path = dialog.open();
        if (path == null) {
            return;
        }
        try {
            // Reset before each load so a true left by an earlier load cannot be taken for
            // success.
            pipelineLoaded = false;
            loadPipelineText(Files.readString(Paths.get(path)));
            if (pipelineLoaded) {
                filePath = path;
                // Clears the mark loadPipelineText just set, as the editor now matches the file; a
                // failed load leaves filePath unchanged.
                markChanged(false);
            }
        } catch (IOException e) {
            MessageDialog.openError(getShell(), "Open Aggregate Query", e.getMessage());
        }
    }

    void saveQuery(boolean askForFile) {
        // Asks for a file on Save As or when nothing was opened or saved yet; cancelling keeps the
        // old path.
        if (askForFile || filePath == null) {
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setFilterExtensions(new String[] {"*.js", "*"});
            dialog.setOverwrite(true);
            String path = dialog.open();
            if (path == null) {
                return;
            }
            filePath = path;
        }
        try {
            // Writes getQueryText in UTF-8, so only included stages reach the file.
            Files.write(Paths.get(filePath), getQueryText().getBytes(StandardCharsets.UTF_8));
            markChanged(false);
        } catch (IOException e) {
            MessageDialog.openError(getShell(), "Save Aggregate Query", e.getMessage());
        }
    }

    /** True when the editor defines a view rather than a query. */
    boolean isViewQuery() {
        return viewName != null;
    }

    boolean isNewView() {
        return newView;
    }

    /**
     * Edits an existing view: its pipeline is loaded, its source collection becomes the editor's
     * collection, and saving updates the view.
     */
    public void loadView(String viewName) {
        // Reads the view definition from listCollections; a missing name or a collection without
        // options.viewOn is reported as not a view.
        Document info = connection.getDatabase(database).listCollections().filter(new Document("name", viewName)).first();
        Document options = info == null ? null : info.get("options", Document.class);
        if (options == null || options.getString("viewOn") == null) {
            MessageDialog.openError(getShell(), "Edit View", "'" + viewName + "' is not a view.");
            return;
        }
        this.viewName = viewName;
        this.newView = false;
        // The source collection replaces the editor's collection before loading, so later runs and
        // saves target it.
        this.collection = options.getString("viewOn");
        // The stored pipeline goes back to JSON inside a document, giving loadPipelineText the
        // brackets it looks for.
        loadPipelineText(new Document("p", options.getList("pipeline", Document.class)).toJson());
        // Clears the mark set by loadPipelineText, as the pipeline equals the stored view.
        markChanged(false);
    }

    /** Builds the pipeline of a view that does not exist yet; saving creates it. */
    public void startNewView(String viewName) {
        // Stages stay as they are; the first saveView creates the view.
        this.viewName = viewName;
        this.newView = true;
    }

    void saveView() {
        MongoDatabase db = connection.getDatabase(database);
        try {
            if (newView) {
                db.createView(viewName, collection, getPipeline());
                // Cleared after creation so later saves run collMod on the view that now exists.
                newView = false;
            } else {
                // collMod replaces the view's source collection and whole pipeline with the
                // current included stages.
                db.runCommand(new Document("collMod", viewName).append("viewOn", collection).append("pipeline", getPipeline()));
            }
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Save View", e.getMessage());
            return;
        }
        // Reached only when the create or collMod call succeeded; any failure, including an
        // invalid stage, keeps the change mark.
        markChanged(false);
    }

    void createView() {
        InputDialog dialog = new InputDialog(getShell(), "Create View", "Name of the new view on " + collection + ":", "",
                text -> text.isBlank() ? "Please enter a name" : null);
        // The validator rejects blank names and the name is trimmed; the editor keeps its mode,
        // its view name and its change mark.
        if (dialog.open() == Window.OK) {
            try {
                connection.getDatabase(database).createView(dialog.getValue().trim(), collection, getPipeline());
            } catch (RuntimeException e) {
                MessageDialog.openError(getShell(), "Create View", e.getMessage());
            }
        }
    }

    /** Opens the history and bookmarks of pipelines; choosing one loads it. */
    public void showDialog() {
        // Choosing a history or bookmark item loads its text through loadPipelineText.
        new ManagerDialog(getShell(), QueryManagerTab.AGGREGATION_EDITOR, SubTab.HISTORY, Optional.empty(), HISTORY,
                BOOKMARKS, item -> loadPipelineText(item.toString()), null, null, item -> {
                    QueryItem bookmark = new QueryItem(item.toString(), Instant.now());
                    // Named after the collection and the first stage's operator, included or not,
                    // as in "orders $match", or the collection alone with no stages.
                    bookmark.setName(stages.isEmpty() ? collection : collection + " " + stages.get(0).getOperator());
                    BOOKMARKS.add(bookmark);
                }).open();
    }
}
