/*
 * Checks saving and restoring UI state: a Panel writes its title and a nested Part into a
 * TabState, and Persistable.restore rebuilds it. Saved values come from the state and live objects
 * come from a StateBag. Restoring null gives null, and no Persistable is left active afterwards.
 */
package t3.utils.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PersistableTest {

    /** A component saved as a TabState, with a part saved inside it. */
    static final class Panel implements Persistable {
        final String title;
        final Object parent;
        final Part part;

        Panel(String title, Object parent) {
            this.title = title;
            this.parent = parent;
            part = new Part(title.length());
        }

        /**
         * The constructor restore uses for Panel: the title comes from the saved state, the parent
         * from the bag, and the part is rebuilt by the restore call that takes a class and a bag.
         */
        Panel(TabState state, StateBag bag) {
            this.title = state.get("title");
            this.parent = bag.get("parent");
            this.part = (Part) Persistable.restore(Part.class, bag);
        }

        @Override
        public PersistedState getState() {
            TabState state = new TabState();
            writeBaseState(state);
            state.put("title", title);
            // Part's state is stored as a subordinate state, under the key that Part's
            // getSubordinateStateKey gives, which is part.
            state.putSubordinate(Part.class, part.getState());
            return state;
        }
    }

    static final class Part implements Persistable {
        final int size;

        Part(int size) {
            this.size = size;
        }

        public static String getSubordinateStateKey() {
            return "part";
        }

        @Override
        public PersistedState getState() {
            // Part has no (TabState, StateBag) constructor, so its state overrides
            // createPersistable to build the Part from the saved size.
            TabState state = new TabState() {
                @Override
                public Persistable createPersistable(StateBag bag) {
                    return new Part((Integer) get("size"));
                }
            };
            state.put("size", size);
            return state;
        }
    }

    @Test
    void savedTabIsRebuiltWithItsPartsAndLiveObjects() {
        Object shell = new Object();
        PersistedState saved = new Panel("Sales", null).getState();
        Panel restored = (Panel) Persistable.restore(Panel.class, saved, new StateBag("parent", shell));
        assertEquals("Sales", restored.title);
        assertSame(shell, restored.parent);
        // The part size is the title length, so Sales gives 5.
        assertEquals(5, restored.part.size);
        assertNull(Persistable.restore(Panel.class, null, new StateBag()));
        assertNull(Persistable.getActive());
    }
}
