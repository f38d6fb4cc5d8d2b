/*
 * Holds the errors from one validation pass and answers queries over them, matching sources with
 * equals.
 */
package t3.utils.ai.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ErrorCollection implements Diagnostics {

    private final List<ValidationError> errors;

    ErrorCollection(List<ValidationError> errors) {
        // Only Severity.ERROR entries are kept, so warnings never reach any query, isEmpty or
        // hasErrors.
        this.errors = errors.stream().filter(e -> e.getSeverity() == Severity.ERROR).collect(Collectors.toList());
    }

    @Override
    public List<ValidationError> getErrors() {
        // Each call returns a fresh list, so changing it leaves the collection untouched.
        return new ArrayList<>(errors);
    }

    @Override
    public List<? extends ValidationError> errorsOfType(Class<? extends ValidationError> c) {
        return errors.stream().filter(c::isInstance).collect(Collectors.toList());
    }

    @Override
    public List<? extends ValidationError> errorsForSource(Object node) {
        return errors.stream().filter(e -> e.getSource().equals(node)).collect(Collectors.toList());
    }

    @Override
    public boolean isEmpty() {
        return errors.isEmpty();
    }

    @Override
    public boolean hasErrors() {
        return !isEmpty();
    }

    @Override
    public boolean hasNoErrorFor(Object node) {
        // Calls each stored source's equals with node, so a node that no error names yields true.
        return errors.stream().map(ValidationError::getSource).noneMatch(n -> n.equals(node));
    }

    @Override
    public boolean hasErrorFor(Object node) {
        return !hasNoErrorFor(node);
    }


}
