/*
 * Configures a source viewer for a commented, string-aware text editor. It sets tab width,
 * partition types, indentation, auto-indent, formatting, hovers, syntax colouring and content
 * assist. The partition types are the default type plus those of CommentPartitionScanner. Comments
 * and strings are coloured uniformly with theme colours, and the default partition is coloured by
 * HelpScanner. Content assist exists only when a processor was supplied, and a HelpSessionListener
 * reads the package-visible helpPanel to show help for the selected proposal. Proposal info popups
 * render their text as a BSON document when it parses as one.
 */
package t3.utils.editor;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultInformationControl.IInformationPresenter;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import mongo.utils.Platform;
import t3.utils.editor.scanner.HelpScanner;
import t3.utils.editor.support.AutoIndentStrategy;
import t3.utils.editor.support.ContentFormatterStrategy;
import t3.utils.editor.support.DocumentRenderer;
import t3.utils.editor.support.DoubleClickStrategy;
import t3.utils.editor.view.HelpView;
import t3.utils.editor.support.HoverProvider;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.swt.AsyncUtils;

public abstract class EditorConfiguration extends SourceViewerConfiguration {

	/**
	 * One processor serves every partition; when it is null, getContentAssistant returns null and
	 * the viewer has no completion.
	 */
	private final IContentAssistProcessor contentAssistProcessor;
	/**
	 * Package-visible so HelpSessionListener can reach it; may be null, in which case that
	 * listener does nothing.
	 */
	final HelpView helpPanel;
	/**
	 * Width in columns shared by tab display, the formatter and the indent prefix.
	 */
	private int tabWidth;

	public EditorConfiguration(IContentAssistProcessor provider, HelpView helpPanel, int tabWidth) {
		this.contentAssistProcessor = provider;
		this.helpPanel = helpPanel;
		this.tabWidth = tabWidth;
	}

	/**
	 * No content assist, no help panel and a tab width of 4.
	 */
	public EditorConfiguration() {
		this(null, null, 4);
	}

	@Override
	public int getTabWidth(ISourceViewer sourceViewer) {
		return this.tabWidth;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		int size = CommentPartitionScanner.CONTENT_TYPES.length;
		// One extra slot puts the default type first; with the three scanner types the result is
		// default, multiline comment, single-line comment, closed string.
		String[] result = new String[size + 1];
		result[0] = IDocument.DEFAULT_CONTENT_TYPE;
		for (int i = 1; i <= size; i++)
			result[i] = CommentPartitionScanner.CONTENT_TYPES[i - 1];

		return result;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		return new DoubleClickStrategy();
	}

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// Goes through getTabWidth, so a subclass override of it applies to auto-indent, while the
		// formatter and indent prefixes read the field directly.
		int tabWidth = getTabWidth(sourceViewer);

		AutoIndentStrategy strategy = new AutoIndentStrategy(tabWidth);
		return new IAutoEditStrategy[] { strategy };
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		ContentFormatter formatter = new ContentFormatter();
		formatter.setFormattingStrategy(new ContentFormatterStrategy(this.tabWidth),
				IDocument.DEFAULT_CONTENT_TYPE);

		return formatter;
	}

	@Override
	public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
		return getIndentPrefixesForTab(tabWidth);
	}

	/**
	 * A single prefix of tabWidth spaces, e.g. 4 gives "    ", used when shifting lines; a width
	 * of 0 gives an empty prefix.
	 */
	protected String[] getIndentPrefixesForTab(int tabWidth) {
		return new String[] {
				StringUtils.repeat(' ', tabWidth)
		};
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		// The same HoverProvider type serves both the ruler annotations and hovers over the text.
		return new HoverProvider(sourceViewer);
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new HoverProvider(sourceViewer);
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// Each colour-only partition gets its own damager-repairer whose rule-less TokenScanner
		// colours the whole region one way; dark green is passed as the fallback for the
		// "editor.comment" theme colour.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(
				new TokenScanner(this,
						new TextAttribute(Theme.getColor("editor.comment",
								Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)))));

		reconciler.setDamager(dr, CommentPartitionScanner.SINGLELINE_COMMENT);
		reconciler.setRepairer(dr, CommentPartitionScanner.SINGLELINE_COMMENT);

		// Block comments get a separate instance with the same comment colour.
		dr = new DefaultDamagerRepairer(
				new TokenScanner(this,
						new TextAttribute(Theme.getColor("editor.comment",
								Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)))));

		reconciler.setDamager(dr, CommentPartitionScanner.MULTILINE_COMMENT);
		reconciler.setRepairer(dr, CommentPartitionScanner.MULTILINE_COMMENT);

		// Closed strings use the "editor.string" theme colour, with dark yellow as fallback.
		dr = new DefaultDamagerRepairer(
				new TokenScanner(this,
						new TextAttribute(Theme.getColor("editor.string",
								Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW)))));

		reconciler.setDamager(dr, CommentPartitionScanner.STRING_CLOSED);
		reconciler.setRepairer(dr, CommentPartitionScanner.STRING_CLOSED);

		// Text outside comments and strings is tokenised by HelpScanner instead of being coloured
		// uniformly.
		dr = new DefaultDamagerRepairer(new HelpScanner());

		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		return reconciler;
	}

	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		// Plain wrapping control with no presenter, so hover text is shown as given.
		return parent -> new DefaultInformationControl(parent,
				SWT.WRAP, null);
	}

	/**
	 * Used for proposal info popups; every control it creates gets its own presenter bound to that
	 * control's shell.
	 */
	private IInformationControlCreator createHoverControlCreator() {
		return parent -> {
			IInformationPresenter presenter = createHoverPresenter(parent);
			return new DefaultInformationControl(parent,
					SWT.WRAP, presenter);
		};
	}

	// Renders the hover text as a document when it parses as one, otherwise as plain text
	private IInformationPresenter createHoverPresenter(Shell parent) {
		// Read-only scratch widget, created once per presenter and reused on every call to build
		// the styled text and its ranges.
		StyledText text = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);
		return (dc, targetText, previous, maxWidth, maxHeight) -> {
			String text2 = targetText;

			try {
				Document document = Document.parse(targetText);
				DocumentRenderer.renderDocument(document, text);
				StyledTextContent content = text.getContent();
				// When the text parses, the string returned is the rendered widget content rather
				// than the raw input, so the copied style ranges line up with it.
				text2 = content.getTextRange(0, content.getCharCount());
			} catch (Exception e) {
				DocumentRenderer.renderText(text2, text);
			}

			// Style ranges are copied from the scratch widget into the presentation on both the
			// parsed and plain paths.
			previous.replaceStyleRanges(text.getStyleRanges());
			return text2;
		};
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if (contentAssistProcessor == null)
			return null;

		CustomContentAssistant assistant = new CustomContentAssistant();

		// The same processor is bound to all four partitions, so completion also works inside
		// comments and strings.
		assistant.setContentAssistProcessor(this.contentAssistProcessor,
				IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContentAssistProcessor(this.contentAssistProcessor, CommentPartitionScanner.MULTILINE_COMMENT);
		assistant.setContentAssistProcessor(this.contentAssistProcessor,
				CommentPartitionScanner.SINGLELINE_COMMENT);
		assistant.setContentAssistProcessor(this.contentAssistProcessor, CommentPartitionScanner.STRING_CLOSED);

		// Keeps the help panel and status line in step with the proposal the user selects.
		assistant.addCompletionListener(new HelpSessionListener(this, assistant));

		// An empty proposal list stays hidden, a single proposal is inserted directly, and
		// auto-activation fires 100 ms after a trigger.
		assistant.setShowEmptyList(false);
		assistant.enableAutoInsert(true);
		assistant.enableAutoActivation(true);
		assistant.setAutoActivationDelay(100);

		assistant.setStatusLineVisible(true);
		assistant.setEmptyMessage("No proposals available.");
		assistant.enableColoredLabels(true);

		assistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
		assistant.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);

		assistant.setInformationControlCreator(createHoverControlCreator());

		// A custom theme supplies the selector colours; otherwise Windows gets black on white and
		// other platforms keep the default colours.
		if (ThemeManager.CURRENT.isCustomTheme()) {
			assistant.setProposalSelectorForeground(Theme.getColor("autocompletion-text"));
			assistant.setProposalSelectorBackground(Theme.getColor("autocompletion-background"));
		} else if (Platform.isWindows()) {
			assistant.setProposalSelectorForeground(AsyncUtils.getDisplay()
					.getSystemColor(SWT.COLOR_BLACK));
			assistant.setProposalSelectorBackground(AsyncUtils.getDisplay()
					.getSystemColor(SWT.COLOR_WHITE));
		}

		return assistant;
	}
}
