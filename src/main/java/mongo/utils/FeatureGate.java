package mongo.utils;

import org.eclipse.swt.widgets.Shell;

/** Lets a licensed feature through, or tells the user on the shell why it is not available. */
public final class FeatureGate {

    private FeatureGate() {
    }

    public static boolean isAllowed(Shell shell, Feature feature) {
        // This may open a dialog, so call it on the display thread.
        return InsertionMode.checkFeature(shell, feature);
    }
}
