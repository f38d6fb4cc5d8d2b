package t3.utils.export.source;

/**
 * A source whose documents can be read only once, such as an open cursor: once an export has
 * started from it, it cannot be exported again.
 */
public interface StatefulSource extends ExportSource {

    /**
     * Once this is set true, the source must not be exported again.
     */
    void setStarted(boolean started);

    boolean isStarted();
}
