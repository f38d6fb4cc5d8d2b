package t3.eldanex.mongodb.connectiontree;

/**
 * Whether a drag from the side bar is under way; hover highlighting pauses meanwhile.
 */
class DragController {

    /**
     * Starts false, so hover highlighting is active until a drag begins.
     */
    private boolean dragging;

    void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    boolean isDragging() {
        return dragging;
    }
}
