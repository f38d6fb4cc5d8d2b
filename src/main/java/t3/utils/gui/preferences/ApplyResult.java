/*
 * A page's report of a problem: a title, a message and an optional action run after it is shown.
 */
package t3.utils.gui.preferences;

public class ApplyResult {
	public final String title;
	public final String description;
	public final Runnable action;
	
	public ApplyResult(String title, String description, Runnable action) {
		this.title = title;
		this.description = description;
		this.action = action;
	}
}
