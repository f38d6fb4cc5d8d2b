package mongo.utils;

import java.util.regex.Pattern;

/**
 * Turns the flags of a Java pattern into the options of a BSON regular expression.
 */
final class RegexFlags {
    private static final int[] FLAGS = {Pattern.CASE_INSENSITIVE, Pattern.MULTILINE, Pattern.DOTALL,
            Pattern.UNICODE_CASE, Pattern.COMMENTS};
    /**
     * OPTIONS[i] is the letter for FLAGS[i]. Both follow the letters' alphabetical order, which
     * sets the output order.
     */
    private static final char[] OPTIONS = {'i', 'm', 's', 'u', 'x'};

    private RegexFlags() {
    }

    /**
     * The options in alphabetical order, as BSON requires, e.g. "is".
     */
    static String toOptionsString(int flags) {
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < FLAGS.length; i++) {
            // Flags without a letter here are dropped: CASE_INSENSITIVE | DOTALL gives "is".
            if ((flags & FLAGS[i]) != 0) {
                options.append(OPTIONS[i]);
            }
        }
        return options.toString();
    }
}
