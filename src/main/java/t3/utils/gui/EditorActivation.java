/*
 * Decides which JFace viewer events open a cell editor: a click that selects a cell, a traversal,
 * a request from code, or a press of Enter, keypad Enter or F2.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * Starts cell editing on a click, on Enter or F2, on traversal and when asked by code.
 */
public class EditorActivation extends ColumnViewerEditorActivationStrategy {

    public EditorActivation(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            case ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION:
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                return true;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                // Other keys, such as a typed letter, do not start editing.
                return event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.F2;
            default:
                // Any other event type, a double click included, leaves the editor closed.
                return false;
        }
    }
}
