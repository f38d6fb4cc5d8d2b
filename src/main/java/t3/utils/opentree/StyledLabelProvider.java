/*
 * Adapts a plain column label provider to the styled-label interface by forwarding each call to
 * the wrapped delegate, so the same label code serves styled viewers. The text becomes an unstyled
 * StyledString, and the image and both colours pass through unchanged.
 */
package t3.utils.opentree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Presents a column label provider as a styled one, keeping its text, image and colours.
 */
public class StyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider, IColorProvider {

    private final ColumnLabelProvider delegate;

    public StyledLabelProvider(ColumnLabelProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public StyledString getStyledText(Object element) {
        // No style ranges are added, so the text looks the same as the delegate's plain label.
        return new StyledString(delegate.getText(element));
    }

    @Override
    public Image getImage(Object element) {
        return delegate.getImage(element);
    }

    @Override
    public Color getForeground(Object element) {
        return delegate.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        return delegate.getBackground(element);
    }
}
