/*
 * Shows the description from LicenseInfo above a key field and an Activate button. Activate
 * installs the key through InsertionMode, reports the result in a message box, then rewrites the
 * description in place. The button bar has a single OK button, labelled Exit at startup when no
 * licence is active.
 */
package t3.common.lic.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import mongo.utils.InsertionMode;
import t3.common.lic.License;
import t3.common.lic.LicenseInfo;

/**
 * My License: the licence in force and a field to activate a licence key.
 */
public class LicenseDialog extends Dialog {
    private final boolean startup;
    /**
     * Kept as a field so that activate can replace the text after a key is installed.
     */
    private Label details;

    /**
     * At startup, without an active licence, closing the dialog ends the program.
     */
    LicenseDialog(Shell parent, boolean startup) {
        super(parent);
        this.startup = startup;
    }

    public static void showDialog(Shell parent, boolean startup) {
        new LicenseDialog(parent, startup).open();
    }

    public static void open(Shell parent, boolean startup) {
        showDialog(parent, startup);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(InsertionMode.getName() + " - My License");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        details = new Label(area, SWT.WRAP);
        // The description is read once when the dialog is built and only refreshed by activate.
        details.setText(LicenseInfo.describe());
        Composite row = new Composite(area, SWT.NONE);
        row.setLayout(new GridLayout(3, false));
        row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(row, SWT.NONE).setText("License key:");
        Text key = new Text(row, SWT.BORDER);
        GridData keyData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        keyData.widthHint = 320;
        key.setLayoutData(keyData);
        Button activate = new Button(row, SWT.PUSH);
        activate.setText("Activate");
        // The field is read when the button is clicked, so the key typed last is the one
        // activated.
        activate.addListener(SWT.Selection, e -> activate(key.getText()));
        return area;
    }

    private void activate(String key) {
        // A blank or empty key does nothing: nothing is installed and no message is shown.
        if (key.isBlank()) {
            return;
        }
        // Whether the key counts as activated depends only on the returned licence's status.
        License found = InsertionMode.installLicenseKey(key);
        if (found.getStatus().isActive()) {
            MessageDialog.openInformation(getShell(), "License activated", "Your " + found.getEdition() + " license is active.");
        } else {
            MessageDialog.openError(getShell(), "License not activated",
                    "The license key could not be validated. " + found.getStatus().getMessage());
        }
        details.setText(LicenseInfo.describe());
        // Lays out again because the wrapped label's height changes with the new text.
        getShell().layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The label is chosen when the bar is built, so activating a key does not change it while
        // the dialog stays open.
        boolean exits = startup && !InsertionMode.hasActiveLicense();
        createButton(parent, IDialogConstants.OK_ID, exits ? "Exit" : IDialogConstants.CLOSE_LABEL, true);
    }
}
