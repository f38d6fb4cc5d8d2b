/*
 * Streams exported documents through a Formatter into a UTF-8 file or, when no path is given, into
 * an in-memory buffer whose text goes to the clipboard at the end. Calls must come in the order
 * start, write for each document, finish, then close. start creates the writer the other methods
 * share, and the formatter's start and end calls bracket the documents. IO errors are rethrown
 * unchecked, except from close.
 */
package t3.utils.importexport.tasks.executors;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import t3.utils.document.Document;
import t3.utils.export.ClipboardSource;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;
import t3.utils.importexport.tasks.executors.formatters.Formatter;

/**
 * Writes exported documents through a formatter into a file, or onto the clipboard when no file
 * is given.
 */
public class ExportWriter implements DocumentSink {

    private final Formatter formatter;
    private final Path path;
    /**
     * Set only by start and null before it, which close allows for.
     */
    private Writer out;

    public ExportWriter(Formatter formatter, Path path) {
        this.formatter = formatter;
        this.path = path;
    }

    @Override
    public void start() {
        try {
            if (path == null) {
                out = new StringWriter();
            } else {
                // A bare file name has no parent, so directories are created only for a path that
                // has one.
                if (path.getParent() != null) {
                    Files.createDirectories(path.getParent());
                }
                out = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
            }
            formatter.start(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void write(Document document, WriteOptions options) {
        try {
            formatter.write(out, document);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void finish(WriteOptions options) {
        try {
            formatter.end(out);
            // Flushing here makes a file writer's buffered text reach the file at finish rather
            // than at close, and it comes before the buffer's text is read for the clipboard.
            out.flush();
            if (path == null) {
                ClipboardSource.copy(out.toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // the file is complete or the export has already failed
        }
    }
}
