package t3.utils.swt;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;

/**
 * Hands files and folders to the desktop's file manager.
 */
public final class DesktopUtils {

    private DesktopUtils() {
    }

    /** Opens the folder that holds the file (or the folder itself) in the file manager. */
    public static boolean revealFile(Path file) {
        // Made absolute first so a bare name like "a.txt" still has a parent folder. A root has
        // none, which gives false.
        Path folder = Files.isDirectory(file) ? file : file.toAbsolutePath().getParent();
        return folder != null && Program.launch(folder.toString());
    }
}
