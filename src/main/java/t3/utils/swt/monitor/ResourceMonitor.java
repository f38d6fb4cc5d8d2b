package t3.utils.swt.monitor;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Debug aid: a Display that tracks the native resources (images, fonts, colors...) it creates,
 * and a report of those still alive when the program ends, with where the program's own code
 * created them.
 */
public final class ResourceMonitor {
    private final Display display;
    /**
     * Empty until track() is called, and until then no frame matches and no creation site is
     * logged.
     */
    private Set<String> packagePrefixes = Set.of();
    private Object[] objects = new Object[0];
    private Error[] creations = new Error[0];

    public ResourceMonitor() {
        DeviceData data = new DeviceData();
        // Tracking must be on when the Display is created; only then does it record its objects
        // and their creations.
        data.tracking = true;
        display = new Display(data);
    }

    public Display getDisplay() {
        return display;
    }

    /**
     * Reports creations made from classes whose names start with one of the prefixes.
     */
    public void track(Shell shell, Set<String> prefixes) {
        packagePrefixes = prefixes;
        Logger.info("Tracking native resources of {}", shell.getText());
    }

    /**
     * Takes the snapshot of the live resources; call it before the display is disposed.
     */
    public void stopMonitoring() {
        DeviceData data = display.getDeviceData();
        // Read before the display is disposed; a later call replaces the snapshot.
        objects = data.objects;
        creations = data.errors;
    }

    public void writeReport() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Object object : objects) {
            // Counts by simple class name, sorted by the TreeMap, e.g. {Color=3, Image=12}.
            counts.merge(object.getClass().getSimpleName(), 1, Integer::sum);
        }
        Logger.info("Native resources alive: {}", counts);
        // Only the first frame from a tracked prefix is logged, so a creation made wholly outside
        // those packages prints nothing.
        for (int i = 0; i < creations.length; i++) {
            Arrays.stream(creations[i].getStackTrace())
                    .filter(frame -> packagePrefixes.stream().anyMatch(frame.getClassName()::startsWith))
                    .findFirst()
                    .ifPresent(frame -> Logger.info("Created at {}", frame));
        }
    }
}
