package t3.utils.importexport.tasks;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import t3.utils.importexport.DateTokens;

/**
 * Replaces the date and time tokens of an export path by the current date and time.
 */
public final class PathResolver {

    private PathResolver() {
    }

    public static Path resolve(Path path) {
        // The source token is passed as the source name, so "${source}" stays in the path; each
        // call takes its own current time.
        return Paths.get(DateTokens.resolve(path.toString(), DateTokens.EXPORT_SOURCE.getKey(), LocalDateTime.now()));
    }
}
