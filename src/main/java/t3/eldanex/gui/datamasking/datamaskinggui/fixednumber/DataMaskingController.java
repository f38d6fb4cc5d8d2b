package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateType;

/**
 * Receives the changes a masking editor makes, e.g. to refresh the example.
 */
@FunctionalInterface
public interface DataMaskingController
{
    /**
     * value may be null; the technique editor always passes null.
     */
    void fire( UpdateType type, Object value );
}
