package t3.utils.export.sources;

import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSourceUtil;
import t3.utils.opentree.DataContext;

/** The export source that a node of the connections tree stands for. */
public final class ExportSources {

    private ExportSources() {
    }

    /** The source for the node, or null for a node that cannot be exported. */
    public static ExportSource fromNode(Object node) {
        // Anything that is not a DataContext, null included, gives null without calling
        // ExportSourceUtil.
        return node instanceof DataContext ? ExportSourceUtil.fromNode((DataContext) node) : null;
    }
}
