package t3.utils.results;

/** The tree of one result row's values. */
public interface ResultTree {
}
