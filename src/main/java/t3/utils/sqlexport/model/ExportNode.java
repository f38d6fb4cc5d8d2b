package t3.utils.sqlexport.model;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;

/**
 * A field of a scanned document tree, as a node of a masking tree: containers for embedded
 * documents and arrays, columns for values.
 */
public class ExportNode extends ContainerNode
{
    public ExportNode( ContainerNode parent, String name, ExportChildren children )
    {
        // A root node has no parent mapping; a node built from a list of children is always an
        // object.
        super( parent, new SqlMapping( parent == null ? null : parent.getMapping(), name, ContainerType.OBJECT ) );
        // Children are attached after super, once this node's mapping exists.
        children.forEach( this::addChild );
    }

    private ExportNode( ContainerNode parent, String name, MappingType type )
    {
        super( parent, new SqlMapping( parent == null ? null : parent.getMapping(), name, type ) );
    }

    /**
     * The node of the field, with nodes for its sub-fields when includeNested is set, added as a child of the parent.
     */
    public static ExportNode createNode( ExportNode parent, DocumentValue field, boolean includeNested )
    {
        // Arrays stay containers even without sub-fields; other fields are objects when they have
        // children, else a column of their own type.
        MappingType type = field.getType() == FieldType.ARRAY ? ContainerType.ARRAY
            : field.hasChildren() ? ContainerType.OBJECT : new SqlColumn( field.getType() );
        ExportNode node = new ExportNode( parent, field.getName(), type );
        // Each child is created with this node as parent and adds itself to it.
        if ( includeNested ) {
            for ( DocumentValue child : field.getChildren() ) {
                createNode( node, child, includeNested );
            }
        }
        // A root node, with no parent, is only returned and attached nowhere.
        if ( parent != null ) {
            parent.addChild( node );
        }
        return node;
    }
}
