package t3.utils.validation;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text field.
 */
public class DigitsVerifyListener implements VerifyListener {

    @Override
    public void verifyText(VerifyEvent event) {
        // Empty text, as on a deletion, passes; a paste containing one non-digit is refused whole.
        event.doit = event.text.chars().allMatch(Character::isDigit);
    }
}
