/*
 * Describes one extra toolbar entry: the no-argument constructor makes a separator, the other
 * makes a button with text, an image and a click handler.
 */
package t3.f.task;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public class ToolbarAction {

	final String text;
	final Image image;
	final Consumer handler;
	final boolean separator;

	public ToolbarAction() {
		text = null;
		image = null;
		handler = null;
		separator = true;
	}

	public ToolbarAction(String text, Image image, Consumer handler) {
		this.text = text;
		this.image = image;
		this.handler = handler;
		this.separator = false;
	}
}
