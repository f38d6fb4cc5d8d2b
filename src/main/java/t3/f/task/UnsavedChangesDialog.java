/*
 * Asks whether to keep unsaved task configuration changes, offering Save, Save As, Discard and
 * Cancel. create lets the base dialog build the buttons, then attaches one listener per button,
 * each holding this dialog. The listeners reach the owning TaskDialog through the package-visible
 * task field.
 */
package t3.f.task;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import mongo.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;

public class UnsavedChangesDialog extends BaseDialog {
	
	/**
	 * Package-visible so the Save and Save As listeners can call its save methods.
	 */
	TaskDialog task;
	
	public UnsavedChangesDialog(Shell shell, TaskDialog task) {
		super(shell);
		this.task = task;
	}
	
	/**
	 * The buttons exist only after super.create has run createButtonsForButtonBar. The ids 12 and
	 * 13 here must match the ones used there, or getButton returns the wrong button or none.
	 */
	public void create() {
	    super.create();
	    Button saveButton = getButton(IDialogConstants.OK_ID);
	    Button saveAsButton = getButton(13);
	    Button discardButton = getButton(12);
	    Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
	    
	    saveButton.addSelectionListener(new SaveListener(this));
	    saveAsButton.addSelectionListener(new SaveAsListener(this));
	    discardButton.addSelectionListener(new DiscardListener(this));
	    cancelButton.addSelectionListener(new CancelListener(this));
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
	  Composite container = (Composite) super.createDialogArea(parent);
	  getShell().setText("Task Configuration");
	  Label message = new Label(container, SWT.NONE);
	  message.setText("You have made unsaved changes to your Task configuration. If you close the tab now, those changes will be lost.\n\n"
	  		+ "Would you like to save your changes?");
	  return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
	  // Button order follows the platform convention
	  if(Platform.isWindows()) {
		  // Save stays the default on both branches; only its position changes, coming first on
		  // Windows and last elsewhere.
		  createButton(parent, IDialogConstants.OK_ID, "Save", true);
		  createButton(parent, 13, "Save As...", false);
		  createButton(parent, 12, "Discard changes", false);
		  createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	  } else {
		  createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		  createButton(parent, 12, "Discard changes", false);
		  createButton(parent, 13, "Save As...", false);
		  createButton(parent, IDialogConstants.OK_ID, "Save", true);
	  }
	}

}
