package t3.utils.shell;

/**
 * Bundled shell version chosen in a connection's own shell settings.
 */
public enum BundledShellVersion {
    /**
     * Chosen per connection; a separate type from ShellVersion.
     */
    DEFAULT, MONGOSH
}
