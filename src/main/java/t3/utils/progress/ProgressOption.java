package t3.utils.progress;

/**
 * How a progress task shows its progress and outcome.
 */
public enum ProgressOption {
    /** Progress is the share of finished child tasks. */
    PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
    /** The percentage follows the text instead of preceding it. */
    ADD_PROGRESS_AT_END,
    /** Only the percentage is shown, not the document counts. */
    SHOW_PROGRESS_PERCENTAGE_ONLY,
    /** The progress is part of the title. */
    PROGRESS_IN_TITLE,
    /** The description is kept when the task is done. */
    NO_DONE_MESSAGE_IN_DESCRIPTION,
    /** No total is known: only running or done is shown. */
    INDETERMINATE_PROGRESS
}
