package t3.eldanex.gui.datamasking;

import mongo.utils.Features;
import t3.utils.export.source.ExportSource;

/**
 * Whether data masking can be set up for an export source: only for sources of one collection,
 * and only while the data masking feature is on.
 */
public final class MaskingUtils {

    private MaskingUtils() {
    }

    /**
     * A null source gives false, and a stale source gives false even when it is a collection.
     */
    public static boolean isMaskingEnabled(ExportSource source) {
        return source != null && source.isCollection() && !source.isStale() && Features.isDataMaskingEnabled();
    }
}
