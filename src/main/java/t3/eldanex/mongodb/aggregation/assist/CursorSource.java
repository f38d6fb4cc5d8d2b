/*
 * Supplies content-assist proposals for a stage editor: it finds the word typed before the caret
 * and offers each operator and sampled field path that extends it. Field paths come from up to 50
 * documents that QueryRunner fetches for the stage, and they are gathered only while the pipeline
 * supplier returns a non-empty list. '$' is declared as the auto-activation character; no context
 * information is provided.
 */
package t3.eldanex.mongodb.aggregation.assist;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.pmw.tinylog.Logger;

/**
 * Completes a stage specification with the field names of the documents entering the stage and
 * with query and expression operators.
 */
public class CursorSource implements IContentAssistProcessor {

    /**
     * These are offered whether or not a pipeline exists; they go into a TreeSet, so proposals
     * come out sorted and each appears only once.
     */
    private static final String[] OPERATORS = {"$and", "$or", "$not", "$nor", "$eq", "$ne", "$gt", "$gte", "$lt", "$lte",
            "$in", "$nin", "$exists", "$type", "$regex", "$expr", "$elemMatch", "$size", "$all", "$sum", "$avg",
            "$min", "$max", "$first", "$last", "$push", "$addToSet", "$concat", "$cond", "$ifNull", "$toString",
            "$toInt", "$dateToString", "$arrayElemAt", "$filter", "$map", "$size", "$mergeObjects"};
    private final QueryRunner runner;
    private final Supplier<List<Document>> pipeline;

    /**
     * @param pipeline the whole pipeline; completion is offered only while it is not empty
     */
    public CursorSource(QueryRunner runner, Supplier<List<Document>> pipeline) {
        this.runner = runner;
        this.pipeline = pipeline;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        IDocument document = viewer.getDocument();
        int start = offset;
        try {
            // Walks back over letters, digits, _, $ and . so that a dotted path or a $-reference
            // counts as one word. With "{ $gro" before the caret, start stops after the space and
            // prefix is "$gro".
            while (start > 0 && isWordChar(document.getChar(start - 1))) {
                start--;
            }
            String prefix = document.get(start, offset - start);
            TreeSet<String> candidates = new TreeSet<>(List.of(OPERATORS));
            if (!pipeline.get().isEmpty()) {
                // sampleInput is called on every request; when the prefix begins with $, paths are
                // offered as $field references, so "$addr" matches "$address.city".
                for (Document doc : runner.sampleInput(50)) {
                    addPaths("", doc, candidates, prefix.startsWith("$") ? "$" : "");
                }
            }
            final int from = start;
            // Exact matches are dropped because they would insert nothing; each proposal replaces
            // the typed prefix from start and leaves the caret after the inserted text.
            return candidates.stream().filter(c -> c.startsWith(prefix) && !c.equals(prefix))
                    .map(c -> new CompletionProposal(c, from, prefix.length(), c.length()))
                    .toArray(ICompletionProposal[]::new);
        } catch (BadLocationException | RuntimeException e) {
            // Any failure, including one raised while sampling the server, yields no proposals
            // instead of an error in the editor.
            Logger.debug(e, "No completion");
            return new ICompletionProposal[0];
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
    }

    /**
     * Recurses only into nested documents, adding both key and dotted paths such as address and
     * address.city; values inside arrays are not descended into.
     */
    private static void addPaths(String prefix, Map<String, Object> doc, TreeSet<String> paths, String marker) {
        doc.forEach((key, value) -> {
            paths.add(marker + prefix + key);
            if (value instanceof Document) {
                addPaths(prefix + key + ".", (Document) value, paths, marker);
            }
        });
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return new char[] {'$'};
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
