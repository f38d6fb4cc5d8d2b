/*
 * Checks the query, projection and sort text of a find by parsing each with the BSON document
 * parser. A parse failure becomes a checked exception that names the part, and null or blank text
 * passes.
 */
package t3.utils.validation;

import org.bson.Document;

/**
 * Checks that the parts of a find query parse as documents; an empty part is valid.
 */
public final class QueryValidator {

    private QueryValidator() {
    }

    private static void validate(String part, String json) throws QueryValidationException {
        if (json == null || json.isBlank()) {
            return;
        }
        try {
            Document.parse(json);
        } catch (RuntimeException e) {
            // Any runtime error from the parser is wrapped here, so callers handle a single
            // checked type.
            throw new QueryValidationException(part, e);
        }
    }

    public static void validateQuery(String json) throws QueryValidationException {
        validate("query", json);
    }

    public static void validateProjection(String json) throws QueryValidationException {
        validate("projection", json);
    }

    public static void validateSort(String json) throws QueryValidationException {
        validate("sort", json);
    }
}
