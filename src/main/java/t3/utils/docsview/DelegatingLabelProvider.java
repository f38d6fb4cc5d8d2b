/*
 * Adapts a TextLabelProvider to a JFace ColumnLabelProvider. Each of the six lookups asks the
 * delegate first and uses the inherited ColumnLabelProvider result only when the delegate returns
 * null, so a delegate may supply just the attributes it cares about.
 */
package t3.utils.docsview;

import java.util.Optional;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import t3.utils.labels.TextLabelProvider;

public class DelegatingLabelProvider extends ColumnLabelProvider {

    private TextLabelProvider delegate;

    public DelegatingLabelProvider(TextLabelProvider delegate) {
        this.delegate = delegate;
    }


    @Override
    public String getText(Object element) {
        // orElseGet keeps the inherited call lazy, so it runs only for a null delegate answer; a
        // delegate returning null text for an element gets the default text for that element
        // instead.
        return Optional.ofNullable(delegate.getText(element)).orElseGet(() -> super.getText(element));
    }

    @Override
    public Image getImage(Object element) {
        return Optional.ofNullable(delegate.getImage(element)).orElseGet(() -> super.getImage(element));
    }

    @Override
    public Font getFont(Object element) {
        return Optional.ofNullable(delegate.getFont(element)).orElseGet(() -> super.getFont(element));
    }

    @Override
    public String getToolTipText(Object element) {
        return Optional.ofNullable(delegate.getToolTipText(element)).orElseGet(() -> super.getToolTipText(element));
    }

    @Override
    public Color getBackground(Object element) {
        return  Optional.ofNullable(delegate.getBackground(element)).orElseGet(() -> super.getBackground(element));
    }

    @Override
    public Color getForeground(Object element) {
        return  Optional.ofNullable(delegate.getForeground(element)).orElseGet(() -> super.getForeground(element));
    }
}
