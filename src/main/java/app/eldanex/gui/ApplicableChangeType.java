/*
 * Lists the change kinds, each pairing an action label with the component it applies to; for
 * example, CHANGE_MERGE_SOURCE gives "Change/merge" and "source".
 */
package app.eldanex.gui;

public enum ApplicableChangeType {
	/**
	 * The NON-NLS markers tell Eclipse tooling not to externalise these literals for translation.
	 */
	CHANGE_SOURCE("Change", "source"), //$NON-NLS-1$ //$NON-NLS-2$
	CHANGE_MERGE_SOURCE("Change/merge", "source"), //$NON-NLS-1$ //$NON-NLS-2$
	CHANGE_TARGET("Change", "target"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private String type;
	private String applicableComponent;
	ApplicableChangeType(String type, String applicableComponent) {
		this.type = type;
		this.applicableComponent = applicableComponent;
	}
	public String getType() {
		return type;
	}
	public String getApplicableComponent() {
		return applicableComponent;
	}
}
