package mongo.utils;

/**
 * A kind of query file offered in the open dialog: its name and extensions.
 */
public final class QueryFileFilter {

    private final String name;
    private final String[] extensions;

    public QueryFileFilter(String name, String... extensions) {
        this.name = name;
        // The array is kept as passed, not copied, so the caller's later changes show here.
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    public String[] getExtensions() {
        // Returns the stored array itself.
        return extensions;
    }
}
