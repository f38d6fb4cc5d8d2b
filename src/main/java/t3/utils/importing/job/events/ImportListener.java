package t3.utils.importing.job.events;

/**
 * Hears when the items of an import are loaded, cleared, or fail to load.
 */
public interface ImportListener {

    void onLoaded(ImportEvent event);

    void onCleared(ImportEvent event);

    /**
     * Loading failed. t is the cause, and the event names the source.
     */
    void onError(ImportEvent event, Throwable t);
}
