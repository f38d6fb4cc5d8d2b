/*
 * Lists every collection of every database on the connection once, when the dialog area is built.
 * It shows only those whose "database.collection" name contains the filter text, ignoring case.
 * The all list holds one Selection per collection and does not change afterwards, while selected
 * holds the ticked ones. Ticks live only in the table items, so they are copied into selected
 * before each refill and before the dialog closes. That way a collection hidden by the filter
 * keeps its tick, and after OK getSelectedCollections returns what the user ticked.
 */
package t3.eldanex.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection;

/**
 * Lets the user tick collections of a connection, listed as "database.collection" and narrowed
 * by a filter.
 */
public class CollectionSelectionDialog extends Dialog
{
    /**
     * One ticked collection.
     */
    public static final class Selection
    {
        private final String databaseName;
        private final String collectionName;

        Selection( String databaseName, String collectionName )
        {
            this.databaseName = databaseName;
            this.collectionName = collectionName;
        }

        public String getDatabaseName()
        {
            return databaseName;
        }

        public String getCollectionName()
        {
            return collectionName;
        }
    }

    private final Connection connection;
    /**
     * Selection does not override equals, so lookups in selected work only because every refill
     * reuses the same instances from this list.
     */
    private final List<Selection> all = new ArrayList<>();
    private final List<Selection> selected = new ArrayList<>();
    private Table table;

    public CollectionSelectionDialog( Shell shell, Connection connection )
    {
        super( shell );
        this.connection = connection;
        setShellStyle( getShellStyle() | SWT.RESIZE );
    }

    @Override
    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );
        shell.setText( "Select Collections" );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite area = (Composite) super.createDialogArea( parent );
        new Label( area, SWT.NONE ).setText( "Collections of " + connection.getName() + ":" );
        Text filter = new Text( area, SWT.BORDER | SWT.SEARCH );
        filter.setMessage( "Filter" );
        filter.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        // SWT.CHECK gives each row the tick box that keepTicks reads.
        table = new Table( area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL );
        GridData data = new GridData( SWT.FILL, SWT.FILL, true, true );
        data.heightHint = 300;
        data.widthHint = 350;
        table.setLayoutData( data );
        // When listing fails part-way, the warning is logged and the collections gathered up to
        // then are still shown.
        try
        {
            for ( String database : connection.getClient().listDatabaseNames() )
            {
                for ( String collection : connection.getDatabase( database ).listCollectionNames() )
                {
                    all.add( new Selection( database, collection ) );
                }
            }
        }
        catch ( Exception e )
        {
            Logger.warn( e, "Failed to list the collections" );
        }
        // Every edit of the filter refills the table. The first call, with an empty filter, shows
        // all collections, since every name contains "".
        filter.addListener( SWT.Modify, e -> fill( filter.getText() ) );
        fill( "" );
        return area;
    }

    private void fill( String filter )
    {
        // Must run before removeAll, which discards the items together with their ticks.
        keepTicks();
        table.removeAll();
        for ( Selection selection : all )
        {
            String name = selection.databaseName + "." + selection.collectionName;
            if ( name.toLowerCase().contains( filter.toLowerCase() ) )
            {
                TableItem item = new TableItem( table, SWT.NONE );
                item.setText( name );
                item.setData( selection );
                item.setChecked( selected.contains( selection ) );
            }
        }
    }

    private void keepTicks()
    {
        // Only rows shown under the current filter are touched, so a selection hidden by the
        // filter stays in selected as it was. Removing first keeps each selection at most once,
        // and an unticked row drops it.
        for ( TableItem item : table.getItems() )
        {
            Selection selection = (Selection) item.getData();
            selected.remove( selection );
            if ( item.getChecked() )
            {
                selected.add( selection );
            }
        }
    }

    @Override
    protected void okPressed()
    {
        // The table is read before super.okPressed closes the dialog and disposes it.
        keepTicks();
        super.okPressed();
    }

    /**
     * The list itself, not a copy. It holds every tick only after OK, since keepTicks runs then.
     */
    public List<Selection> getSelectedCollections()
    {
        return selected;
    }
}
