/*
 * Offers SQL completions for an editor: complete narrows the script to the ';'-separated statement
 * under the cursor, then re-lexes and re-parses it. It finds the token at the cursor and asks the
 * CompletionEngine which keywords and rule contexts are predicted there. From those predictions it
 * builds column, collection, keyword and aggregate-function candidates, with field and collection
 * data taken from the SchemaCache given to setMetadata. Each parse replaces the shared token
 * stream, engine and table-name list, and every lookup reads the latest parse. Before any parse
 * the public lookups return empty lists, "", 0 or null.
 */
package t3.utils.sql.completion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;

import mongo.utils.ColumnInfo;
import t3.utils.autocomplete.CandidateSet;
import t3.utils.autocomplete.CompletionEngine;
import t3.utils.errors.ScriptErrorStrategy;
import t3.utils.sql.clause.grammar.SqlLexer;
import t3.utils.sql.clause.grammar.SqlParser;
import t3.utils.sql.shell.model.CompletionCandidate;
import t3.utils.sql.shell.model.CompletionResult;

public class SqlCompleter {

    /**
     * Logs under the CompletionEngine class name rather than this class's.
     */
    public static final Logger LOGGER = Logger.getLogger(CompletionEngine.class.getName());
    /**
     * These numeric sets are handed to the engine as preferred rules, and a non-empty rules result
     * marks that context as expected; KEYWORD_TOKENS instead filters candidate token types.
     */
    public static final HashSet LITERAL_TOKENS = new HashSet(Collections.singletonList(48));
    public static final HashSet COLUMN_CONTEXT_TOKENS = new HashSet(Arrays.asList(61, 79, 80, 84, 91, 94));
    public static final HashSet TABLE_CONTEXT_TOKENS = new HashSet(Arrays.asList(59, 82, 94));
    private final HashSet KEYWORD_TOKENS = new HashSet(Arrays.asList(34, 35, 36, 41, 42, 53, 62, 64, 77, 80, 81,
            85, 89, 96, 98, 99, 100, 104, 108, 109, 110, 111, 130, 148));
    /**
     * Tables named after FROM and JOIN in the last parsed statement; when empty, columns come from
     * the cache's current collection.
     */
    private final List tableNames = new ArrayList();
    /**
     * Stays true until the first parse; every lookup that needs tokens or the engine checks it
     * first.
     */
    private boolean unparsed = true;
    private CompletionEngine parser;
    private CommonTokenStream tokens;
    private SchemaCache metadata;


    /**
     * A null script leaves the instance unparsed, so lookups return empty results until complete
     * parses something.
     */
    public SqlCompleter(String script) {

        if (script == null) {
            return;
        }
        LOGGER.log(Level.FINE, "(size=" + script.length() + ") sqlScript=" + script);

        parse(script);
    }

    public SchemaCache getMetadata() {
        return metadata;
    }

    public void setMetadata(SchemaCache metadata) {
        this.metadata = metadata;
    }

    /**
     * Scans token text, not the parse tree: the first non-blank token after the first FROM becomes
     * the first table, and each later JOIN adds the next non-blank token, so "select * from t join
     * u on t.a = u.b" gives [t, u].
     */
    private void collectTables() {

        tableNames.clear();

        // collect the table names
        tokens.fill();
        int fromStartIdx = -1;
        // The bound size - 2 keeps idx + 2 inside the stream.
        for (int idx = 0; idx < tokens.size() - 2; idx++) {
            // walk through the tokens to look for 'from' and 'join' to identify the table names
            if (tokens.get(idx).getText().equalsIgnoreCase("from")) {
                // Starting two past FROM skips FROM and the token right after it; the inner loop
                // stops at the last token.
                int tableIdx = idx + 2;
                while (tokens.get(tableIdx).getText().trim().isEmpty() && tableIdx != tokens.size() - 1) {
                    tableIdx++;
                }

                tableNames.add(tokens.get(tableIdx).getText());
                fromStartIdx = idx;
                break;
            }
        }

        // Without a FROM, no JOIN is searched for and tableNames stays empty.
        if (fromStartIdx == -1) {
            //for now, give up
            return;
        }

        for (int idx = fromStartIdx; idx < tokens.size() - 2; idx++) {
            // walk through the tokens to look for join and then get the next token as
            // the table names
            if (tokens.get(idx).getText().equalsIgnoreCase("join")) {
                int tableIdx = idx + 2;
                while (tokens.get(tableIdx).getText().trim().isEmpty() && tableIdx != tokens.size() - 1) {
                    tableIdx++;
                }
                tableNames.add(tokens.get(tableIdx).getText());
                // Jumping to the table token resumes the scan after it.
                idx = tableIdx;
            }
        }

    }

    /**
     * Completes the entire script
     */
    public CompletionResult completeScript(String script, int cursor) {
        CompletionResult candidatesR;

        // A blank script is offered only SELECT: keywordCandidates cuts "K_" from "K_SELECT" and
        // keeps upper case.
        if (script.trim().isEmpty()) {
            List keywords = this.keywordCandidates(Collections.singletonList("K_SELECT"), false, "");

            candidatesR = new CompletionResult("", cursor, keywords);
        } else {
            // cursor doubles as cursorEnd, the position reported with the candidates.
            candidatesR = this.complete(script, cursor, cursor);
        }

        return candidatesR;
    }

    /**
     * @param cursorEnd the position reported with the returned candidates
     */
    public CompletionResult complete(String script, int cursor, int cursorEnd) {
        // editor sends us the whole script and expects the candidates

        // complete only the statement under the cursor
        String[] statements = script.split(";");

        // With more than one statement, the one holding the cursor is chosen and the cursor is
        // made relative to it. For example, with "select a from t; select b from u" and cursor 20,
        // the first statement spans 0..15 with its ';', so readCursor becomes 16 and the second
        // statement is completed at 4. String.split drops trailing empty parts, so "select a;"
        // stays a single statement and is parsed whole.
        if (statements.length > 1) {
            String statementToComplete;
            int readCursor = 0;
            statementToComplete = "";
            for (String statement : statements) {
                // Each statement owns its text plus the ';' after it, hence the + 1.
                if (readCursor + statement.length() + 1 > cursor) {
                    statementToComplete = statement;
                    break;
                } else {
                    readCursor += statement.length() + 1;
                }
            }

            // some statement is identified for completion at the cursor given
            return complete(statementToComplete, cursor - readCursor, cursorEnd);
        }

        // Re-parsing refreshes tokens, the engine and tableNames for the statement being
        // completed.
        parse(script);

        // tokenIndexAt picks the token holding the character just left of the cursor.
        int tokenIdx = tokenIndexAt(cursor);

        String prefix = prefixAt(tokenIdx, cursor);

        List candidates = new ArrayList();

        boolean prevCharComma = false;
        boolean prevCharPeriod = false;
        boolean prevCharOpenBracket = false;

        // A comma, period or open bracket under the cursor becomes the text put in front of each
        // candidate, and after a comma or period predictions are taken one token further on.
        switch (tokenText(tokenIdx)) {
            case "," -> prevCharComma = true;
            case "." -> prevCharPeriod = true;
            case "(" -> prevCharOpenBracket = true;
        }

        boolean literalFound = false;
        // Token index 0 never counts as a literal position.
        if (tokenIdx > 0) {
            Map expected = predictionsFor(tokenIdx, LITERAL_TOKENS);
            if (expected != null && expected.size() > 0) {
                // a literal is expected here
                literalFound = true;
            }
        }

        // get the possible column names
        if (metadata != null) {
            int colIdx = tokenIdx ;

            // After a comma or period, columns are predicted for the token that follows it.
            if (prevCharComma || prevCharPeriod) {
                colIdx++;
            }

            // literalFound lets columnsOf skip its own context check.
            List cols = columnsForTables(colIdx, literalFound);

            if (cols != null && cols.size() > 0) {
                if (prevCharComma) {
                    candidates.addAll(toFieldCandidates(cols, ","));
                } else if (prevCharPeriod) {
                    candidates.addAll(toFieldCandidates(cols, "."));
                } else if (prevCharOpenBracket) {
                    candidates.addAll(toFieldCandidates(cols, "("));
                } else {
                    candidates.addAll(toFieldCandidates(cols, ""));
                }
            }

            // get the collection names
            int tabIdx = tokenIdx;

            // Only a comma moves the table prediction point; after a period, collection names are
            // predicted at the period itself.
            if (prevCharComma) {
                tabIdx++;
            }
            List collectionNames = collectionNames(tabIdx, literalFound);

            if (collectionNames != null && collectionNames.size() > 0) {
                if (prevCharComma) {
                    candidates.addAll(collectionCandidates(collectionNames, ","));
                } else if (prevCharOpenBracket) {
                    candidates.addAll(collectionCandidates(collectionNames, "("));
                } else {
                    candidates.addAll(collectionCandidates(collectionNames, ""));
                }
            }
        }

        // get keywords if not coming after a period
        if (!prevCharPeriod) {
            // Keywords are left out after a period, where only field paths make sense.
            List keywords = keywordsFor(tokenIdx);

            if (keywords != null && keywords.size() > 0) {
                boolean lowerCase;
                // The first typed character sets the case: "sel" gives "select", while an empty
                // prefix or " " keeps upper case.
                if (prefix.length() == 0) {
                    lowerCase = false;
                } else {
                    lowerCase = Character.isLowerCase(prefix.charAt(0));
                }

                if (prevCharComma) {
                    candidates.addAll(keywordCandidates(keywords, lowerCase, ","));
                } else {
                    candidates.addAll(keywordCandidates(keywords, lowerCase, ""));
                }
            }
        }

        // Aggregate functions are offered only where the literal rule is predicted, whether or not
        // metadata is set.
        if (literalFound) {
            // offer aggregate functions where a literal is expected

            boolean lowerCase;
            if (prefix.length() == 0) {
                lowerCase = false;
            } else {
                lowerCase = Character.isLowerCase(prefix.charAt(0));
            }

            if (prevCharComma) {
                candidates.addAll(functionCandidates(lowerCase, ","));
            } else if (prevCharOpenBracket) {
                candidates.addAll(functionCandidates(lowerCase, "("));
            } else {
                candidates.addAll(functionCandidates(lowerCase, ""));
            }
        }

        // send results
        if (prefix.trim().isEmpty()) {
            return new CompletionResult("", cursorEnd, candidates);
        } else {
            return new CompletionResult(prefix, cursorEnd, candidates);
        }
    }

    /**
     * With no FROM tables, fields come from the current collection; otherwise the fields of every
     * listed table are merged, and duplicates are dropped later in toFieldCandidates.
     */
    private List columnsForTables(int tokenIdx, boolean literalFound) {
        List cols;

        if (tableNames.size() == 0) {
            cols = columnsOf(tokenIdx, null, literalFound);
        } else {
            cols = new ArrayList();
            for (String tblName : (List<String>) tableNames) {
                List c = columnsOf(tokenIdx, tblName, literalFound);
                if (c != null) {
                    cols.addAll(c);
                }
            }
        }

        return cols;
    }

    /**
     * When a literal is expected the table-context check is skipped; otherwise null is returned
     * unless a table rule is predicted.
     */
    private List collectionNames(int tabIdx, boolean literalFound) {
        if (!literalFound) {
            Map tableExpected = predictionsFor(tabIdx, TABLE_CONTEXT_TOKENS);
            if (tableExpected == null || tableExpected.size() == 0) {
                return null;
            }
        }

        return metadata.getCollectionNames();
    }

    /**
     * Resolves which field list applies at fromIdx, following a dotted path typed before it.
     */
    private List columnsOf(int fromIdx, String tblName, boolean literalFound) {

        if (!literalFound) {
            Map colExpected = predictionsFor(fromIdx, COLUMN_CONTEXT_TOKENS);
            if (colExpected == null || colExpected.size() == 0) {
                return new ArrayList();
            }
        }

        // Walks back two tokens per preceding period to the first name of a dotted chain: with
        // addr(5) .(6) city(7) .(8) and fromIdx 9, idx ends at 5.
        int idx = fromIdx;

        // reconstruct the table
        while (tokenText(idx - 1).equals(".")) {
            idx -= 2;
        }

        int tokenIdx = fromIdx;
        int startIdx = idx;
        Map fieldsMap;

        if (tblName == null) {
            fieldsMap = metadata.getCurrentFields(); //put the root context fields first
        } else {
            fieldsMap = metadata.getFields(tblName); //put the root context fields first
        }

        // If the chain starts with a collection name, fields come from that collection and the
        // name with its period is skipped, so startIdx moves from 5 to 7.
        if (startIdx != tokenIdx) {
            // scan for the fields of the field name directly preceding this dot
            List collections = metadata.getCollectionNames();
            String possibleFieldName = tokenText(startIdx);

            if (collections != null && collections.contains(possibleFieldName)) {
                fieldsMap = metadata.getFields(possibleFieldName);
                startIdx += 2;
            }
        }

        List fields;

        // Field maps key nested paths by their dotted text, with "" for top-level fields. Tokens
        // from startIdx up to the one before tokenIdx are joined, so the example looks up "city"
        // when addr is a collection and "addr.city" otherwise.
        if (startIdx == tokenIdx) {
            fields = (List) fieldsMap.get("");
        } else {
            StringBuilder possibleColumn = new StringBuilder();

            while (startIdx != tokenIdx - 1) {
                possibleColumn.append(tokenText(startIdx++));
            }

            fields = (List) fieldsMap.get(possibleColumn.toString());
        }

        // Null when the path is not a key; columnsForTables skips null lists.
        return fields;
    }


    /**
     * Deduplicates by prefixed name and keeps the type and database details of the first column
     * seen, so a field shared by joined tables appears once.
     */
    private List toFieldCandidates(List cols, String prefix) {
        List ret = new ArrayList();
        List alreadyAdded = new ArrayList();


        Iterator i = cols.iterator();

        while (i.hasNext()) {
            ColumnInfo col = (ColumnInfo) i.next();
            String colName = prefix + col.getName();
            if (alreadyAdded.contains(colName)) {
                //skip dups
                continue;
            }

            alreadyAdded.add(colName);
            String type = col.getType();
            String dbPrefix = col.getDbPrefix();
            String dbName = col.getDbName();


            ret.add(new CompletionCandidate(colName, type, dbPrefix, dbName, colName, 0, 0));
        }

        return ret;
    }


    private List collectionCandidates(List collections, String prefix) {
        return candidates("collection-name", collections, false, 0, prefix);
    }

    private List keywordCandidates(List keywords, boolean lowerCase, String prevChar) {
        return candidates("keyword", keywords, lowerCase, 2, prevChar);
    }

    /**
     * Lower-casing turns "COUNT()" into "count()" and leaves a leading ',' or '(' as it is.
     */
    private List functionCandidates(boolean lowerCase, String prevChar) {
        List functions = Arrays.asList("AVG()", "COUNT()", "MAX()", "MIN()", "SUM()");
        List candidates = new ArrayList();

        Iterator i = functions.iterator();

        while (i.hasNext()) {
            String function = prevChar + (String) i.next();
            String word;
            if (lowerCase) {
                word = function.toLowerCase();
            } else {
                word = function;
            }

            candidates.add(new CompletionCandidate(word, "function", "", null, word, 0, -1));
        }
        return candidates;
    }

    /**
     * cutFromIdx drops leading characters from each option: 2 turns "K_FROM" into "FROM", and 0
     * keeps collection names whole. Lower-casing applies after the cut, and prevChar is added
     * afterwards.
     */
    private List candidates(String metaInfo, List options, boolean lowerCase, int cutFromIdx, String prevChar) {
        List candidates = new ArrayList();

        Iterator i = options.iterator();

        while (i.hasNext()) {
            String function = (String) i.next();
            String word;
            if (lowerCase) {
                word = prevChar + function.substring(cutFromIdx).toLowerCase();
            } else {
                word = prevChar + function.substring(cutFromIdx);
            }

            candidates.add(new CompletionCandidate(word, metaInfo, "", null, word, 0, 0));
        }
        return candidates;
    }

    /**
     * Builds a new lexer, token stream and parser on every call and runs parseScript under
     * ScriptErrorStrategy. The parser is then wrapped in a fresh CompletionEngine, after the
     * previous engine is reset. collectTables reads the new token stream, so it must run last.
     */
    private void parse(String script) {

        if (!unparsed) {
            parser.reset();
        }

        ANTLRInputStream input = new ANTLRInputStream(script);

        SqlLexer lexer = new SqlLexer(input);

        tokens = new CommonTokenStream(lexer);
        SqlParser sqlParser = new SqlParser(tokens);
        ScriptErrorStrategy errorHandler = new ScriptErrorStrategy(script);
        sqlParser.setErrorHandler(errorHandler);

        sqlParser.parseScript();

        parser = new CompletionEngine(sqlParser, null, null);
        unparsed = false;

        collectTables();
    }

    /**
     * Returns the the list of keywords that are expected by the
     * parser for a given offset in input.
     */
    public List keywordsAt(int offset) {
        return keywordsFor(tokenIndexAt(offset));
    }

    /**
     * Returns the the list of keywords that are expected by the
     * parser for a given token index.
     */
    public List keywordsFor(int parseIdx) {
        List suggestions = new ArrayList();

        if (unparsed) {
            return suggestions;
        }

        // Only token types in KEYWORD_TOKENS are kept, named by their vocabulary display names
        // such as "K_SELECT".
        CandidateSet state = parser.collectCandidates(parseIdx, null);
        Set<Integer> keys = state.tokens.keySet();

        for (int token : keys) {
            if (KEYWORD_TOKENS.contains(token)) {
                suggestions.add(parser.getVocabulary().getDisplayName(token));
            }
        }
        return suggestions;
    }

    /**
     * Returns the the list of keywords that are expected by the
     * parser , partly completed by the user
     */
    public List keywordPrefixMatches(int offset) {

        List suggestions = new ArrayList();

        if (unparsed) {
            return suggestions;
        }

        // Unlike keywordsFor, any display name starting with "K_" qualifies, and the name keeps
        // that prefix: typed "se" matches "K_SELECT" because "SELECT" starts with "SE".
        int parseIdx = tokenIndexAt(offset);
        CandidateSet state = parser.collectCandidates(parseIdx, null);
        Set<Integer> keys = state.tokens.keySet();

        String tokenText = prefixAt(parseIdx, offset);

        for (int token : keys) {
            String keyword = parser.getVocabulary().getDisplayName(token);
            if (keyword.startsWith("K_") && keyword.substring(2).startsWith(tokenText.toUpperCase())) {
                suggestions.add(keyword);
            }
        }
        return suggestions;


    }

    /**
     * Returns the rules expected by the parser at the given token index,
     * restricted to the given preferred rules.
     */
    private Map predictionsFor(int parseIdx, Set rules) {
        if (unparsed) {
            return null;
        }
        // The preferred rules stay set on the engine until the next call; the returned rules map
        // is keyed by rule index.
        parser.setPreferredRules(rules);

        return parser.collectCandidates(parseIdx, null).rules;
    }

    private List ruleNamesFor(int parseIdx, Set ruleId) {
        List suggestions = new ArrayList();
        Map rules = predictionsFor(parseIdx, ruleId);

        if (rules == null) {
            return suggestions;
        }

        // Maps each predicted rule index to its grammar rule name.
        String[] allRules = parser.getRuleNames();

        for (int rule : (Set<Integer>) rules.keySet()) {
            suggestions.add(allRules[rule]);
        }
        return suggestions;
    }


    public List columnRules(int parseIdx) {
        return ruleNamesFor(parseIdx, COLUMN_CONTEXT_TOKENS);
    }

    public List tableRules(int parseIdx) {
        return ruleNamesFor(parseIdx, TABLE_CONTEXT_TOKENS);
    }


    /**
     * Returns the index of token into the parsed script.
     */
    public int tokenIndexAt(int offset) {

        // available tokens, without EOF
        if (unparsed || offset == 0) {
            return 0;
        }

        // Returns the first token whose stop index reaches offset - 1. In "select a", offsets 3
        // and 6 both give token 0, since 6 puts the cursor right after "select".
        int idx = 0;
        int lastIdx = -1;

        tokens.fill();
        List<Token> parsedTokens = tokens.getTokens();

        for (Token o : parsedTokens) {
            // there may be a extra token at the end, which can be
            // fake tokens ( EOF etc )
            // we need to keep track of real token size (without the final EOF token) to generate predictions

            if (o.getType() != Token.EOF) {
                lastIdx = idx;
            }

            if ((offset - 1) <= o.getStopIndex()) {
                LOGGER.log(Level.FINE, "Found the token:" + o.getText() + ", at idx " + idx);
                return idx;
            }
            idx++;
        }

        // An offset past every token yields the last non-EOF index, or -1 if there is none.
        LOGGER.log(Level.FINE, "Index:" + offset + " is out of bound. return " + lastIdx);

        return lastIdx;
    }

    /**
     * Returns the index of token into the parsed script.
     */
    public int indexOfToken(String wordToFind) {

        // available tokens, without EOF
        if (unparsed) {
            return 0;
        }

        // Looks for an exact, case-sensitive match on the whole token text and returns the first
        // one; if there is none, it falls back to the last non-EOF index.
        int idx = 0;
        int lastIdx = -1;

        tokens.fill();
        List<Token> parsedTokens = tokens.getTokens();

        for (Token o : parsedTokens) {
            // there may be a extra token at the end, which can be
            // fake tokens ( EOF etc )
            // we need to keep track of real token size (without the final EOF token) to generate predictions

            if (o.getType() != Token.EOF) {
                lastIdx = idx;
            }

            if (wordToFind.equals(o.getText())) {
                LOGGER.log(Level.FINE, "Found the token:" + wordToFind + ", at idx " + idx);
                return idx;
            }
            idx++;
        }

        LOGGER.log(Level.FINE, "Do not Found the token:" + wordToFind + ", return " + lastIdx);

        return lastIdx;
    }

    public String tokenText(int tokenIdx) {
        if (unparsed) {
            return "";
        }

        // fill() lexes the whole input first, so get can reach any token.
        tokens.fill();
        return tokens.get(tokenIdx).getText();
    }

    public String prefixAt(int tokenIdx, int cursor) {
        if (unparsed) {
            return "";
        }

        tokens.fill();
        Token token = tokens.get(tokenIdx);

        if (token.getType() == Token.EOF) {
            return "";
        }

        // With the cursor right after the token, the whole text is the prefix: "select" at 0..5
        // with cursor 6 gives "select".
        if ((cursor - 1) == token.getStopIndex()) {
            return tokens.get(tokenIdx).getText();
        } else if ((cursor - 1) > token.getStopIndex()) {
            // A cursor beyond the token's end gives a single space, which complete treats as no
            // prefix.
            return " ";
        }

        // A cursor inside the token keeps the text up to it: cursor 3 in "select" gives "sel".
        return tokens.get(tokenIdx).getText().substring(0, cursor - token.getStartIndex());
    }

}
