package t3.utils.export;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import mongo.utils.NameValidator;
import t3.utils.export.source.ExportSource;
import t3.utils.export.unit.ExportUnit;
import t3.utils.importexport.DateTokens;

/**
 * Builds the default file or folder of an export unit from the default folder and the file name
 * pattern, whose source token becomes the source's name; reserved characters in names are replaced.
 */
public final class ExportPaths {

    private ExportPaths() {
    }

    /**
     * folder/name plus the unit's extension, where name is the pattern with the source token
     * replaced, or the source's name when the pattern is empty.
     */
    public static String defaultPath(String folder, ExportUnit unit, String replacement, String fileNamePattern) {
        ExportSource source = unit.getSource();
        // Without a source, the name falls back to "export".
        String sourceName = source == null ? "export" : source.getOutputPath(replacement).getFileName().toString();
        String name = fileNamePattern == null || fileNamePattern.isBlank() ? sourceName
                : fileNamePattern.replace(DateTokens.EXPORT_SOURCE.getKey(), sourceName);
        // Only archive units get the extension. Folder exports have none.
        String extension = unit.getFileExtension() == null || !unit.isArchive() ? "" : unit.getFileExtension();
        // A null folder falls back to the user's home folder.
        return Paths.get(folder == null ? System.getProperty("user.home") : folder, name + extension).toString();
    }

    /** The default path, numbered " (2)", " (3)"... while a file of that name exists. */
    public static String suggestedPath(String folder, ExportUnit unit, String replacement, String fileNamePattern) {
        String path = defaultPath(folder, unit, replacement, fileNamePattern);
        String extension = unit.getFileExtension() == null || !unit.isArchive() ? "" : unit.getFileExtension();
        // Numbers go before the extension, so "out.archive" becomes "out (2).archive".
        String stem = path.substring(0, path.length() - extension.length());
        String candidate = path;
        for (int i = 2; Files.exists(Paths.get(candidate)); i++) {
            candidate = stem + " (" + i + ")" + extension;
        }
        return candidate;
    }

    /**
     * The parts of a path or of a "server > database > collection" name, with reserved characters
     * replaced in each part but the root.
     */
    public static List<String> pathSegments(String path, String replacement) {
        List<String> segments = new ArrayList<>();
        // "srv > db > coll" splits into three parts, like a path.
        Path p = Paths.get(path.replace(" > ", File.separator));
        // The root is kept as is, so reserved-character replacement cannot alter it, e.g. "C:\".
        if (p.getRoot() != null) {
            segments.add(p.getRoot().toString());
        }
        for (Path part : p) {
            segments.add(NameValidator.replaceReservedChars(part.toString(), replacement));
        }
        // The root is joined to the first part: "/data/x" gives ["/data", "x"].
        if (p.getRoot() != null && segments.size() > 1) {
            segments.set(1, segments.get(0) + segments.get(1));
            segments.remove(0);
        }
        return segments;
    }
}
