package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * The saved state of a top-level tab. It restores the class that writeBaseState recorded, through
 * that class's (TabState, StateBag) constructor.
 */
public class TabState extends PersistedState {

    static final String CLASS_KEY = "class";

    public TabState() {
    }

    public TabState(Map<String, ?> values) {
        super(values);
    }

    @Override
    public String getType() {
        return (String) get(CLASS_KEY);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /** Saves the info bar's state inside this one, where the bar's restore looks for it. */
    public void addInfoBar(Persistable infoBar) {
        // Keyed by the info bar's class, the same key that Persistable.restore(type, bag) looks
        // up.
        putSubordinate(infoBar.getClass(), infoBar.getState());
    }

    @Override
    public Persistable createPersistable(StateBag bag) {
        try {
            // The constructor's first parameter must be this state's exact runtime class, not a
            // supertype.
            Constructor<?> constructor = Class.forName(getType()).getDeclaredConstructor(getClass(), StateBag.class);
            // Lets private or package-private restoring constructors be used.
            constructor.setAccessible(true);
            return (Persistable) constructor.newInstance(this, bag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot restore a tab of type " + getType(), e);
        }
    }
}
