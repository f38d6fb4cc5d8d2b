package mongo.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparators beyond those of the JDK.
 */
public final class Comparators {
    private Comparators() {
    }

    /**
     * Orders values as they are listed; values not listed, null among them, come after them all.
     */
    public static Comparator<Object> inOrder(Object... order) {
        List<Object> ranks = Arrays.asList(order);
        return Comparator.comparingInt(value -> {
            // Matching uses equals, so a value listed twice ranks at its first place. For example,
            // inOrder("b", "a") sorts "b", then "a", then "c" and null tied.
            int rank = ranks.indexOf(value);
            // Unlisted values tie one rank past the last, so a stable sort keeps their order.
            return rank < 0 ? ranks.size() : rank;
        });
    }
}
