/*
 * Handles a window close: unless already vetoed, asks AppWindow to confirm running operations,
 * cancels the close by clearing doit if not confirmed, and otherwise calls prepareExit.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellCloseHandler extends ShellAdapter {
   
   final AppWindow guard;

   ShellCloseHandler(AppWindow appWindow) {
      super();
      this.guard = appWindow;
   }

   @Override
   public void shellClosed(final ShellEvent e) {
      if (e.doit) {
         e.doit = guard.confirmRunningOperations();
      }
      if (e.doit) {
         guard.prepareExit();
      }
      super.shellClosed(e);
   }
   
}
