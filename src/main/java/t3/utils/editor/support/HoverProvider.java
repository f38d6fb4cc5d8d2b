/*
 * Answers both ruler line hovers and text hovers from the same annotation model. Each entry point
 * turns its input into an offset and a length, and annotationsIn joins the texts of the
 * annotations found there. The model is always read from the viewer given at construction, not
 * from the viewer passed to each call.
 */
package t3.utils.editor.support;

import java.util.Iterator;
import java.util.StringJoiner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Shows the texts of the annotations (such as syntax errors) at the hovered line or position.
 */
public class HoverProvider implements IAnnotationHover, ITextHover {

    private final ISourceViewer viewer;

    public HoverProvider(ISourceViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
        try {
            // IDocument line numbers start at zero; a line outside the document gives no hover.
            IRegion line = sourceViewer.getDocument().getLineInformation(lineNumber);
            return annotationsIn(line.getOffset(), line.getLength());
        } catch (BadLocationException e) {
            return null;
        }
    }

    @Override
    public String getHoverInfo(ITextViewer textViewer, IRegion region) {
        return annotationsIn(region.getOffset(), region.getLength());
    }

    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        // A zero-length region at the mouse, which annotationsIn widens to one character.
        return new Region(offset, 0);
    }

    /** The texts of the annotations overlapping the range, one per line; null when none. */
    private String annotationsIn(int offset, int length) {
        IAnnotationModel model = viewer.getAnnotationModel();
        if (model == null) {
            // Without an annotation model there is nothing to show.
            return null;
        }
        StringJoiner texts = new StringJoiner("\n");
        for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
            Annotation annotation = it.next();
            Position position = model.getPosition(annotation);
            // The length is raised to 1 so that a zero-length text hover still hits the character
            // at the offset. For example, a hover at offset 10 checks 10..11, which overlaps an
            // error at offset 8 with length 5.
            if (position != null && annotation.getText() != null
                    && (position.overlapsWith(offset, Math.max(1, length)) || position.includes(offset))) {
                texts.add(annotation.getText());
            }
        }
        // Null rather than an empty string when nothing matched.
        return texts.length() == 0 ? null : texts.toString();
    }
}
