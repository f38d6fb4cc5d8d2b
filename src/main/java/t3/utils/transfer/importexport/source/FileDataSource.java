/*
 * Turns an import source into a cursor of documents in one of three ways: a CSV reader when CSV
 * options were given, a chain of per-file JSON cursors when the source is a folder, and one JSON
 * cursor over the source's reader otherwise. JSON text is cut into top-level objects by counting
 * braces, and each object is parsed as BSON. Every reader that getCursor and open create is
 * recorded, so close can release whatever a stopped transfer left open. A JSON cursor also closes
 * its own reader once its input runs out.
 */
package t3.utils.transfer.importexport.source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.document.Document;
import t3.utils.export.FileSource;
import t3.utils.export.ImportSource;
import t3.utils.export.csv.CsvReader;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.transfer.input.document.DocumentCursor;

/**
 * Reads documents from a file, a folder of JSON files or the clipboard. JSON may hold one
 * document per line, an array, or documents in shell syntax one after the other; CSV is read
 * with its import options.
 */
public class FileDataSource implements DataSource {

    private final ImportSource source;
    /**
     * Null for JSON sources; its presence is what sends getCursor down the CSV path.
     */
    private final CsvReader csvReader;
    /**
     * Readers opened by getCursor and open, kept until close; the folder cursor removes each
     * file's reader when it moves on to the next file.
     */
    private final List<Reader> openReaders = new ArrayList<>();

    /** A JSON source. */
    public FileDataSource(ImportSource source) {
        this.source = source;
        this.csvReader = null;
    }

    /** A CSV source; fails when it cannot be opened. */
    public FileDataSource(ImportSource source, CsvOptions options) throws IOException {
        this.source = source;
        this.csvReader = new CsvReader(source, options);
    }

    @Override
    public DocumentCursor getCursor() {
        if (csvReader != null) {
            return new DocumentCursor() {
                // Reads one document ahead; the CSV reader returning null marks the end, so
                // hasNext is just a null check.
                private Document next = csvReader.next();

                @Override
                public boolean hasNext() {
                    return next != null;
                }

                @Override
                public Document next() {
                    Document current = next;
                    next = csvReader.next();
                    return current;
                }
            };
        }
        try {
            if (source instanceof FileSource && Files.isDirectory(((FileSource) source).getPath())) {
                List<Path> files = jsonFiles(((FileSource) source).getPath());
                Iterator<Path> it = files.iterator();
                return new DocumentCursor() {
                    // Starts on an empty reader, so the first hasNext call falls straight into the
                    // loop and opens the first file.
                    private DocumentCursor current = new JsonCursor(Reader.nullReader());

                    @Override
                    public boolean hasNext() {
                        // Files with no documents are skipped: the loop keeps closing the used-up
                        // reader and opening the next file until one yields a document or the list
                        // ends.
                        while (!current.hasNext() && it.hasNext()) {
                            Reader finished = ((JsonCursor) current).reader;
                            openReaders.remove(finished);
                            try {
                                finished.close();
                            } catch (IOException e) {
                                // already closed
                            }
                            current = open(it.next());
                        }
                        return current.hasNext();
                    }

                    @Override
                    public Document next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        return current.next();
                    }
                };
            }
            // A single file or the clipboard; the reader is recorded so that close releases it if
            // the transfer stops before the end.
            Reader reader = source.openReader();
            openReaders.add(reader);
            return new JsonCursor(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private DocumentCursor open(Path file) {
        try {
            Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8);
            openReaders.add(reader);
            return new JsonCursor(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        if (csvReader != null) {
            csvReader.close();
        }
        for (Reader r : openReaders) {
            try {
                r.close();
            } catch (IOException e) {
                // already closed
            }
        }
        openReaders.clear();
    }

    @Override
    public String getDisplayString() {
        return source.toString();
    }

    /** The .json files under the folder, in name order. */
    public static List<Path> jsonFiles(Path folder) throws IOException {
        // Files.walk also descends into subfolders, and try-with-resources closes the stream.
        // Sorting uses Path order, so a/x.json comes before b.json. The extension test ignores
        // case, so DATA.JSON is included.
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().toLowerCase().endsWith(".json")).sorted().collect(Collectors.toList());
        }
    }

    /** A cursor over the documents of one JSON file. */
    public static DocumentCursor jsonCursor(Path file) throws IOException {
        // Unlike the readers in getCursor, this one is not recorded; it is closed only when
        // hasNext finds the input used up.
        return new JsonCursor(Files.newBufferedReader(file, StandardCharsets.UTF_8));
    }

    /** Splits a character stream into its top-level JSON documents and parses each. */
    private static final class JsonCursor implements DocumentCursor {
        private final Reader reader;
        private Document next;
        private boolean done;

        JsonCursor(Reader reader) {
            // readObject reads one char at a time, so an unbuffered reader is wrapped.
            this.reader = reader instanceof BufferedReader ? reader : new BufferedReader(reader);
        }

        @Override
        public boolean hasNext() {
            // Parses lazily: an object is read only when no parsed document is waiting, and done
            // stops any further reads after the end.
            if (next == null && !done) {
                String text = readObject();
                if (text == null) {
                    done = true;
                    // The input is used up, so its file is released now.
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // already closed
                    }
                } else {
                    // The BSON parser accepts extended and shell-style JSON, such as single-quoted
                    // strings; the result is converted to the program's document type.
                    next = Document.fromBson(org.bson.Document.parse(text));
                }
            }
            return next != null;
        }

        @Override
        public Document next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Document d = next;
            next = null;
            return d;
        }

        /**
         * Returns the text of the next top-level object, or null at a clean end. Between objects,
         * whitespace, brackets and commas are skipped, so an array and a run of objects read
         * alike; any other char there throws. For the input [{"a":"}"},{"b":1}], the first call
         * returns {"a":"}"} because the brace inside the string is not counted. The second call
         * returns {"b":1}, and the third skips the closing bracket and returns null.
         */
        private String readObject() {
            try {
                StringBuilder sb = new StringBuilder();
                int depth = 0;
                boolean inString = false;
                char quote = 0;
                int c;
                while ((c = reader.read()) != -1) {
                    char ch = (char) c;
                    if (depth == 0) {
                        if (ch == '{') {
                            depth = 1;
                            sb.append(ch);
                        } else if (!Character.isWhitespace(ch) && ch != '[' && ch != ']' && ch != ',') {
                            throw new IllegalArgumentException("Unexpected character '" + ch + "' between documents");
                        }
                        continue;
                    }
                    sb.append(ch);
                    if (inString) {
                        // The char after a backslash is copied without inspection, so an escaped
                        // quote does not end the string.
                        if (ch == '\\') {
                            int escaped = reader.read();
                            if (escaped != -1) {
                                sb.append((char) escaped);
                            }
                        } else if (ch == quote) {
                            inString = false;
                        }
                    } else if (ch == '"' || ch == '\'') {
                        // Either quote kind opens a string and only the same kind closes it, so a
                        // double quote inside a single-quoted string is plain text.
                        inString = true;
                        quote = ch;
                    } else if (ch == '{') {
                        depth++;
                    } else if (ch == '}' && --depth == 0) {
                        return sb.toString();
                    }
                }
                // Input that ends inside an object is an error, not a silent end.
                if (depth > 0) {
                    throw new IllegalArgumentException("Unexpected end of JSON input");
                }
                return null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
