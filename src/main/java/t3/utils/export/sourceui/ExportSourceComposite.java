/*
 * Builds the source section of an export page for one export unit and keeps that unit's source in
 * step with user edits. createControls picks a layout from the source's runtime type: a find query
 * editor with open, copy and paste buttons, an aggregation view with edit, open, copy and paste
 * buttons, or a viewer for selected documents. The small listener classes in this package call
 * back into the package-private members here. Those members parse pasted or loaded text, ask which
 * collection to use through confirmCollection, update the source and panels, and then run
 * onChange. Methods for one query kind cast the unit's source to that kind and use the panel built
 * only for it.
 */
package t3.utils.export.sourceui;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.editor.aggregation.AggregationParser;
import t3.eldanex.gui.editor.aggregation.QueryErrorDialog;
import mongo.utils.AggregationPanel;
import mongo.utils.FindQueryPanel;
import mongo.utils.Platform;
import mongo.utils.QueryFileFilter;
import mongo.utils.QueryFileType;
import mongo.utils.QueryPart;
import app.utils.connman.Connection;
import t3.utils.docsview.DocsViewActions;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.DialogIcon;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.json.parser.strict.JsonDocumentParser;
import t3.utils.parsing.FindQueryParser;
import t3.utils.query.parsed.ParsedAggregation;
import t3.utils.query.parsed.ParsedFindQuery;
import t3.utils.settings.AppSettings;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

public class ExportSourceComposite
  {

    /**
     * Container for every control built here; dispose removes it together with its children.
     */
    private Composite panel;
    /**
     * Assigned only in the find layout; copyQuery and pasteQuery read it, so they need a find
     * source.
     */
    private FindQueryPanel queryPanel;
    /**
     * Assigned only in the aggregation layout; package-private so EditAggregationListener can
     * refresh it after the editor closes.
     */
    AggregationPanel aggregationPanel;
    /**
     * The export unit being edited. Handlers call getSource on it at action time, so they act on
     * whatever source the unit holds then.
     */
    ExportUnit source;
    /**
     * Run after each change has already been written into the source, so the enclosing page sees
     * the updated values.
     */
    Runnable onChange;

    /**
     * Stays -1 when the source matches none of the three layouts.
     */
    private int preferredHeight = -1;

    public ExportSourceComposite(final Composite parent, final ExportUnit source, final Runnable onChange)
      {
        // Both fields are assigned before createControls because it reads this.source straight
        // away.
        this.source = source;
        this.onChange = onChange;
        createControls(parent);
      }

    public int getPreferredHeight()
      {
        return this.preferredHeight;
      }

    /**
     * Builds one of three layouts by the source's runtime type; for any other type the panel stays
     * empty and preferredHeight keeps -1.
     */
    public void createControls(final Composite parent)
      {
        // This local shadows the field: here source is the unit's ExportSource, while this.source
        // is the ExportUnit.
        final ExportSource source = this.source.getSource();

        this.panel = new Composite(parent, SWT.NONE);
        this.panel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        this.panel.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).span(2, 1).build());

        if (source instanceof FindQuerySource) {
          final FindQuerySource fqs = (FindQuerySource) source;

          // Projection editing is not offered for the MONGODUMP format; the same flag also picks
          // the preferred height below.
          final boolean showProjection = !this.source.getFormat().equals(ExportFormat.MONGODUMP);

          final ToolBar tb = (ToolBar) WidgetFactory.TOOLBAR.createWidget(this.panel);

          final ToolItem openItem = new ToolItem(tb, SWT.PUSH);
          openItem.setImage(IconPaths.getImage(IconNames.Open));
          openItem.setText("Open query");
          openItem.addSelectionListener(new OpenFindListener(this, source));

          final ToolItem copyItem = new ToolItem(tb, SWT.PUSH);
          copyItem.setImage(IconPaths.getImage(IconNames.Copy));
          copyItem.setText("Copy to clipboard");
          copyItem.addSelectionListener(new CopyQueryListener(this));

          final ToolItem pasteItem = new ToolItem(tb, SWT.PUSH);
          pasteItem.setImage(IconPaths.getImage(IconNames.Paste));
          pasteItem.setText("Paste from clipboard");
          pasteItem.addSelectionListener(new PasteFindListener(this, fqs));

          // The panel's change callback copies all five query parts into the source the unit holds
          // at that moment, then runs onChange; it casts, so the unit must still hold a find
          // source.
          this.queryPanel = new FindQueryPanel(this.panel, showProjection, () -> {
            final FindQuerySource currentSource = (FindQuerySource) this.source.getSource();
            currentSource.setQuery(this.queryPanel.getQuery());
            currentSource.setProjection(this.queryPanel.getProjection());
            currentSource.setSort(this.queryPanel.getSort());
            currentSource.setSkip(this.queryPanel.getSkip());
            currentSource.setLimit(this.queryPanel.getLimit());
            this.onChange.run();
          });
          // Loads the stored query into the editor so it starts from the saved values.
          this.queryPanel.setValues(fqs.getQuery(), fqs.getProjection(), fqs.getSort(), fqs.getSkip(), fqs.getLimit());

          // Example: with projection on Linux the height is (int)(215 * 1.2) = 258; without
          // projection on other platforms it is 170.
          this.preferredHeight = (int) ((showProjection ? 215 : 170) * (Platform.isLinux() ? 1.2 : 1));

        } else if (source instanceof AggregateQuerySource) {

          final AggregateQuerySource aqs = (AggregateQuerySource) source;

          final ToolBar tb = (ToolBar) WidgetFactory.TOOLBAR.createWidget(this.panel);

          final ToolItem editAggregationItem = new ToolItem(tb, SWT.PUSH);
          editAggregationItem.setImage(IconPaths.getImage(IconNames.Edit));
          editAggregationItem.setText("Open editor");

          new ToolItem(tb, SWT.SEPARATOR | SWT.VERTICAL);

          final ToolItem openAggregationItem = new ToolItem(tb, SWT.PUSH);
          openAggregationItem.setImage(IconPaths.getImage(IconNames.Open));
          openAggregationItem.setText("Open query");
          openAggregationItem.addSelectionListener(new OpenAggregationListener(this, source));

          final ToolItem copyAggregationItem = new ToolItem(tb, SWT.PUSH);
          copyAggregationItem.setImage(IconPaths.getImage(IconNames.Copy));
          copyAggregationItem.setText("Copy to clipboard");
          copyAggregationItem.addSelectionListener(new CopyAggregationListener(this));

          final ToolItem pasteAggregationItem = new ToolItem(tb, SWT.PUSH);
          pasteAggregationItem.setImage(IconPaths.getImage(IconNames.Paste));
          pasteAggregationItem.setText("Paste from clipboard");
          pasteAggregationItem.addSelectionListener(new PasteAggregationListener(this, aqs));

          this.aggregationPanel = new AggregationPanel(this.panel);
          this.aggregationPanel.setAggregation(aqs.getPipeline(), aqs.getOptions());

          // Given the outer parent so the editor dialog opens on that parent's shell.
          editAggregationItem.addSelectionListener(new EditAggregationListener(this, parent));

          this.preferredHeight = 280;

        } else if (source instanceof SelectedDocumentsSource) {

          final DocsViewActions docsViewer = new DocsViewActions(
                  this.panel,
                  AppWindow.getInstance().getApp(),
                  AppSettings.getInstance().getDocumentSettings(),
                  AppSettings.getInstance().getViewOptions());
          docsViewer.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());

          docsViewer.showDocuments(((SelectedDocumentsSource) source).getDocuments());

          this.preferredHeight = Platform.isLinux() ? 330 : 280;
        }

      }

    /**
     * Puts the aggregate source's query text on the clipboard as plain text; the unit's source
     * must be an AggregateQuerySource, or the cast throws ClassCastException.
     */
    public void copyQueryText()
      {

        final AggregateQuerySource source = (AggregateQuerySource) this.source.getSource();
        final String queryText = source.getQueryText();

        final Clipboard cb = new Clipboard(Display.getCurrent());
        final TextTransfer textTransfer = TextTransfer.getInstance();
        cb.setContents(new Object[]{queryText}, new Transfer[]{textTransfer});
      }

    /**
     * Parses aggregation text from the clipboard or a file and applies it to the unit's aggregate
     * source. Any exception lands in the catch, which shows an error dialog with the raw text;
     * then, as on CANCEL, the source is left unchanged.
     */
    final void pasteAggregation(final UUID connectionID, final String databaseName, final String queryText)
      {
        try {

          final AggregationParser parser = new AggregationParser(queryText);
          final ParsedAggregation parsedQuery = parser.parse();
          if (parsedQuery == null) {
            // Turns a null parse result into an exception so it takes the same error path as a
            // thrown parse error.
            throw new Exception();
          }

          String collectionName = this.source.getSource().getCollectionName();

          // KEEP leaves the unit's current collection, SWITCH takes the name from the pasted text,
          // and CANCEL returns before anything is changed.
          final PasteChoice choice = confirmCollection(connectionID, parsedQuery.getCollectionName());
          switch (choice) {
            case SWITCH:
              collectionName = parsedQuery.getCollectionName();
              break;
            case CANCEL:
              return;
            default:
              break;
          }

          // Collection, pipeline and options are written only after the choice is made, so a
          // cancel never leaves a half-updated source.
          final AggregateQuerySource source = (AggregateQuerySource) this.source.getSource();
          source.setCollectionName(collectionName);
          source.setPipeline(parsedQuery.getPipeline());
          source.setOptions(parsedQuery.getOptions());

          // Refreshed from the source so the panel shows exactly what was stored.
          this.aggregationPanel.setAggregation(source.getPipeline(), source.getOptions());

          this.onChange.run();

        } catch (final Exception ex) {
          final Shell errorShell = AsyncUtils.getDisplay().getActiveShell();
          // The message includes the exception's string form, and the dialog also receives the
          // original text so the user can see what failed to parse.
          final QueryErrorDialog dlg = new QueryErrorDialog(
                  errorShell, 
                  "Failed to paste", 
                  "Failed to paste query\n\nSyntax Error:\n" + ex, 
                  queryText);
          dlg.open();
        }
      }

    /**
     * Copies the find source's query text to the clipboard, unless the query panel reports parse
     * errors; then it shows those errors and copies nothing. Needs the find layout, since it reads
     * queryPanel.
     */
    public void copyQuery()
      {

        // check the query parts for parse errors
        final Map<?, ?> parseErrors = this.queryPanel.getParseErrors();
        if (!parseErrors.isEmpty()) {
          // Only query, projection and sort are checked. Example: errors in query and sort make
          // queryText the query text, a comma and the sort text, and errorText two lines, each a
          // part's description, a colon and its error.
          String queryText = "";
          String errorText = "";

          if (parseErrors.containsKey(QueryPart.QUERY)) {
            queryText += this.queryPanel.getQuery();
            errorText += QueryPart.QUERY.getDescription() + ": " + parseErrors.get(QueryPart.QUERY);
          }
          if (parseErrors.containsKey(QueryPart.PROJECTION)) {
            queryText += (queryText.isEmpty() ? "" : ", ") + this.queryPanel.getProjection();
            errorText += (errorText.isEmpty() ? "" : "\n") + QueryPart.PROJECTION.getDescription() + ": " + parseErrors.get(QueryPart.PROJECTION);
          }
          if (parseErrors.containsKey(QueryPart.SORT)) {
            queryText += (queryText.isEmpty() ? "" : ", ") + this.queryPanel.getSort();
            errorText += (errorText.isEmpty() ? "" : "\n") + QueryPart.SORT.getDescription() + ": " + parseErrors.get(QueryPart.SORT);
          }

          final Shell errorShell = AsyncUtils.getDisplay().getActiveShell();
          final QueryErrorDialog dlg = new QueryErrorDialog(
                  errorShell, 
                  "Failed to copy", 
                  "Failed to copy query\n\nSyntax Error:\n" + errorText, 
                  queryText);
          dlg.open();
          return;
        }

        final FindQuerySource source = (FindQuerySource) this.source.getSource();
        // Text is taken from the source, not the panel; the panel's change callback keeps the two
        // in step.
        final String queryText = source.getQueryText();

        final Clipboard cb = new Clipboard(Display.getCurrent());
        final TextTransfer textTransfer = TextTransfer.getInstance();
        cb.setContents(new Object[]{queryText}, new Transfer[]{textTransfer});
      }

    // matches text that is a single JSON object
    final private Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);

    /**
     * Applies find text in one of two ways. A bare JSON object replaces only the filter and keeps
     * projection, sort, skip, limit and collection. Any other text is parsed as a full find query
     * and may also change the collection after confirmCollection. Failures are logged and shown in
     * an error dialog, and onChange runs only on success.
     */
    final void pasteQuery(final UUID connectionID, final String databaseName, final String queryText)
      {
        try {

          if (this.jsonPattern.matcher(queryText)
                  .matches()) {
            
            // Parsed first so that malformed JSON throws into the catch before the source changes;
            // the parse result itself is not kept.
            new JsonDocumentParser().parse(queryText, true);
            final FindQuerySource source = (FindQuerySource) this.source.getSource();
            source.setQuery(queryText);
            // Reloads the panel from the source so the new filter shows beside the unchanged
            // parts.
            this.queryPanel.setValues(source.getQuery(), source.getProjection(), source.getSort(), source.getSkip(), source.getLimit());
            
          } else {

            final ParsedFindQuery parser = FindQueryParser.parse(queryText);
            if (parser == null) {
              // Routes a null parse result to the error dialog like a thrown parse error.
              throw new Exception();
            }

            String collectionName = this.source.getSource().getCollectionName();

            final PasteChoice choice = confirmCollection(connectionID, parser.getCollectionName());
            switch (choice) {
              case SWITCH:
                collectionName = parser.getCollectionName();
                break;
              case CANCEL:
                return;
              default:
                break;
            }

            // The parsed query goes into the panel first, and the source then copies its five
            // parts back from the panel, so source and panel hold the same values.
            this.queryPanel.loadQuery(parser);

            final FindQuerySource source = (FindQuerySource) this.source.getSource();
            source.setCollectionName(collectionName);
            source.setQuery(this.queryPanel.getQuery());
            source.setProjection(this.queryPanel.getProjection());
            source.setSort(this.queryPanel.getSort());
            source.setSkip(this.queryPanel.getSkip());
            source.setLimit(this.queryPanel.getLimit());

          }

          // Reached by both branches on success; CANCEL returns earlier and errors jump to the
          // catch.
          this.onChange.run();

        } catch (final Exception ex) {
          Logger.error("A paste from clipboard error occured");

          final Shell errorShell = AsyncUtils.getDisplay().getActiveShell();
          final QueryErrorDialog dlg = new QueryErrorDialog(
                  errorShell, 
                  "Failed to paste", 
                  "Failed to paste query\n\nSyntax Error:\n" + ex, 
                  queryText);
          dlg.open();
        }
      }

    /**
     * Lets the user pick a query file and passes its text to pasteQuery for FIND or to
     * pasteAggregation otherwise, with exportUnit's connection and database. Those methods handle
     * their own parse errors; the catch here covers failures in the file dialog and in reading the
     * file, which are shown and logged.
     */
    final void openFile(final QueryAction pasteAction, final ExportSource exportUnit)
      {
        final QueryFileType fileTypes = pasteAction == QueryAction.FIND ? QueryFileType.FIND_QUERY : QueryFileType.AGGREGATION_QUERY;
        final QueryFileFilter[] fileFilters = fileTypes.getFilters();

        try {
          final FileDialog dialog = new FileDialog(AsyncUtils.getDisplay()
                  .getActiveShell(), SWT.OPEN);
          dialog.setText("Open " + fileTypes.getName());

          // create names list
          final String[] filterNames = new String[fileFilters.length];
          final String[] filterExtensions = new String[fileFilters.length];
          // Each filter gives a display name listing its extensions and an extension string joined
          // with semicolons. Example: *.js and *.json give Name (*.js, *.json) and *.js;*.json.
          for (int i = 0; i < fileFilters.length; i++) {
            final QueryFileFilter filter = fileFilters[i];
            final String[] exts = filter.getExtensions();
            final String exstr = Arrays.stream(exts)
                    .collect(Collectors.joining(", "));
            filterNames[i] = filter.getName() + " (" + exstr + ")";
            filterExtensions[i] = Arrays.stream(exts)
                    .collect(Collectors.joining(";"));
          }
          dialog.setFilterNames(filterNames);
          dialog.setFilterExtensions(filterExtensions);

          final String selectedItem = dialog.open();
          // A null result means the dialog was cancelled, so nothing is read.
          if (selectedItem != null) {
            // The path is rebuilt from the dialog's folder and file name, and the file is read
            // whole in the platform default charset.
            final String queryText = Files.readString(new File(dialog.getFilterPath(), dialog.getFileName()).toPath(), Charset.defaultCharset());

            if (pasteAction == QueryAction.FIND) {
              pasteQuery(exportUnit.getConnectionId(), exportUnit.getDatabaseName(), queryText);
            } else {
              pasteAggregation(exportUnit.getConnectionId(), exportUnit.getDatabaseName(), queryText);
            }
          }

        } catch (final Throwable e) {
          final String errorMessage = "Could not execute the operation. Please try again.";
          Dialogs.showError(AsyncUtils.getDisplay()
                  .getActiveShell(), "Execution Error", errorMessage, e);
          Logger.error(e, errorMessage);
        }
      }

    /**
     * Decides which collection a pasted query should use. It returns KEEP without asking when no
     * connection is found for the id or when the pasted name equals the current collection.
     * Otherwise a dialog asks the user, with one message when the name is missing from the current
     * database and another when it exists but differs. Button 0 maps to KEEP, 1 to SWITCH and any
     * other result to CANCEL.
     */
    private PasteChoice confirmCollection(final UUID connectionID, final String collectionName)
      {

        final Connection connection = AppWindow.getInstance()
                .getApp()
                .getConnection(connectionID, false);
        if (connection == null) {
          return PasteChoice.KEEP;
        }

        // check if collection exists in the database
        final var collections = connection.getCollectionNames(this.source.getSource().getDatabaseName(), true, true);
        if (!collections.contains(collectionName)) {
          final String[] buttonNames = new String[]{
            "Keep current collection",
            "Switch to query collection",
            "Cancel"
          };
          final int buttonClicked = Dialogs.showRememberedChoice(
                  AsyncUtils.getDisplay()
                  .getActiveShell(),
                  "Paste query",
                  "The pasted query contains a collection name that does not exist in the current database.\nWould you like to apply the query to the current collection?",
                  DialogIcon.INFORMATION.imageID,
                  "ExportSourceComposite::pasteNonExistantVersion2",
                  buttonNames,
                  1, 2);
          switch (buttonClicked) {
            case 0:
              return PasteChoice.KEEP;
            case 1:
              return PasteChoice.SWITCH;
            default:
              return PasteChoice.CANCEL;
          }
        }

        // check if collection is the same with the source
        if (!collectionName.equals(this.source.getSource()
                .getCollectionName())) {
          final String[] buttonNames = new String[]{
            "Keep current collection",
            "Switch to query collection",
            "Cancel"
          };
          final int buttonClicked = Dialogs.showRememberedChoice(
                  AsyncUtils.getDisplay()
                  .getActiveShell(),
                  "Paste query",
                  "The pasted query contains a collection name that is different from the current collection.\nWould you like to keep the current collection or switch to the collection in the pasted query?",
                  DialogIcon.INFORMATION.imageID,
                  "ExportSourceComposite::pasteDifferentVersion2",
                  buttonNames,
                  1, 2);
          switch (buttonClicked) {
            case 0:
              return PasteChoice.KEEP;
            case 1:
              return PasteChoice.SWITCH;
            default:
              return PasteChoice.CANCEL;
          }
        }

        return PasteChoice.KEEP;
      }

    /**
     * Disposes the panel with all its children unless it is already disposed, so repeated calls do
     * nothing further.
     */
    public void dispose()
      {
        if (!AsyncUtils.isDisposed(this.panel)) {
          this.panel.dispose();
        }
      }
  }
