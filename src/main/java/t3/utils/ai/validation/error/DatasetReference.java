/*
 * Marks errors that are tied to a named dataset, for ErrorChecker's name lookups.
 */
package t3.utils.ai.validation.error;

public interface DatasetReference {

    String getDatasetName();

}
