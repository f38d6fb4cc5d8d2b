/*
 * Annotation drawing strategy that draws a one-pixel horizontal line across the full client width,
 * at the bottom of the line above the annotated offset. When called without a graphics context, it
 * instead asks the widget to repaint that one-pixel strip.
 */
package t3.utils.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter.IDrawingStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

public class LineSeparatorPainter implements IDrawingStrategy {

    public static final RGB LINE_COLOR = new RGB(230, 230, 230 );

    @Override
    public void draw( Annotation annotation, GC gc, StyledText textWidget,
            int offset, int length, Color color ) {
        int line = textWidget.getLineAtOffset( offset );
        // An annotation on the first line has no line above it, so nothing is drawn.
        if( line == 0 )
            return;

        // the separator is drawn below the previous line
        line--;

        int lineOffset = textWidget.getOffsetAtLine( line );
        int heightOffset = textWidget.getLinePixel( line );
        int lineHeight = textWidget.getLineHeight( lineOffset );

        // The line sits at the bottom of the previous line, e.g. a line whose top is at pixel 40
        // with height 16 puts it at y = 56.
        int y = heightOffset + lineHeight;
        int width = textWidget.getClientArea().width;

        if( gc != null ) {
            // The foreground is restored afterwards because the same GC goes on to paint other
            // content.
            Color oldColor = gc.getForeground();
            gc.setForeground( color );
            gc.setLineWidth( 1 );
            gc.setLineCap( SWT.CAP_SQUARE );
            gc.drawLine( 0, y, width, y );
            gc.setForeground( oldColor );
        } else {
            // A null GC means the strategy is asked to clear, so only that strip is invalidated
            // and repainted.
            textWidget.redraw( 0, y, width, 1, true );
        }
    }
}
