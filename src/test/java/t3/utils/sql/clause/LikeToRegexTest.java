/*
 * Checks how a SQL LIKE pattern becomes a java.util.regex Pattern. % matches any run of characters
 * and _ matches exactly one, matching ignores case and must cover the whole value, and escapes
 * keep characters literal. Bracket classes apply only when the second argument is true.
 */
package t3.utils.sql.clause;

import org.junit.jupiter.api.Test;

import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LikeToRegexTest {

    @Test
    void wildcardsMatchAnyRunAndOneCharacterOverTheWholeValue() {
        Pattern p = new LikeToRegex("Jo_n%", false).toPattern();
        assertTrue(p.matcher("john smith").matches());
        assertTrue(p.matcher("JOAN").matches());
        // jon fails because _ takes the n and the pattern still needs a literal n after it; a john
        // fails even with find() because the match must start at the beginning of the value.
        assertFalse(p.matcher("jon").matches());
        assertFalse(p.matcher("a john").find());
    }

    @Test
    void escapedWildcardsAndRegexCharactersStayLiteral() {
        Pattern p = new LikeToRegex("100\\%.(x)", false).toPattern();
        assertTrue(p.matcher("100%.(x)").matches());
        assertFalse(p.matcher("1000.(x)").matches());
        assertFalse(p.matcher("100%a(x)").matches());
    }

    @Test
    void characterClassesAndNegationWhenEnabled() {
        assertTrue(new LikeToRegex("[a-c]%", true).toPattern().matcher("beta").matches());
        assertFalse(new LikeToRegex("[^a-c]%", true).toPattern().matcher("beta").matches());
        assertTrue(new LikeToRegex("[a-c]%", false).toPattern().matcher("[a-c]x").matches());
    }
}
