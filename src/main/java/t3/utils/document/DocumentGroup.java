package t3.utils.document;

/**
 * A document that the values below it belong to, known by its id.
 */
public interface DocumentGroup
{
    /**
     * A Document returns its _id value here, null when that field is missing.
     */
    Object getId();
}
