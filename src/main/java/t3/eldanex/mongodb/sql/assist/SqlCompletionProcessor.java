/*
 * Turns the completer's result at the caret into content assist proposals.
 * `computeCompletionProposals` sends the whole document text and the offset through the adapter.
 * It keeps the candidates whose word starts with the returned prefix, ignoring case, and each
 * proposal replaces that prefix. The other processor methods return null, so there is no context
 * information, no auto-activation and no error message.
 */
package t3.eldanex.mongodb.sql.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.pmw.tinylog.Logger;

import t3.utils.sql.shell.model.CompletionCandidate;
import t3.utils.sql.shell.model.CompletionResult;

/**
 * Content assist of the SQL editor: keywords, functions, collections and fields that fit the
 * caret, filtered by what is typed before it.
 */
public final class SqlCompletionProcessor implements IContentAssistProcessor {
    private final CompleterAdapter completer;
    private final Supplier<Boolean> enabled;

    public SqlCompletionProcessor(CompleterAdapter completer, Supplier<Boolean> enabled) {
        this.completer = completer;
        this.enabled = enabled;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // With assist disabled, nothing is computed and an empty array is returned.
        if (!enabled.get()) {
            return new ICompletionProposal[0];
        }
        CompletionResult result;
        try {
            result = completer.complete(viewer.getDocument().get(), offset);
        } catch (RuntimeException e) {
            Logger.warn(e, "SQL completion failed");
            return new ICompletionProposal[0];
        }
        String prefix = result.getPrefix();
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (CompletionCandidate c : result.getCandidates()) {
            // Both sides are lowercased with the root locale, so a prefix "sel" matches "SELECT"
            // in every default locale.
            if (c.getWord().toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT))) {
                // The candidate's type, when present, is appended to the label as " - type".
                String display = c.getDisplay() + (c.getType() == null ? "" : " - " + c.getType());
                // The replacement starts at the prefix start: offset 10 with prefix "sel" replaces
                // offsets 7 to 10. The caret is placed after the word plus its cursor shift, so
                // "COUNT()" with a shift of -1 would put it between the parentheses.
                proposals.add(new CompletionProposal(c.getWord(), offset - prefix.length(), prefix.length(),
                        c.getWord().length() + c.getCursorShift(), null, display, null, null));
            }
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
