package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * A sash form with a thin sash.
 */
public class CustomSashForm extends SashForm {

    public CustomSashForm(Composite parent, int style) {
        super(parent, style);
        // Sash width in pixels, set once here; callers may change it later.
        setSashWidth(4);
    }
}
