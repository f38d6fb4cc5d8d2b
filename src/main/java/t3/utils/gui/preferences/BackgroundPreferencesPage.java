/*
 * Background tab: a single field for the maximum number of parallel background operations. The
 * field is loaded from AppSettings and written back by validate when it parses to a value from 1
 * to 25. refresh fills the hint text below the field.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.settings.AppSettings;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

class BackgroundPreferencesPage implements PreferencesPage {
	/**
	 * Upper bound accepted by validate and quoted in both the error text and the hint text.
	 */
	private static final int MAX_PARALLEL_OPERATIONS = 25;
	
	Text maxParallelText;
	private Label hintLabel;
	
	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.create()
				.columns(2)
				.equalWidth(false)
				.margins(10, 10)
				.spacing(10, 10)
				.build());
		

		Label label = new Label(composite, SWT.NONE);
		label.setText("Maximum number of parallel background operations:");
		
		maxParallelText = (Text) WidgetFactory.TEXT.createWidget(composite);
		maxParallelText.setLayoutData(GridDataBuilder.fill()
				.grab(true, false)
				.build());
		maxParallelText.setText(String.valueOf(AppSettings.getInstance().maxParallelOperations()));
		maxParallelText.addFocusListener(new MaxParallelFocusListener(this));
		
		// Spans both columns and stays empty until refresh sets its text.
		hintLabel = new Label(composite, SWT.WRAP);
		hintLabel.setLayoutData(GridDataBuilder.fill()
				.span(2, 1)
				.grab(true, false)
				.build());
		
		return composite;
	}
	
	@Override
	public ApplyResult validate() {
		int maxParallel;
		// Anything Integer.parseInt rejects, such as empty text, "abc" or " 5" with a space,
		// returns the parse error, and its action puts focus back on the field.
		try {
			maxParallel = Integer.parseInt(maxParallelText.getText());
		} catch (NumberFormatException ex) {
			return new ApplyResult("Background", "Please specify a valid number of parallel background operations.", () -> maxParallelText.setFocus());
		}
		// Example: 0 or 26 gives the range error, while 5 is stored and the null result lets the
		// dialog go on.
		if (maxParallel < 1 || maxParallel > MAX_PARALLEL_OPERATIONS) {
			return new ApplyResult("Background", "Please specify a number of parallel background operations between 1 and " + MAX_PARALLEL_OPERATIONS + ".", () -> maxParallelText.setFocus());
		}
		AppSettings.getInstance().setMaxParallelOperations(maxParallel);
		return null;
	}

	@Override
	public void refresh() {
		// refresh may come before createControl has built the label, and then it does nothing.
		if (hintLabel != null) {
			hintLabel.setText("You can specify a number between 1 and " + MAX_PARALLEL_OPERATIONS + 
					". This will determine the maximum number of background operations that can be running in parallel at any given time."
					+ "\n\n"
					+ "For example, if you specify 5 here and you export 10 collections at once, "
					+ "the first 5 exports will start in parallel (provided no other previous operations are running), and the other 5 are queued and will wait for the next available slot."
					+ "\n\n"
					+ "You will need to restart DataBench for your changes to take effect.");
		}
	}
}
