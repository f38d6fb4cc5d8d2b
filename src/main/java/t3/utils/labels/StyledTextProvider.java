package t3.utils.labels;

import org.eclipse.jface.viewers.StyledString;

/**
 * A label provider that also gives the text with styles (colors, fonts per range).
 */
public interface StyledTextProvider extends TextLabelProvider {

    /**
     * Like getText, this has no default and must be implemented.
     */
    StyledString getStyledText(Object element);
}
