package t3.eldanex.gui.listeners;

import t3.eldanex.gui.observer.Observer;

/**
 * Is told when the masking of an export unit changes.
 */
public interface MaskingChangeListener extends Observer {

    void onDataChanged(Object data);

    default void onEvent(Object reason) {
        onDataChanged(reason);
    }

    /**
     * Observer updates reach onDataChanged through onEvent, with the source passed on as the data.
     */
    @Override
    default void update(Object source) {
        onEvent(source);
    }
}
