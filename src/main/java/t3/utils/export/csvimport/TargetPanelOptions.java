/*
 * Wraps the panel mode, whose title prefixes each panel label; instances are made only through the
 * of factory.
 */
package t3.utils.export.csvimport;

/**
 * How a target panel is shown.
 */
public final class TargetPanelOptions {

    final TargetPanelMode mode;

    private TargetPanelOptions(TargetPanelMode mode) {
        this.mode = mode;
    }

    public static TargetPanelOptions of(TargetPanelMode mode) {
        return new TargetPanelOptions(mode);
    }
}
