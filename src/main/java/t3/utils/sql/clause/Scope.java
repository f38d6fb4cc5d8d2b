package t3.utils.sql.clause;

/**
 * Resolves the field names a statement uses to paths in the documents it reads.
 */
public interface Scope {

    /** The document path of a field; the qualifier is a collection alias or null. */
    String resolve(String qualifier, String path);
}
