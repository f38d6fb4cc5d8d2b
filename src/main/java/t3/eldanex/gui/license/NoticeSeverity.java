package t3.eldanex.gui.license;

/**
 * How urgent a notice is.
 */
public enum NoticeSeverity {
    /**
     * NoticeBar does not use the severity; it only travels with the notice.
     */
    INFO, WARNING, ERROR
}
