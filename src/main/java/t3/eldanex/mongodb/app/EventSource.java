package t3.eldanex.mongodb.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Listeners of one kind of application event; they may be added and removed while it fires. */
public class EventSource<L> {

    /**
     * forEach walks a snapshot, so a listener added or removed while firing only affects later
     * fires.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<>();

    public void addListener(L listener) {
        listeners.add(listener);
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    /** Hands every listener to the call. */
    public void forEach(Consumer<L> call) {
        listeners.forEach(call);
    }
}
