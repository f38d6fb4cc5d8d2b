package app.utils.connman;

import com.mongodb.event.ClusterDescriptionChangedEvent;
import com.mongodb.event.ClusterListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Registered with the driver for a connection; tells each added listener when the cluster's
 * servers or their states change.
 */
public class TopologyListeners implements ClusterListener {

    /**
     * Copy-on-write, so listeners can be added while the driver runs them; one added twice runs
     * once.
     */
    private final Set<Runnable> listeners = new CopyOnWriteArraySet<>();

    public void add(Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public void clusterDescriptionChanged(ClusterDescriptionChangedEvent event) {
        // Runs on a driver thread; listeners must hand UI work to the display thread.
        listeners.forEach(Runnable::run);
    }
}
