package t3.utils.persistence;

import java.util.Map;

import mongo.utils.Feature;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.state.TabState;

/**
 * Saved state of a top-level tab that may need a licensed feature to be restored.
 */
public abstract class StateDescriptor extends TabState
{
    protected StateDescriptor()
    {
    }

    protected StateDescriptor( Map map )
    {
        super( map );
    }

    /**
     * The feature the tab needs, or null when it needs none.
     */
    public Feature getFeature()
    {
        return null;
    }
}
