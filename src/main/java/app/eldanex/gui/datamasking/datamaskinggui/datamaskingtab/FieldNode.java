package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.eldanex.gui.observer.Observable;
import t3.eldanex.gui.observer.Observer;

/**
 * The masking configuration of one unit: the tree of the collection's fields under its root
 * {@link ContainerNode}, and the filter the tree is shown with.
 */
public class FieldNode implements Observable
{
    /**
     * The root is not a field itself; getNodes and getUnits leave it out.
     */
    public final ContainerNode container;
    private FieldFilter filter = FieldFilter.SHOW_ALL_FIELDS;
    private final List<Observer> observers = new ArrayList<>();

    public FieldNode( ContainerNode container )
    {
        this.container = container;
    }

    public FieldFilter getFilterMode()
    {
        return filter;
    }

    public void setFilterMode( FieldFilter filter )
    {
        this.filter = filter;
        // Observers learn of the new filter so views can apply it.
        notifyObservers();
    }

    /**
     * Every field below the root, depth first in display order.
     */
    public List<ContainerNode> getNodes()
    {
        List<ContainerNode> nodes = new ArrayList<>();
        collect( container, nodes );
        return nodes;
    }

    /**
     * Pre-order: a field comes before its children.
     */
    private static void collect( ContainerNode node, List<ContainerNode> nodes )
    {
        for ( ContainerNode child : node.getChildren() )
        {
            nodes.add( child );
            collect( child, nodes );
        }
    }

    /**
     * The fields that have a masking technique, in the order they are applied.
     */
    public List<ContainerNode> getUnits()
    {
        // Follows getNodes, so a parent is masked before its children; once a parent is excluded,
        // its children find no value.
        return getNodes().stream()
                .filter( node -> node.getMaskingMode() != MaskingMode.NOT_MASKED )
                .collect( Collectors.toList() );
    }

    public int getMaskedFieldCount()
    {
        return getUnits().size();
    }

    /**
     * The technique used by most masked fields; NOT_MASKED when none is masked.
     */
    public MaskingMode getMostCommonMethod()
    {
        // Counts fields per technique; on a tie the grouping map's iteration order decides which
        // one wins.
        return getUnits().stream()
                .collect( Collectors.groupingBy( ContainerNode::getMaskingMode, Collectors.counting() ) )
                .entrySet().stream()
                .max( Map.Entry.comparingByValue() )
                .map( Map.Entry::getKey )
                .orElse( MaskingMode.NOT_MASKED );
    }

    public Map toMap()
    {
        Map m = new HashMap();
        m.put( "root", container.toMap() );
        m.put( "filter", filter.name() );
        return m;
    }

    public static FieldNode fromMap( Map m )
    {
        // The root gets no parent.
        FieldNode node = new FieldNode( ContainerNode.fromMap( (Map) m.get( "root" ), null ) );
        // A missing filter keeps SHOW_ALL_FIELDS; an unknown name makes valueOf throw
        // IllegalArgumentException.
        Object filter = m.get( "filter" );
        if ( filter != null )
        {
            node.filter = FieldFilter.valueOf( (String) filter );
        }
        return node;
    }

    @Override
    public void addObserver( Observer observer )
    {
        // A null observer is rejected here rather than when notifying.
        observers.add( Objects.requireNonNull( observer ) );
    }

    @Override
    public void removeObserver( Observer observer )
    {
        observers.remove( observer );
    }

    @Override
    public void notifyObservers()
    {
        // Iterates over a copy so observers may add or remove themselves while being notified.
        new ArrayList<>( observers ).forEach( observer -> observer.update( this ) );
    }
}
