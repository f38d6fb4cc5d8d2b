/*
 * Runs currentOp against the admin database on a background thread, narrowed by an ns filter, and
 * merges the reply on the UI thread into the rows list that is the tree's input. A daemon Timer
 * repeats the refresh at the chosen interval until the view is disposed. The content provider
 * shows the rows that match the filter text, with each document's fields as children, and the
 * label provider fills the key, value and type columns. The context menu is rebuilt on each
 * selection, and getState together with the second constructor saves and restores the connection,
 * scope and interval.
 */
package t3.eldanex.gui.taskmonitor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import mongo.utils.NamedThread;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.docsview.CopyKind;
import t3.utils.document.ColorProvider;
import t3.utils.document.Document;
import t3.utils.document.DocumentValue;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.swt.AsyncUtils;

/**
 * Current operations of a server, database or collection: the currentOp documents, refreshed
 * every few seconds. Operations that ended stay greyed for a while; the list can be filtered,
 * copied, exported, and a selected operation can be killed.
 */
public class TaskMonitorView extends Composite implements Persistable
{
    /**
     * Passed to isOlderThan when merge decides whether an ended operation is dropped.
     */
    static final int EXPIRED_SECONDS = 30;
    /**
     * Shell-mode, indented JSON, used when a document is copied or exported.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode( JsonMode.SHELL ).indent( true ).build();

    private final Connection connection;
    private final String database;
    private final String collection;
    /**
     * Every operation seen so far, current or ended. It is the tree's input, changed by merge and
     * clearCache and filtered only on display.
     */
    private final List<TaskRow> rows = new ArrayList<>();
    private final TreeViewer viewer;
    private final Text filterText;
    final Text valueText;
    /**
     * Seconds between timer refreshes; saved in the state.
     */
    private int intervalSeconds = 5;
    /**
     * When false, an operation's fields are still listed, but the values nested inside them are
     * hidden.
     */
    private boolean embeddedFields = true;
    /**
     * Set by any change to the interval text; while it is set, applyText keeps the running
     * interval.
     */
    private boolean editing;
    /**
     * The refresh timer, replaced on each accepted interval and cancelled on dispose.
     */
    private Timer timer;

    /**
     * @param collection the collection whose operations are shown, or null for the whole database
     *                   (or server, when the database is null too)
     */
    public TaskMonitorView( Composite parent, Connection connection, String database, String collection )
    {
        super( parent, SWT.NONE );
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        // The eight columns hold the row of buttons, the label and the interval field; the filter
        // field and the tree each span all eight.
        setLayout( new GridLayout( 8, false ) );
        button( "Refresh", new RefreshListener( this ) );
        button( "Reload", new FullRefreshListener( this ) );
        button( "Clear ended", new RefreshAllListener( this ) );
        new Label( this, SWT.NONE ).setText( "Refresh every:" );
        valueText = new Text( this, SWT.BORDER );
        valueText.setLayoutData( new GridData( 60, SWT.DEFAULT ) );
        valueText.addFocusListener( new FocusLostListener( this ) );
        // Enter clears the editing flag first; otherwise applyText would reject the typed value.
        valueText.addListener( SWT.DefaultSelection, e -> {
            endEdit();
            applyText( valueText.getText() );
        } );
        // Also fires for setText calls made in code, which is why applyText clears the flag after
        // writing the text.
        valueText.addListener( SWT.Modify, e -> editing = true );
        button( "Filter", new FilterActionListener( this ) );
        button( "Reset", new ResetListener( this ) );
        button( "Export", new ExportListener( this ) );
        filterText = new Text( this, SWT.BORDER | SWT.SEARCH );
        filterText.setMessage( "Filter" );
        filterText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 8, 1 ) );
        viewer = new TreeViewer( this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER );
        viewer.getTree().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 8, 1 ) );
        viewer.getTree().setHeaderVisible( true );
        for ( String title : new String[] { "Key", "Value", "Type" } )
        {
            TreeColumn column = new TreeColumn( viewer.getTree(), SWT.LEFT );
            column.setText( title );
            // Key and Value get 300 pixels each, Type gets 100.
            column.setWidth( title.equals( "Type" ) ? 100 : 300 );
        }
        viewer.setContentProvider( new Content() );
        viewer.setLabelProvider( new Labels() );
        // The viewer holds the live list, so refreshing after rows changes is enough to show the
        // change.
        viewer.setInput( rows );
        // Each keystroke in the filter re-runs getElements, which filters through visibleRows.
        filterText.addListener( SWT.Modify, e -> viewer.refresh() );
        // A new context menu is built on every selection so that its embedded-fields label matches
        // the current setting; the previous menu is then disposed.
        viewer.getTree().addListener( SWT.Selection, e -> {
            Menu old = viewer.getTree().getMenu();
            viewer.getTree().setMenu( createMenu() );
            if ( old != null && old != viewer.getTree().getMenu() )
            {
                old.dispose();
            }
        } );
        viewer.getTree().setMenu( createMenu() );
        // Starts the timer with the default interval once all widgets exist.
        applyText( String.valueOf( intervalSeconds ) );
        // Cancels the timer together with the view, so no refresh tasks keep firing afterwards.
        addDisposeListener( e -> stopTimer() );
        // Loads the first list at once instead of waiting one interval.
        refresh();
    }

    /**
     * Opens on the connection and database in the bag, or restores the ones saved in the state.
     */
    TaskMonitorView( TaskMonitorTab state, StateBag bag )
    {
        // A connection in the bag wins, used with the bag's database; otherwise the connection is
        // looked up by the id saved in the state and the saved database is used. The collection
        // always comes from the state.
        this( (Composite) bag.get( "parent" ), bag.get( "connection" ) != null ? (Connection) bag.get( "connection" )
                : AppWindow.getInstance().getApp().findConnection( UUID.fromString( (String) state.get( "connection" ) ), false ),
                (String) (bag.get( "connection" ) != null ? bag.get( "database" ) : state.get( "database" )),
                (String) state.get( "collection" ) );
        // A saved interval replaces the default set by the main constructor.
        Object interval = state.get( "interval" );
        if ( interval != null )
        {
            applyText( interval.toString() );
        }
        // Which start-up path runs depends only on whether the state carries a connection id.
        if ( state.get( "connection" ) != null )
        {
            applyInitialState();
        }
        else
        {
            initialize();
        }
    }

    /**
     * Saves the connection as its id string, plus the database, collection and interval, which are
     * the keys the restoring constructor reads back.
     */
    @Override
    public TaskMonitorTab getState()
    {
        TaskMonitorTab state = new TaskMonitorTab();
        state.put( "connection", connection.getId().toString() );
        state.put( "database", database );
        state.put( "collection", collection );
        state.put( "interval", intervalSeconds );
        return state;
    }

    private void button( String text, org.eclipse.swt.events.SelectionListener listener )
    {
        Button button = new Button( this, SWT.PUSH );
        button.setText( text );
        button.addSelectionListener( listener );
    }

    private Menu createMenu()
    {
        Menu menu = new Menu( viewer.getTree() );
        item( menu, "Kill operation", new MenuActionListener( this ) );
        new MenuItem( menu, SWT.SEPARATOR );
        item( menu, "Copy value", new ValueListener( this ) );
        item( menu, "Copy value as text", new ValueAsTextListener( this ) );
        item( menu, "Copy field", new FieldListener( this ) );
        item( menu, "Copy field path", new FieldPathListener( this ) );
        item( menu, "Copy document", new CopyDocumentListener( this ) );
        new MenuItem( menu, SWT.SEPARATOR );
        item( menu, "Expand selected", new ExpandSelectedListener( this ) );
        item( menu, "Collapse selected", new CollapseSelectedListener( this ) );
        item( menu, "Expand all", new ExpandAllListener( this ) );
        item( menu, "Collapse all", new CollapseListener( this ) );
        item( menu, "Select all", new SelectAllListener( this ) );
        // The label follows embeddedFields as it stands when the menu is built.
        item( menu, embeddedFields ? "Hide embedded fields" : "Show embedded fields", new ViewActionListener( this ) );
        return menu;
    }

    private static void item( Menu menu, String text, org.eclipse.swt.events.SelectionListener listener )
    {
        MenuItem item = new MenuItem( menu, SWT.PUSH );
        item.setText( text );
        item.addSelectionListener( listener );
    }

    /**
     * Reads the current operations off the UI thread and merges them into the list: new ones are
     * added, ended ones greyed.
     */
    void refresh()
    {
        // There is nothing to query without a connection or once the view is gone.
        if ( isDisposed() || connection == null )
        {
            return;
        }
        new NamedThread( () -> {
            try
            {
                org.bson.Document command = new org.bson.Document( "currentOp", 1 );
                // With a collection, ns must equal "database.collection"; with only a database, it
                // must start with the database name and a dot, so "shop" matches "shop.orders" but
                // not "shopping.orders"; with neither, every operation of the server is requested.
                if ( collection != null )
                {
                    command.append( "ns", database + "." + collection );
                }
                else if ( database != null )
                {
                    // Pattern.quote keeps dots and other regex characters in the database name
                    // literal.
                    command.append( "ns", new org.bson.Document( "$regex", "^" + java.util.regex.Pattern.quote( database ) + "\\." ) );
                }
                // The operations come back in the reply's inprog array and are converted to the
                // view's own Document type.
                List<Document> current = ((List<org.bson.Document>) connection.getDatabase( "admin" ).runCommand( command )
                        .get( "inprog", List.class )).stream().map( Document::fromBson ).collect( Collectors.toList() );
                // merge touches widgets, so it is queued on the UI thread.
                AsyncUtils.asyncExec( () -> merge( current ) );
            }
            catch ( Exception e )
            {
                // A failed command is only logged; the list keeps its last contents until the next
                // refresh.
                Logger.warn( e, "currentOp failed" );
            }
        }, "TaskMonitor::refresh" ).start();
    }

    private void merge( List<Document> current )
    {
        // The view may be disposed between the background read and this run on the UI thread.
        if ( isDisposed() )
        {
            return;
        }
        // contains uses TaskRow's own equality, and an operation that is already listed keeps its
        // existing row object.
        List<TaskRow> fresh = current.stream().map( TaskRow::new ).collect( Collectors.toList() );
        for ( TaskRow row : rows )
        {
            // Rows the server no longer reports are marked expired.
            if ( !fresh.contains( row ) )
            {
                row.markExpired();
            }
        }
        // Operations not yet listed are appended after the existing ones.
        fresh.stream().filter( row -> !rows.contains( row ) ).forEach( rows::add );
        // Ended rows that pass the EXPIRED_SECONDS age test are dropped, while freshly ended ones
        // stay listed for a while.
        rows.removeIf( row -> Boolean.TRUE.equals( row.document.getValue( "expired" ) ) && row.isOlderThan( EXPIRED_SECONDS ) );
        viewer.refresh();
    }

    /**
     * Drops the ended operations.
     */
    void clearCache()
    {
        // Unlike merge, this drops ended rows regardless of their age.
        rows.removeIf( row -> Boolean.TRUE.equals( row.document.getValue( "expired" ) ) );
        viewer.refresh();
    }

    void resetView()
    {
        // Clearing the filter text also refreshes the viewer through the field's Modify listener.
        filterText.setText( "" );
        embeddedFields = true;
        viewer.refresh();
        viewer.collapseAll();
    }

    void openFilter()
    {
        filterText.setFocus();
        filterText.selectAll();
    }

    void endEdit()
    {
        editing = false;
    }

    /**
     * Takes a new refresh interval such as "10" or "10 sec"; other text puts back the current one.
     */
    void applyText( String text )
    {
        // The text is taken only when SecondsSuffixFilter accepts it and no edit is pending;
        // otherwise the interval and the timer stay as they were.
        if ( new SecondsSuffixFilter( this ).isValid( text ) && !editing )
        {
            // "10 sec" becomes "10" once the suffix is removed and the text trimmed, giving an
            // interval of 10.
            intervalSeconds = Integer.parseInt( text.replace( " sec", "" ).trim() );
            stopTimer();
            // A daemon timer does not keep the JVM alive; the old timer is cancelled first, so
            // only one keeps scheduling refreshes.
            timer = new Timer( "TaskMonitor::timer", true );
            // Both the first delay and the period are the interval in milliseconds, computed as a
            // long; 10 gives a refresh every 10000 ms, the first one 10 s from now.
            timer.schedule( new RefreshTimerTask( this ), intervalSeconds * 1000L, intervalSeconds * 1000L );
        }
        // Always rewrites the field in the "N sec" form, which also puts the previous value back
        // after rejected text.
        valueText.setText( intervalSeconds + " sec" );
        // setText above fired the Modify listener and set editing; clearing it here keeps the next
        // applyText from being refused.
        editing = false;
    }

    private void stopTimer()
    {
        // Guards the first call, made before any timer exists.
        if ( timer != null )
        {
            timer.cancel();
        }
    }

    /**
     * Kills the selected operation after asking.
     */
    void runMenuAction()
    {
        // Does nothing when no operation is selected or the user declines.
        TaskRow row = selectedRow();
        if ( row == null || !Dialogs.confirm( getShell(), "Kill Operation",
                "Do you want to kill the operation " + row.document.getValue( "opid" ) + "?" ) )
        {
            return;
        }
        // killOperation returns false for an operation without an id; errors it reports through
        // the callback are shown on the UI thread through asyncExec.
        if ( !MongoConnector.getInstance().killOperation( connection, database, row.document,
                error -> AsyncUtils.asyncExec( () -> Dialogs.showError( getShell(), "Kill Operation", String.valueOf( error ) ) ) ) )
        {
            Dialogs.showError( getShell(), "Kill Operation", "This operation has no id and cannot be killed." );
        }
    }

    private TaskRow selectedRow()
    {
        // Walks from the first selected item up through its parents until it reaches an item
        // holding a TaskRow, so selecting a nested field still finds its operation; returns null
        // when nothing is selected.
        for ( TreeItem item = viewer.getTree().getSelectionCount() == 0 ? null : viewer.getTree().getSelection()[0]; item != null;
                item = item.getParentItem() )
        {
            if ( item.getData() instanceof TaskRow )
            {
                return (TaskRow) item.getData();
            }
        }
        return null;
    }

    void copy( CopyKind kind )
    {
        // Each selected element, an operation taken as its whole document or a single field,
        // becomes one line of text of the chosen kind, and the lines are joined with newlines.
        String text = ((List<Object>) viewer.getStructuredSelection().toList()).stream()
                .map( element -> kind.textOf( element instanceof TaskRow ? ((TaskRow) element).document : (DocumentValue) element ) )
                .collect( Collectors.joining( "\n" ) );
        toClipboard( text );
    }

    void copyDocument()
    {
        TaskRow row = selectedRow();
        if ( row != null )
        {
            toClipboard( row.document.toBson().toJson( JSON ) );
        }
    }

    private void toClipboard( String text )
    {
        // Empty text, as with no selection, leaves the clipboard as it was.
        if ( text.isEmpty() )
        {
            return;
        }
        Clipboard clipboard = new Clipboard( getDisplay() );
        clipboard.setContents( new Object[] { text }, new Transfer[] { TextTransfer.getInstance() } );
        clipboard.dispose();
    }

    void exportDocuments()
    {
        FileDialog dialog = new FileDialog( getShell(), SWT.SAVE );
        dialog.setFileName( "currentOp.json" );
        String path = dialog.open();
        if ( path == null )
        {
            return;
        }
        try
        {
            // Only the rows that pass the current filter are written, each as indented shell-mode
            // JSON separated by newlines, in UTF-8; an existing file is overwritten.
            Files.writeString( Paths.get( path ), visibleRows().stream().map( row -> row.document.toBson().toJson( JSON ) )
                    .collect( Collectors.joining( "\n" ) ), StandardCharsets.UTF_8 );
        }
        catch ( IOException e )
        {
            // Write errors are shown to the user rather than thrown.
            Dialogs.showError( getShell(), "Export", e.getMessage() );
        }
    }

    void selectAll()
    {
        viewer.getTree().selectAll();
    }

    void expandAll()
    {
        viewer.expandAll();
    }

    void collapseAll()
    {
        viewer.collapseAll();
    }

    void expandSelected()
    {
        viewer.getStructuredSelection().toList().forEach( element -> viewer.expandToLevel( element, TreeViewer.ALL_LEVELS ) );
    }

    void collapseSelected()
    {
        viewer.getStructuredSelection().toList().forEach( element -> viewer.collapseToLevel( element, TreeViewer.ALL_LEVELS ) );
    }

    void toggleEmbeddedFields()
    {
        embeddedFields = !embeddedFields;
        viewer.refresh();
    }

    private List<TaskRow> visibleRows()
    {
        // A case-insensitive substring test on the compact JSON of the whole document, so "insert"
        // matches an operation where any field contains "Insert".
        String filter = filterText.getText().toLowerCase();
        return rows.stream().filter( row -> row.document.toBson().toJson().toLowerCase().contains( filter ) ).collect( Collectors.toList() );
    }

    /**
     * Operations, and the fields of each one.
     */
    private final class Content implements ITreeContentProvider
    {
        @Override
        public Object[] getElements( Object input )
        {
            return visibleRows().toArray();
        }

        @Override
        public Object[] getChildren( Object element )
        {
            // An operation row stands for its document; any other element is a field value.
            DocumentValue value = element instanceof TaskRow ? ((TaskRow) element).document : (DocumentValue) element;
            // Children of an operation always show; children of a field show only while embedded
            // fields are on.
            return value.getChildren().stream()
                    .filter( child -> embeddedFields || element instanceof TaskRow )
                    .toArray();
        }

        @Override
        public Object getParent( Object element )
        {
            return null;
        }

        @Override
        public boolean hasChildren( Object element )
        {
            // Built from getChildren, so fields hidden by the setting also lose their expand
            // arrow.
            return getChildren( element ).length > 0;
        }
    }

    /**
     * Key, value and type columns; ended operations greyed.
     */
    private static final class Labels extends LabelProvider implements ITableLabelProvider, ITableColorProvider
    {
        @Override
        public Image getColumnImage( Object element, int column )
        {
            return null;
        }

        @Override
        public String getColumnText( Object element, int column )
        {
            if ( element instanceof TaskRow )
            {
                Document document = ((TaskRow) element).document;
                // An operation row shows "opid" and its id in the key column, for example "opid
                // 42", its desc in the value column, and nothing in the type column.
                return column == 0 ? "opid " + document.getValue( "opid" ) : column == 1 ? String.valueOf( document.getValue( "desc" ) ) : "";
            }
            DocumentValue value = (DocumentValue) element;
            // A field with children leaves the value column empty, since its content appears in
            // those children.
            return column == 0 ? value.getName() : column == 1 ? (value.hasChildren() ? "" : String.valueOf( value.getValue() ))
                    : value.getType().getDescription();
        }

        @Override
        public Color getForeground( Object element, int column )
        {
            // Only operation rows get a color, taken from a ColorProvider attached to their
            // document; null keeps the default color.
            ColorProvider color = element instanceof TaskRow ? ((TaskRow) element).document.getExtension( ColorProvider.class ) : null;
            return color == null ? null : color.getColor();
        }

        @Override
        public Color getBackground( Object element, int column )
        {
            return null;
        }
    }
}
