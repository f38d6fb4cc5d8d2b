package t3.utils.persistence;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;

/**
 * Saved state of a component that holds other persistable components.
 */
public abstract class ComponentSpec extends PersistedState
{
    protected ComponentSpec()
    {
    }

    protected ComponentSpec( Map map )
    {
        super( map );
    }

    /**
     * Saves the child's state inside this one, where the child's restore looks for it.
     */
    public void addChild( Persistable child )
    {
        putSubordinate( child.getClass(), child.getState() );
    }

    public abstract Persistable createComponent( StateBag stateBag );

    @Override
    public Persistable createPersistable( StateBag bag )
    {
        return createComponent( bag );
    }
}
