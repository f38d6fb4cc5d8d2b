/*
 * Tells the user a task was saved and offers to open the task viewer. The dialog area puts an
 * information icon beside the message in a two-column grid. OK stands for opening the viewer and
 * Cancel for closing, so a caller can tell the two apart by those button ids.
 */
package t3.f.task;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import mongo.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class TaskSavedDialog extends BaseDialog {

	public TaskSavedDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		// The title is set after super.create, once the shell exists.
		getShell().setText("Task saved");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// Two columns: the icon on the left, the message filling the rest.
		area.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		area.setLayout(GridLayoutBuilder.create().columns(2).margins(10, 10).build());

		Image image = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);

		Label icon = new Label(area, SWT.NONE);
		icon.setImage(image);
		icon.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).build());

		Label msg = new Label(area, SWT.NONE);
		msg.setText("Your Task was saved successfully.\n\nWould you like to open the Task Viewer now?");
		msg.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button order follows the platform: on Windows the default Open Task Viewer button comes
		// first, elsewhere Close comes first and the default button sits rightmost.
		if (Platform.isWindows()) {
			createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
			createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
		}
	}
}
