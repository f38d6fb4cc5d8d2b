package t3.eldanex.gui.search;

import t3.eldanex.gui.display.DisplayState;

/**
 * A request to scan a source for its fields, with the scan settings to use.
 */
public class SearchRequest {

    /**
     * The scan settings travel with the request and are set once, at creation.
     */
    private final DisplayState state;

    public SearchRequest(DisplayState state) {
        this.state = state;
    }

    public DisplayState getState() {
        return state;
    }
}
