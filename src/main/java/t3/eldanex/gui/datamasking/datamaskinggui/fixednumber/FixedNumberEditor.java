/*
 * Editor panel for the fixed-number masking mode, with one numeric text box whose value moves to
 * and from a MaskingConfig's NumericSubstitutionInfo. loadValue formats the stored number for
 * display. saveValue parses the text back and falls back to DataMaskingDefaults.lastRatio when the
 * text is blank or does not parse. initializeControls makes every edit fire EXAMPLE_UPDATE. Both
 * transfers go through MaskingConfig.getConfigInfo, which replaces the config's held settings with
 * a fresh NumericSubstitutionInfo if it held another kind.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingDefaults;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NumericSubstitutionInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateType;
import mongo.utils.PluralText;
import t3.utils.tabs.GridDataBuilder;
import t3.task.FormFields;

class FixedNumberEditor extends BaseMaskingEditor {

	/**
	 * Assigned inside the control factory lambda, so it stays null until that factory has run.
	 */
	Text valueText;

	public FixedNumberEditor(Composite parent, DataMaskingController dc) {
		super(parent, dc);

		// loadValue reads this field to choose which settings object to ask the config for.
		maskingMode = MaskingMode.SUBSTITUTE_ENTIRE_NUMERIC_VALUE;
		
		Function<Composite, Control> controlFactory = (Composite g) -> {
			valueText = new Text(g, SWT.BORDER);
			valueText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
			// Only digits and the decimal point may be typed
			valueText.addVerifyListener(e -> {
				// The whole inserted chunk is checked, so a paste such as "12a" is refused
				// entirely; deletions have empty text and pass.
				String input = e.text;
				
				char[] chars = new char[input.length()];
				input.getChars(0, chars.length, chars, 0);
				
				for(char c : chars) {
					if(!('0' <= c && c <= '9') && c != '.') {
						e.doit = false;
						return;
					}
				}
			});
			valueText.addFocusListener(new ValueTextFocusListener(this));

			double ratio = DataMaskingDefaults.lastRatio;
			// Whole numbers are shown without a fraction, so 5.0 appears as 5 and 2.5 appears as
			// 2.5.
			if(ratio == Math.floor(ratio)) {
				valueText.setText(Integer.toString((int) ratio));
			}
			else {
				valueText.setText(Double.toString(ratio));
			}

			return valueText;
		};
		
		FormFields.labeledControl(this, "New fixed number:", controlFactory);
	}

	public double getNumericSubstitutionValue() { 
		String s = valueText.getText();
		
		// Blank text counts as the default rather than as an error.
		if(PluralText.isBlank(s)) return DataMaskingDefaults.lastRatio;
		
		// Text such as "1.2." gets past the verify listener but fails here; it is then replaced in
		// the box by the default, and the default is returned.
		try {
			double d = Double.parseDouble(s);
			return d;
		}
		catch(Exception e) {
			valueText.setText(Double.toString(DataMaskingDefaults.lastRatio));
			return DataMaskingDefaults.lastRatio;
		}
		
	}

	@Override
	protected void saveValue(MaskingConfig config) {
		((NumericSubstitutionInfo) config.getConfigInfo(MaskingMode.SUBSTITUTE_ENTIRE_NUMERIC_VALUE)).setNumericSubstitutionValue(getNumericSubstitutionValue()); 
		
	}

	@Override
	protected void loadValue(MaskingConfig config) {
		// If the config held settings for another mode, this call swaps in a fresh
		// NumericSubstitutionInfo, so its default value is what gets displayed.
		double startVal = ((NumericSubstitutionInfo) config.getConfigInfo(maskingMode)).getNumericSubstitutionValue();
		
		// The same formatting as the constructor uses: 3.0 becomes "3", while 3.25 stays "3.25".
		if(startVal == Math.floor(startVal)) {
			valueText.setText(Integer.toString((int) startVal));
		}
		else {
			valueText.setText(Double.toString(startVal));
		}
	}

	@Override
	protected void initializeControls() {
		// Every text change, including one made by setText in loadValue, fires EXAMPLE_UPDATE with
		// no payload.
		valueText.addModifyListener(e -> {
			updates.fire(UpdateType.EXAMPLE_UPDATE, null);
		});
		
		descriptionLabel.setText("This method masks all values of a field with a fixed number.");
		
		this.layout();
	}

}
