/*
 * Marks join errors and exposes the dataset being joined to its parent.
 */
package t3.utils.ai.validation.error;

public interface JoinReference {

    String getJoinedDatasetName();

}
