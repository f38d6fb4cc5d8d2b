package t3.utils.history;

/** The query history a data manager panel records into. */
public interface History {
}
