package t3.utils.tools;

/**
 * Bundled MongoDB tools version chosen in a connection's own tool settings.
 */
public enum BundledToolVersion {
    DEFAULT, V100
}
