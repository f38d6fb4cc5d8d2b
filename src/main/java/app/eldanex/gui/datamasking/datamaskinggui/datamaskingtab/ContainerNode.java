/*
 * Tree node that pairs a SqlMapping with a masking mode, that mode's configuration and a masked
 * flag. Nodes link both ways: addChild sets the child's parent, and fromMap builds each child with
 * its parent already passed in. getPath and getRoot climb parent links recursively, so a path is
 * made of the ancestors' mapping names, not their display names. toMap and fromMap round-trip a
 * whole subtree through plain maps and lists, with the mapping type written as a prefixed string
 * key.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.ContainerType;
import t3.utils.sqlexport.model.MappingKind;
import t3.utils.sqlexport.model.MappingType;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlMapping;

/**
 * One field of a unit's masking tree: its name and type, the masking technique applied to it with
 * the technique's settings, and its sub-fields. The root stands for the collection.
 */
public class ContainerNode
{
    /**
     * Null only for the root; isRoot, getPath and getRoot all test this.
     */
    private ContainerNode parent;
    private final List<ContainerNode> children = new ArrayList<>();
    private SqlMapping mapping;
    /**
     * Display name. It starts as the mapping's name but changes independently through setName;
     * getPath and the "field" map entry use the mapping's name instead.
     */
    private String name;
    private MaskingMode mode = MaskingMode.NOT_MASKED;
    private MaskingConfig config = new MaskingConfig();
    /**
     * Written to the "masked" map entry and read back from it; fromMap treats anything other than
     * Boolean.TRUE as false.
     */
    private boolean masked;

    public ContainerNode( ContainerNode parent, SqlMapping mapping )
    {
        this.parent = parent;
        this.mapping = mapping;
        this.name = mapping.getName();
    }

    public ContainerNode getParent()
    {
        return parent;
    }

    public void setParent( ContainerNode parent )
    {
        this.parent = parent;
    }

    public boolean isRoot()
    {
        return parent == null;
    }

    /**
     * The live list of sub-fields, in display order.
     */
    public List<ContainerNode> getChildren()
    {
        return children;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    public void addChild( ContainerNode child )
    {
        children.add( child );
        child.parent = this;
    }

    /**
     * The removed child's parent link is left pointing here; addChild on another node resets it.
     */
    public void removeChild( ContainerNode child )
    {
        children.remove( child );
    }

    public SqlMapping getMapping()
    {
        return mapping;
    }

    public ContainerNode setMapping( SqlMapping mapping )
    {
        this.mapping = mapping;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public ContainerNode setName( String name )
    {
        this.name = name;
        return this;
    }

    public MaskingMode getMaskingMode()
    {
        return mode;
    }

    public ContainerNode setMode( MaskingMode mode )
    {
        this.mode = mode;
        return this;
    }

    public MaskingConfig getConfig()
    {
        return config;
    }

    public ContainerNode setConfig( MaskingConfig config )
    {
        this.config = config;
        return this;
    }

    public ContainerNode setMasked( boolean masked )
    {
        this.masked = masked;
        return this;
    }

    /**
     * Field names from below the root down to this node, e.g. [address, city].
     */
    public List<String> getPath()
    {
        // The root builds a fresh empty list, and on the way back down each non-root ancestor
        // appends its own mapping name, so the list runs top to bottom and the root itself yields
        // an empty path.
        List<String> path = parent == null ? new ArrayList<>() : parent.getPath();
        if ( parent != null )
        {
            path.add( mapping.getName() );
        }
        return path;
    }

    /**
     * The top node of this node's tree.
     */
    public ContainerNode getRoot()
    {
        return parent == null ? this : parent.getRoot();
    }

    /**
     * A raw map holds strings, booleans, nested maps and lists side by side; children are
     * serialized recursively in list order.
     */
    public Map toMap()
    {
        Map m = new HashMap();
        m.put( "name", name );
        m.put( "field", mapping.getName() );
        m.put( "type", typeKey( mapping.getType() ) );
        m.put( "mode", mode.name() );
        m.put( "masked", masked );
        m.put( "config", config.toMap() );
        m.put( "children", children.stream().map( ContainerNode::toMap ).collect( Collectors.toList() ) );
        return m;
    }

    public static ContainerNode fromMap( Map m, ContainerNode parent )
    {
        // The restored mapping is parented to the parent node's mapping, and the string key
        // written by typeKey is turned back into a MappingType.
        SqlMapping mapping = new SqlMapping( parent == null ? null : parent.getMapping(), (String) m.get( "field" ),
                typeOf( (String) m.get( "type" ) ) );
        ContainerNode node = new ContainerNode( parent, mapping );
        // Name, mode and config are restored separately from the mapping, so a display name that
        // differs from the field name survives the round trip.
        node.name = (String) m.get( "name" );
        node.mode = MaskingMode.valueOf( (String) m.get( "mode" ) );
        node.masked = Boolean.TRUE.equals( m.get( "masked" ) );
        node.config = MaskingConfig.restore( (Map) m.get( "config" ) );
        // Expects a "children" list, which toMap always writes, even when it is empty.
        for ( Object child : (List) m.get( "children" ) )
        {
            // Appended directly, without addChild, because the constructor has already set the
            // child's parent.
            node.children.add( fromMap( (Map) child, node ) );
        }
        return node;
    }

    private static String typeKey( MappingType type )
    {
        // Three key forms: "field:" plus the column's FieldType name, "container:" plus a
        // ContainerType name, or "kind:" plus an enum name for any other type. For example, a
        // SqlColumn of STRING gives "field:STRING".
        if ( type instanceof SqlColumn )
        {
            return "field:" + ((SqlColumn) type).getFieldType().name();
        }
        return (type instanceof ContainerType ? "container:" : "kind:") + ((Enum) type).name();
    }

    private static MappingType typeOf( String key )
    {
        // Takes the text after the first colon, so "field:STRING" gives "STRING", which becomes a
        // SqlColumn of FieldType.STRING. A key without the "field:" or "container:" prefix is read
        // as a MappingKind name.
        String value = key.substring( key.indexOf( ':' ) + 1 );
        if ( key.startsWith( "field:" ) )
        {
            return new SqlColumn( FieldType.valueOf( value ) );
        }
        return key.startsWith( "container:" ) ? ContainerType.valueOf( value ) : MappingKind.valueOf( value );
    }

    @Override
    public String toString()
    {
        // Returns the display name, which can differ from the mapping's name after setName.
        return name;
    }
}
