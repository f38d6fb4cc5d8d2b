package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/** A sash form whose weights can be set before all its panes exist. */
public class WeightedSash extends SashForm {

    public WeightedSash(Composite parent, int style) {
        super(parent, style);
    }

    /** Applies the weights once the number of panes matches, else keeps the current split. */
    @Override
    public void setWeights(int... weights) {
        int panes = 0;
        // Sash dividers are children too, so only the other controls count as panes.
        for (org.eclipse.swt.widgets.Control c : getChildren()) {
            if (!(c instanceof org.eclipse.swt.widgets.Sash)) {
                panes++;
            }
        }
        // SashForm throws when the weights do not match the pane count; a mismatch is ignored
        // instead, keeping the current split.
        if (panes == weights.length) {
            super.setWeights(weights);
        }
    }
}
