package t3.utils.listeners;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/** Lets only digits into a text field. */
public class NumericVerifyListener implements VerifyListener {

    @Override
    public void verifyText(VerifyEvent e) {
        // Empty text, as in a deletion, passes because allMatch on an empty stream is true. Digits
        // of other scripts pass too.
        e.doit = e.text.chars().allMatch(Character::isDigit);
    }
}
