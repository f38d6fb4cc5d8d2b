package t3.utils.results;

/** A tab that shows query results as rows. */
public interface ResultTab {
}
