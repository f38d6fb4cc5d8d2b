package t3.utils.editor.view;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.MatchingCharacterPainter;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.CommentPartitionScanner;
import t3.utils.editor.EditorConfiguration;
import t3.utils.editor.ExportFormatType;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

/**
 * A code editor for JSON or SQL with comment, string and keyword colouring, and below it a help
 * panel that shows the documentation of the completion proposal being chosen. The flags combine
 * READ_ONLY, CONTENT_ASSIST (Ctrl+Space and auto activation with the given processor),
 * LINE_NUMBERS and MATCH_BRACKETS.
 */
public class HelpView extends Composite {

    /**
     * Bit flags, combined with |; each constant is a separate bit.
     */
    public static final int READ_ONLY = 1;
    public static final int CONTENT_ASSIST = 2;
    public static final int LINE_NUMBERS = 4;
    public static final int MATCH_BRACKETS = 0x400;

    private static final int TAB_WIDTH = 4;

    private final SourceViewer viewer;
    private final StyledText helpText;
    private final ExportFormatType format;
    private Menu contextMenu;

    public HelpView(Composite parent, int style, ExportFormatType format, int flags) {
        this(parent, style, format, flags, null);
    }

    public HelpView(Composite parent, int style, ExportFormatType format, int flags, IContentAssistProcessor processor) {
        super(parent, style);
        this.format = format;
        // No spacing, so the editor and the help panel sit flush.
        setLayout(GridLayoutBuilder.createCompact().spacing(0, 0).build());
        CompositeRuler ruler = null;
        // Without LINE_NUMBERS the viewer gets no vertical ruler.
        if ((flags & LINE_NUMBERS) != 0) {
            ruler = new CompositeRuler();
            ruler.addDecorator(0, new LineNumberRulerColumn());
        }
        // The style argument applies to this composite, not to the viewer.
        viewer = new SourceViewer(this, ruler, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.getControl().setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        IDocument document = new Document();
        if (format == ExportFormatType.NO_LANGUAGE) {
            viewer.configure(new SourceViewerConfiguration());
        } else {
            FastPartitioner partitioner = new FastPartitioner(new Partitions(), CommentPartitionScanner.CONTENT_TYPES);
            // The partitioner is connected to the document before the viewer gets it, so the first
            // text is already partitioned.
            partitioner.connect(document);
            document.setDocumentPartitioner(partitioner);
            // The processor is used only with CONTENT_ASSIST; otherwise the configuration gets
            // null.
            viewer.configure(new Configuration((flags & CONTENT_ASSIST) != 0 ? processor : null, this));
        }
        viewer.setDocument(document);
        viewer.setEditable((flags & READ_ONLY) == 0);
        if ((flags & MATCH_BRACKETS) != 0) {
            MatchingCharacterPainter painter = new MatchingCharacterPainter(viewer,
                    new DefaultCharacterPairMatcher(new char[] { '{', '}', '[', ']', '(', ')' }));
            painter.setColor(getDisplay().getSystemColor(SWT.COLOR_GRAY));
            viewer.addPainter(painter);
        }
        if ((flags & CONTENT_ASSIST) != 0) {
            viewer.appendVerifyKeyListener(e -> {
                // The mask must be exactly MOD1, so Ctrl+Shift+Space is not taken; doit false
                // keeps the space out of the text.
                if (e.stateMask == SWT.MOD1 && e.character == ' ') {
                    viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                    e.doit = false;
                }
            });
        }

        helpText = new StyledText(this, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        // The help panel gets an 80 pixel height hint and no vertical grab, so the editor takes
        // the extra height.
        helpText.setLayoutData(GridDataBuilder.fill().grab(true, false).hint(SWT.DEFAULT, 80).build());
        // Starts hidden until a help text is shown.
        showHelp(null);
    }

    public SourceViewer getTextViewer() {
        return viewer;
    }

    /**
     * Same viewer as getTextViewer.
     */
    public SourceViewer getViewer() {
        return viewer;
    }

    public String getText() {
        return viewer.getDocument().get();
    }

    public void setText(String text) {
        // Null sets an empty text.
        viewer.getDocument().set(text == null ? "" : text);
    }

    public void setSelectedRange(int offset, int length) {
        viewer.setSelectedRange(offset, length);
        // Scrolls so the selection is visible.
        viewer.revealRange(offset, length);
    }

    @Override
    public boolean setFocus() {
        // while the dialog closes, the viewer has let go of its text widget already
        StyledText text = viewer.getTextWidget();
        // False when the widget is gone.
        return text != null && text.setFocus();
    }

    /** Completes from another processor from now on, e.g. after the query context changed. */
    public void setCompletionProcessor(IContentAssistProcessor processor) {
        // Plain editors keep their default configuration and ignore the processor.
        if (format != ExportFormatType.NO_LANGUAGE) {
            // The old configuration is removed before the new one installs its assistant and
            // listeners.
            viewer.unconfigure();
            // Installed even without CONTENT_ASSIST, though Ctrl+Space is bound only when that
            // flag was given.
            viewer.configure(new Configuration(processor, this));
        }
    }

    /** Keys typed in the editor pass the handler first, which may consume them. */
    public void setEditorHandler(VerifyKeyListener handler) {
        // Prepended, so the handler sees keys before the Ctrl+Space listener; setting doit to
        // false consumes them.
        viewer.prependVerifyKeyListener(handler);
    }

    /** Shows the help text below the editor, or hides the panel for null. */
    public void showHelp(String help) {
        // An empty string hides the panel as well.
        boolean visible = help != null && !help.isEmpty();
        helpText.setText(visible ? help : "");
        helpText.setVisible(visible);
        ((GridData) helpText.getLayoutData()).exclude = !visible;
        layout(true);
    }

    /** The editor's context menu with the edit commands; callers may add their own items. */
    public Menu getContextMenu() {
        // Built once: editability is read now, so a later setEditable does not add or remove Cut
        // and Paste.
        if (contextMenu == null) {
            contextMenu = new Menu(viewer.getTextWidget());
            if (viewer.isEditable()) {
                addOperation("Cu&t", ITextOperationTarget.CUT);
            }
            addOperation("&Copy", ITextOperationTarget.COPY);
            if (viewer.isEditable()) {
                addOperation("&Paste", ITextOperationTarget.PASTE);
            }
            addOperation("Select &All", ITextOperationTarget.SELECT_ALL);
            viewer.getTextWidget().setMenu(contextMenu);
        }
        return contextMenu;
    }

    private void addOperation(String text, int operation) {
        MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> viewer.doOperation(operation));
        // Each item refreshes its enabled state whenever the menu opens.
        contextMenu.addListener(SWT.Show, e -> item.setEnabled(viewer.canDoOperation(operation)));
    }

    /** The editor configuration, with this view as its help panel. */
    private static final class Configuration extends EditorConfiguration {

        Configuration(IContentAssistProcessor processor, HelpView helpPanel) {
            super(processor, helpPanel, TAB_WIDTH);
        }

        /** Formats the whole text at once, so strings and comments do not cut up the nesting. */
        @Override
        public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
            // The cast relies on the base configuration returning a ContentFormatter.
            ContentFormatter formatter = (ContentFormatter) super.getContentFormatter(sourceViewer);
            formatter.enablePartitionAwareFormatting(false);
            return formatter;
        }
    }

    /** Splits the text into comments, strings and code. */
    private static final class Partitions extends CommentPartitionScanner {

        Partitions() {
            // The rules are set in the constructor, before the partitioner first scans the
            // document.
            setPredicateRules((IPredicateRule[]) createRules().toArray(new IPredicateRule[0]));
        }
    }
}
