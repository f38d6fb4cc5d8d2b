/*
 * Adapts an SWT KeyListener to the KeyHandler interface by passing each keyPressed event,
 * unchanged, to the wrapped listener. This lets shortcut handling built as an SWT listener serve a
 * target that expects a KeyHandler.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import t3.utils.input.KeyHandler;

class ForwardingKeyListener implements KeyHandler {
    final KeyListener delegate;
    final RefreshableDocsView owner;

    ForwardingKeyListener(RefreshableDocsView owner, KeyListener keyListener) {
        this.owner = owner;
        this.delegate = keyListener;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        delegate.keyPressed(event);
    }
}
