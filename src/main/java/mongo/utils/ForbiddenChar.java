/*
 * Groups the characters that names may not contain into lists by purpose and operating system,
 * keeping each as text and as a regular-expression literal.
 */
package mongo.utils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Characters that file names or database names may not contain.
 */
enum ForbiddenChar {
    SLASH("/"), BACKSLASH("\\"), DOT("."), SPACE(" "), DOUBLE_QUOTE("\""), DOLLAR("$"), ASTERISK("*"),
    LESS_THAN("<"), GREATER_THAN(">"), COLON(":"), PIPE("|"), QUESTION_MARK("?"), NULL("\0");

    final String character;
    final String stringRepresentation;
    final String regexCharacter;

    ForbiddenChar(String character) {
        this.character = character;
        this.stringRepresentation = character;
        // Pattern.quote makes the character match literally, so DOT's regexCharacter matches only
        // a dot, not any character.
        this.regexCharacter = Pattern.quote(character);
    }

    static List<ForbiddenChar> getReservedCharsWindows() {
        return List.of(LESS_THAN, GREATER_THAN, COLON, DOUBLE_QUOTE, SLASH, BACKSLASH, PIPE, QUESTION_MARK, ASTERISK, NULL);
    }

    static List<ForbiddenChar> getReservedCharsUnix() {
        return List.of(SLASH, NULL);
    }

    /**
     * As the MongoDB server rejects them in database names.
     */
    static List<ForbiddenChar> getInvalidDatabaseNameCharactersWindows() {
        // Unlike the Unix list this one has no NULL, while the Unix list lacks asterisk, angle
        // brackets, colon, pipe and question mark.
        return List.of(SLASH, BACKSLASH, DOT, DOUBLE_QUOTE, DOLLAR, ASTERISK, LESS_THAN, GREATER_THAN, COLON, PIPE,
                QUESTION_MARK, SPACE);
    }

    static List<ForbiddenChar> getInvalidDatabaseNameCharactersUnix() {
        return List.of(SLASH, BACKSLASH, DOT, SPACE, DOUBLE_QUOTE, DOLLAR, NULL);
    }
}
