/*
 * Collects a scan choice in a one-page wizard. The constructor seeds the chosen mode and document
 * count from the current DisplayState, and the page's radio buttons and spinner write straight
 * into those two fields as the user works. performFinish then packs them into a new DisplayState,
 * which callers read from getSelectedDisplayState once the wizard has finished.
 */
package t3.eldanex.gui.scan.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.gui.display.DisplayState;
import t3.eldanex.gui.scan.ScanMode;

/**
 * Asks how the fields of a source are found: a quick scan of some documents, a full scan, or
 * (where offered) no scan.
 */
public class ScanMethodWizard extends Wizard {

    private final boolean offerNoScan;
    private final boolean quickEnabled;
    private final boolean fullEnabled;
    private ScanMode mode;
    private int count;
    /**
     * Null until performFinish runs, so after a cancel getSelectedDisplayState returns null.
     */
    private DisplayState selected;

    public ScanMethodWizard(String title, boolean offerNoScan, boolean quickEnabled, boolean fullEnabled, DisplayState current) {
        this.offerNoScan = offerNoScan;
        this.quickEnabled = quickEnabled;
        this.fullEnabled = fullEnabled;
        this.mode = current.getScanMode();
        this.count = current.getDocumentCount();
        setWindowTitle(title);
    }

    @Override
    public void addPages() {
        addPage(new WizardPage("scan", "Scan method", null) {
            @Override
            public void createControl(Composite parent) {
                Composite panel = new Composite(parent, SWT.NONE);
                // Two columns: each radio is followed by a second cell, which is the spinner for
                // the quick scan and an empty label otherwise, so every row stays aligned.
                panel.setLayout(new GridLayout(2, false));
                radio(panel, ScanMode.QUICK, "Quick scan of the first documents:", quickEnabled);
                Spinner spinner = new Spinner(panel, SWT.BORDER);
                // Starts at the current count and allows 1 to 1,000,000 with no decimals, stepping
                // 100 per arrow click and 1000 per page.
                spinner.setValues(count, 1, 1_000_000, 0, 100, 1000);
                spinner.addListener(SWT.Modify, e -> count = spinner.getSelection());
                radio(panel, ScanMode.FULL, "Full scan of all documents (may take long)", fullEnabled);
                new Label(panel, SWT.NONE);
                if (offerNoScan) {
                    radio(panel, ScanMode.DO_NOT_SCAN, "Do not scan the fields", true);
                    new Label(panel, SWT.NONE);
                }
                setControl(panel);
            }
        });
    }

    private void radio(Composite panel, ScanMode value, String text, boolean enabled) {
        Button button = new Button(panel, SWT.RADIO);
        button.setText(text);
        button.setEnabled(enabled);
        button.setSelection(mode == value);
        button.addListener(SWT.Selection, e -> {
            // Radio buttons fire Selection both when turned off and when turned on, so only the
            // newly selected button changes the mode.
            if (button.getSelection()) {
                mode = value;
            }
        });
    }

    @Override
    public boolean performFinish() {
        selected = new DisplayState(mode, count);
        return true;
    }

    public DisplayState getSelectedDisplayState() {
        return selected;
    }
}
