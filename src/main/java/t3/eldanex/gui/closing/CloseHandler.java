package t3.eldanex.gui.closing;

/** A tab that may refuse to close, for example while it holds unsaved edits. */
public interface CloseHandler {

    /** Asked before the tab closes; isLastTab is true when the whole window is closing. */
    boolean canClose(boolean isLastTab);
}
