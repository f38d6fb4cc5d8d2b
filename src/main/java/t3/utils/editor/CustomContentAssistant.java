/*
 * Content assistant whose auto-activation ignores keystrokes typed while the command modifier is
 * held, so shortcuts do not pop up proposals.
 */
package t3.utils.editor;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class CustomContentAssistant extends ContentAssistant {

	@Override
	protected AutoAssistListener createAutoAssistListener() {
		return new AutoAssistKeyListener( this );
	}

	public static class AutoAssistKeyListener extends AutoAssistListener {

		final CustomContentAssistant owner;

		protected AutoAssistKeyListener(CustomContentAssistant owner) {
			// AutoAssistListener is an inner class of ContentAssistant, so its constructor needs
			// an enclosing instance, given here through the qualified super call.
			owner.super();
			this.owner = owner;
		}

		@Override
		public void keyPressed(KeyEvent event) {
			// no auto activation while the command key is held down
			if((event.stateMask & SWT.COMMAND) != 0)
				return;

			super.keyPressed(event);
		}
	}
}
