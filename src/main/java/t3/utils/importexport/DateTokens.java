package t3.utils.importexport;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Placeholders of export file names; each is replaced by its value when the path is resolved.
 */
public enum DateTokens {

    /**
     * No pattern marks the source token, which resolve fills with the source name instead of a
     * formatted date.
     */
    EXPORT_SOURCE("${source}", null),
    /**
     * Hyphens instead of colons keep the value usable in file names, where Windows allows no
     * colon; a time of 9:05:03 gives "09-05-03".
     */
    DATETIME("${datetime}", "yyyy-MM-dd_HH-mm-ss"),
    DATE("${date}", "yyyy-MM-dd"),
    TIME("${time}", "HH-mm-ss");

    private final String key;
    private final String pattern;

    DateTokens(String key, String pattern) {
        this.key = key;
        this.pattern = pattern;
    }

    public String getKey() {
        return key;
    }

    /**
     * Replaces every token in the text: the source token by the given name, the date and time
     * tokens by the given moment.
     */
    public static String resolve(String text, String sourceName, LocalDateTime now) {
        String result = text;
        // Tokens are replaced in declaration order, so text brought in by the source name is
        // itself open to the date and time tokens.
        for (DateTokens token : values()) {
            String value = token.pattern == null ? sourceName : DateTimeFormatter.ofPattern(token.pattern).format(now);
            // A null source name removes the source token instead of leaving it.
            result = result.replace(token.key, value == null ? "" : value);
        }
        return result;
    }

    @Override
    public String toString() {
        return key;
    }
}
