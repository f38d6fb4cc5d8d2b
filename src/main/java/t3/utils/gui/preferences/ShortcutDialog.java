/*
 * A JFace dialog with a read-only text field that records a key combination through a
 * ShortcutKeyListener. applyKeyCombination lists every other UiAction whose bindings in the
 * KeymapPage's keymap already contain that combination. The caller reads getKeyCombination and
 * getConflictingActions after the dialog closes.
 */
package t3.utils.gui.preferences;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.help.KeyCombination;
import t3.utils.help.UiAction;

/**
 * Records one key combination for an action and names the other actions that already use it.
 */
class ShortcutDialog extends Dialog {

	private final KeymapPage page;
	private final UiAction action;
	/**
	 * keyCombination and keyText are package-visible so that code in this package, such as the key
	 * listener created with this dialog, can reach them.
	 */
	KeyCombination keyCombination;
	Text keyText;
	private Label conflictLabel;
	private List<UiAction> conflicts = List.of();

	ShortcutDialog(KeymapPage page, Shell parentShell, UiAction action) {
		super(parentShell);
		this.page = page;
		this.action = action;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add Shortcut");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		new Label(area, SWT.NONE).setText("Press the new shortcut for \"" + action.getDescription() + "\":");
		keyText = new Text(area, SWT.BORDER | SWT.READ_ONLY);
		keyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		keyText.addKeyListener(new ShortcutKeyListener(this));
		// Vetoing traversal keeps Tab, Enter and Escape from moving focus or closing the dialog,
		// so those keys reach the key listener as well.
		keyText.addTraverseListener(e -> e.doit = false);
		conflictLabel = new Label(area, SWT.WRAP);
		conflictLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled, so the dialog cannot be confirmed until something in this package
		// enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Dialog.getButton is protected in another package; overriding it here makes it callable from
	 * other classes in this package.
	 */
	@Override
	protected Button getButton(int id) {
		return super.getButton(id);
	}

	/** Finds the other actions bound to the recorded combination and names them. */
	void applyKeyCombination() {
		// The dialog's own action is skipped, so recording its current shortcut again shows no
		// conflict. A combination bound to two other actions lists both.
		conflicts = Arrays.stream(UiAction.values())
				.filter(other -> other != action && page.keymap.bindingsFor(other).contains(keyCombination))
				.collect(Collectors.toList());
		conflictLabel.setText(conflicts.isEmpty() ? "" : "Also used by: "
				+ conflicts.stream().map(UiAction::getDescription).collect(Collectors.joining(", ")));
		// The label is laid out again so its wrapped height fits the new text.
		conflictLabel.getParent().layout();
	}

	List<UiAction> getConflictingActions() {
		return conflicts;
	}

	KeyCombination getKeyCombination() {
		return keyCombination;
	}
}
