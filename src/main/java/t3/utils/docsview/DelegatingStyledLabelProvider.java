/*
 * Adds styled text for JFace styled cells on top of the null-fallback provider: plain attributes
 * still go through the superclass, while getStyledText goes straight to the StyledTextProvider
 * with no fallback.
 */
package t3.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.labels.StyledTextProvider;

public class DelegatingStyledLabelProvider extends DelegatingLabelProvider implements IStyledLabelProvider {

    /**
     * Holds the same object as the superclass delegate, typed as StyledTextProvider so
     * getStyledText can be called without a cast.
     */
    private final StyledTextProvider delegate;

    public DelegatingStyledLabelProvider(StyledTextProvider delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public StyledString getStyledText(Object element) {
        return delegate.getStyledText(element);
    }
}
