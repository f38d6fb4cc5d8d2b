package t3.utils.ai.validation;

import java.util.List;

/**
 * Read-only view of validation results; sources are compared by equals.
 */
public interface Diagnostics {

    /**
     * @return a copy of collected {@link ValidationError}s
     */
    List<ValidationError> getErrors();

    /**
     * @param type corresponding to {@link ValidationError} subclasses
     * @return all errors filtered by provided type
     */
    List<? extends ValidationError> errorsOfType(Class<? extends ValidationError> type);

    /**
     * @param source source of the errors
     * @return all errors or empty list if none exist
     */
    List<? extends ValidationError> errorsForSource(Object source);

    boolean isEmpty();

    boolean hasErrors();

    /**
     * True also when the collection is empty.
     */
    boolean hasNoErrorFor(Object source);

    boolean hasErrorFor(Object source);

}
