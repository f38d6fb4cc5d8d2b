/*
 * Mouse listener, attached to the replace icon, that runs its action on every press of any mouse
 * button over that icon.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ReplaceClickRunner extends MouseAdapter {

   final Runnable action;
   final DragAndDropComposite owner;
   
   ReplaceClickRunner(DragAndDropComposite owner, Runnable action) {
      super();
      this.owner = owner;
      this.action = action;
   }

   @Override
   public void mouseDown(final MouseEvent e) {
      action.run();
   }
   
}
