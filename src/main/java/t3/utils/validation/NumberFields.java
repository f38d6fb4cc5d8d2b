package t3.utils.validation;

import org.eclipse.swt.widgets.Text;

/**
 * Helpers for number fields.
 */
public final class NumberFields {

    private NumberFields() {
    }

    /** Writes the field's number back in plain form; a blank or invalid field gets the default. */
    public static void normalize(Text field, int defaultValue) {
        int value;
        try {
            // Text like " 007 " becomes "7"; blank text or a number beyond int range gets the
            // default.
            value = Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        String text = String.valueOf(value);
        // Writes only on a change, so a field already in plain form gets no extra Modify event.
        if (!text.equals(field.getText())) {
            field.setText(text);
        }
    }
}
