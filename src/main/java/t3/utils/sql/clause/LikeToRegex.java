package t3.utils.sql.clause;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Translates a like() SQL string to a java.util.regex.Pattern instance.
 **/
public class LikeToRegex {

    /**
     * Characters escaped outside a character class so that they match literally.
     */
    public final static Set REGEX_SPECIAL_CHARS = Sets.newHashSet('\\', '[', '(', ')', ']',
            '^', '$', '*', '{', '}', '?', '|', '+', ',', '.');

    /**
     * Characters escaped inside a character class. '-' is not in the set, so a range such as [a-z]
     * passes through unchanged.
     */
    public final static Set CHAR_CLASS_SPECIAL_CHARS = Sets.newHashSet('\\', '[', ']', '&', '^');

    private final String pattern;
    private final char negationChar = '^';
    private final Character escapeChar;
    protected char anyCharWildcard = '%';
    protected char singleCharWildcard = '_';
    private final boolean classesEnabled;
    private boolean inCharClass = false;
    private int index = 0;
    private StringBuilder regex;


    /**
     * Constructs an instance with an escape character and optional character
     * class support.
     */
    public LikeToRegex(String pattern, Character escapeChar, boolean classesEnabled) {
        this.pattern = pattern;
        this.escapeChar = escapeChar;
        this.classesEnabled = classesEnabled;
    }


    /**
     * Constructs an instance with a default escape of '\\'
     * and optional character class support.
     */
    public LikeToRegex(String pattern, boolean classesEnabled) {
        this(pattern, Character.valueOf('\\'), classesEnabled);
    }


    /**
     * Resets the parse state, so one instance can be converted repeatedly. The result is anchored
     * so the whole input must match, as LIKE requires; "a%_" becomes "^a.*.$".
     */
    protected String toRegexString() {
        regex = new StringBuilder();
        index = 0;
        inCharClass = false;
        while (index < pattern.length()) {
            index += convertNext();
        }

        return "^" + regex.toString() + "$";
    }


    public Pattern toPattern() {
        // Matching is case-insensitive.
        return Pattern.compile(toRegexString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Converts a character or character sequence to it's regex pattern episode,
     * accounting for character class groups, and returns the number of characters
     * from pattern that were translated.
     **/
    private int convertNext() {
        // The escape character makes the character after it literal, even a wildcard or a bracket,
        // and consumes two characters: "\%" gives "%" and "\." gives "\.". At the end it is
        // literal itself, as is a '[' at the end.
        if ((escapeChar != null) && (pattern.charAt(index) == escapeChar.charValue()) && index + 1 < pattern.length()) {
            regex.append(escape(pattern.charAt(index + 1)));
            return 2; // translated two characters from pattern
        } else if (classesEnabled && !inCharClass && (pattern.charAt(index) == '[') && index + 1 < pattern.length()) {
            inCharClass = true;
            regex.append('[');
            // A '^' right after '[' negates the class. If '^' is itself the escape character, it
            // is not taken here and the next call treats it as an escape.
            if ((pattern.charAt(index + 1) == negationChar) && ((escapeChar == null) || (negationChar != escapeChar.charValue()))) {
                // we need to control whether this distinct "^" is escaped
                // with a backslash or not
                regex.append("^"); // '^' is the same negation character in both
                // like and regex syntax
                return 2; // translated two characters from pattern
            }
        } else if (classesEnabled && inCharClass && (pattern.charAt(index) == ']')) {
            // ']' closes only a class opened by '['. Outside a class, or with classes disabled, it
            // goes through convertChar and comes out as "\]".
            inCharClass = false;
            regex.append(']');
            return 1; // translated one characters from pattern
        } else {
            regex.append(convertChar(pattern.charAt(index)));
        }
        return 1; // translated one character from pattern
    }


    /**
     * Escapes a character so that it is interpreted literally in a regular
     * expression.
     */
    private String escape(char c) {
        if (REGEX_SPECIAL_CHARS.contains(c)) {
            return "\\" + c;
        } else {
            return c + "";
        }
    }


    /**
     * Non-escape, non-character class character conversions to regex
     * pattern characters.
     */
    private String convertChar(char c) {
        // Inside a class, % and _ stay literal and only characters special to a class are escaped.
        // A '^' that is not first in the class becomes "\^".
        if (inCharClass) {
            if (CHAR_CLASS_SPECIAL_CHARS.contains(c)) {
                return "\\" + c;
            } else {
                return c + "";
            }
        } else if (c == anyCharWildcard) {
            return ".*";
        } else if (c == singleCharWildcard) {
            return ".";
        } else {
            return escape(c);
        }
    }
}
