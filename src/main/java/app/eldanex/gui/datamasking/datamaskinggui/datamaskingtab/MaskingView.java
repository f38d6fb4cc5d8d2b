/*
 * Builds a search panel above a three-column tree, shows one field mapping as the tree's single
 * top row, and tracks the selected fields. The selection listener records the last non-empty
 * selection as the focused node. reveal expands each ancestor from the top down before selecting
 * or scrolling, so a node added or picked elsewhere becomes visible.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The masking tree of a unit: one row per field with its type and masking technique, and the
 * search panel above it.
 */
public class MaskingView extends Composite
{
    private final SearchPanel searchPanel;
    private final TreeViewer viewer;
    /**
     * Null until the first selection that holds a ContainerNode.
     */
    private ContainerNode focused;

    public MaskingView( Composite parent )
    {
        super( parent, SWT.NONE );
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout( layout );
        searchPanel = new SearchPanel( this );
        searchPanel.setExpanded( false );
        viewer = new TreeViewer( this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER );
        viewer.getTree().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        viewer.getTree().setHeaderVisible( true );
        // Titles and widths are parallel arrays read by the same index, so both must keep the same
        // length.
        String[] titles = { "Field", "Type", "Data masking technique" };
        int[] widths = { 250, 120, 250 };
        for ( int i = 0; i < titles.length; i++ )
        {
            TreeColumn column = new TreeColumn( viewer.getTree(), SWT.LEFT );
            column.setText( titles[i] );
            column.setWidth( widths[i] );
        }
        viewer.setContentProvider( new FieldTreeContentProvider() );
        viewer.setLabelProvider( new FieldLabels() );
        viewer.addSelectionChangedListener( event -> {
            ContainerNode node = getSelectedNode();
            // A selection with no ContainerNode, such as an empty one, leaves the focused node as
            // it was.
            if ( node != null )
            {
                focused = node;
            }
        } );
    }

    public void setMapping( FieldNode mapping )
    {
        // The mapping is wrapped in a one-element array so it forms the single top row, and reveal
        // relies on this through input[0]; expandToLevel(2) opens that row so its direct children
        // show.
        viewer.setInput( mapping == null ? null : new FieldNode[] { mapping } );
        viewer.expandToLevel( 2 );
    }

    public TreeViewer getTreeViewer()
    {
        return viewer;
    }

    public SearchPanel getSearchPanel()
    {
        return searchPanel;
    }

    public List<ContainerNode> getSelectedNodes()
    {
        // Selected elements that are not ContainerNode instances are dropped, so the list can be
        // shorter than the selection, or empty.
        return (List<ContainerNode>) viewer.getStructuredSelection().toList().stream()
                .filter( ContainerNode.class::isInstance )
                .collect( Collectors.toList() );
    }

    public ContainerNode getSelectedNode()
    {
        List<ContainerNode> nodes = getSelectedNodes();
        return nodes.isEmpty() ? null : nodes.get( 0 );
    }

    /**
     * The field last selected, kept when the selection is cleared.
     */
    public ContainerNode getFocusedNode()
    {
        return focused;
    }

    public void addNode( ContainerNode node )
    {
        // The tree is refreshed first so the new node has an item before it is revealed and
        // selected.
        viewer.refresh();
        reveal( node, true );
    }

    public void select( ContainerNode node )
    {
        reveal( node, true );
    }

    /**
     * Expands the fields above the node and scrolls it into view, selecting it when asked.
     */
    public void reveal( ContainerNode node, boolean select )
    {
        Object[] input = (Object[]) viewer.getInput();
        if ( input == null )
        {
            // Nothing can be revealed while no mapping is shown.
            return;
        }
        viewer.setExpandedState( input[0], true );
        List<ContainerNode> ancestors = new ArrayList<>();
        // Parents up to, but not including, the root are each inserted at the front, so a node
        // under b under a gives [a, b]; expanding the outer fields first creates each inner item
        // before it is expanded.
        for ( ContainerNode parent = node.getParent(); parent != null && !parent.isRoot(); parent = parent.getParent() )
        {
            ancestors.add( 0, parent );
        }
        ancestors.forEach( ancestor -> viewer.setExpandedState( ancestor, true ) );
        if ( select )
        {
            viewer.setSelection( new StructuredSelection( node ), true );
        }
        else
        {
            viewer.reveal( node );
        }
    }

    public void refreshView()
    {
        viewer.refresh();
    }

    /**
     * Name, type and technique columns of the tree.
     */
    private static final class FieldLabels extends LabelProvider implements ITableLabelProvider
    {
        @Override
        public Image getColumnImage( Object element, int column )
        {
            return null;
        }

        @Override
        public String getColumnText( Object element, int column )
        {
            // Rows given as FieldNode are shown through their container node, so both kinds yield
            // the same columns.
            ContainerNode node = element instanceof FieldNode ? ((FieldNode) element).container : (ContainerNode) element;
            switch ( column )
            {
                case 0:
                    return node.getName();
                case 1:
                    // The root shows Collection instead of a mapping type.
                    return node.isRoot() ? "Collection" : node.getMapping().getType().getName();
                default:
                    // Unmasked fields leave the technique cell empty.
                    return node.getMaskingMode() == MaskingMode.NOT_MASKED ? "" : node.getMaskingMode().getDescription();
            }
        }
    }
}
