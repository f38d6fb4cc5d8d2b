/*
 * Validates database, collection, field and file path names and builds user-facing messages. The
 * name validators return every problem they find, and an empty list means the name passed. Path
 * checks choose their rules from Platform at call time: each path segment goes through
 * containsInvalidPathPart, and on Windows the whole path must also match a pattern. PATH_RULES and
 * PATH_RULES_ALT hold the matching rule text. checkNamespaceLength takes its length limit from the
 * connected server's version.
 */
package mongo.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;

import t3.utils.connman.version.ServerVersion;
import app.utils.connman.Connection;

public class NameValidator
{
    /**
     * Built once at class load from the platform detected then. The ALT text drops the
     * file-extension rule and speaks only of folder names.
     */
    public static final String PATH_RULES = buildPathRules();
    public static final String PATH_RULES_ALT = buildPathRulesAlt();

    // Characters that are not allowed in file paths on the current platform
    public static String getInvalidPathChars()
    {
        // Windows is tested first, then Linux; every other platform falls through to "/:". In this
        // class the result is used only for the rule text.
        if (Platform.isWindows())
        {
            return "/\\:*?\"<>|";
        }
        else if (Platform.isLinux())
        {
            return "/";
        }
        return "/:";
    }

    /**
     * Joins the display forms with ", ", so entries a, b, c give "a, b, c". The list must not be
     * empty, because the first entry is read before the loop.
     */
    public static String getReservedCharsList()
    {
        final List<ForbiddenChar> reservedChars;
        if (Platform.isWindows())
        {
            reservedChars = ForbiddenChar.getReservedCharsWindows();
        }
        else
        {
            reservedChars = ForbiddenChar. getReservedCharsUnix();
        }

        StringBuilder invalidCharsListBuilder = new StringBuilder();
        invalidCharsListBuilder.append(reservedChars.get(0).stringRepresentation);
        for (int i = 1; i < reservedChars.size(); ++i)
        {
            invalidCharsListBuilder.append(", ").append(reservedChars.get(i).stringRepresentation);
        }
        return invalidCharsListBuilder.toString();
    }

    /**
     * Display text for the names in RESERVED_WINDOWS_NAMES; change both together.
     */
    public static String getReservedNamesText()
    {
        return "CON, PRN, AUX, NUL\n" +
                "COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9\n" +
                "LPT1, LPT2, LPT3, LPT4, LPT5, LPT6, LPT7, LPT8, LPT9";
    }

    /**
     * Stored in upper case. isReservedWindowsName upper-cases its input, so matching ignores case
     * but needs the whole name: "con" matches, "console" does not.
     */
    private static final List RESERVED_WINDOWS_NAMES = Arrays.asList(
            "CON", "PRN", "AUX", "NUL",
            "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
            "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9");

    public static List validateDatabaseName(@Nullable final String dbName)
    {
        return validateDatabaseNameWithPrefix(dbName, "");
    }

    /**
     * A null name gets one message and returns at once. An empty name gets the same message and
     * still runs the later checks. A non-empty prefix is added with a space, so "target" gives
     * "The target database name cannot be empty". The prefix itself must not be null.
     */
    public static List validateDatabaseNameWithPrefix(@Nullable final String dbName, final String prefix)
    {
        List errors = new ArrayList();
        String pfx = prefix.isEmpty() ? "" : prefix + " ";
        if (dbName == null)
        {
            errors.add("The " + pfx + "database name cannot be empty");
            return errors;
        }
        if (dbName.isEmpty())
        {
            errors.add("The " + pfx + "database name cannot be empty");
        }
        // 63 characters is the longest accepted length.
        if (dbName.length() >= 64)
        {
            errors.add("The " + pfx + "database name must have fewer than 64 characters");
        }

        List<ForbiddenChar> invalidDbChars;
        if (Platform.isWindows())
        {
            invalidDbChars = ForbiddenChar.getInvalidDatabaseNameCharactersWindows();
        }
        else
        {
            invalidDbChars = ForbiddenChar.getInvalidDatabaseNameCharactersUnix();
        }

        // Adds one message per forbidden character present, so a name with two different bad
        // characters gets two messages.
        for (ForbiddenChar fc : invalidDbChars)
        {
            if (dbName.contains(fc.character))
            {
                errors.add("The " + pfx + "database name (" + dbName + ") contains an invalid character: '" + fc.character + "'");
            }
        }
        return errors;
    }

    public static List validateCollectionName(@Nullable final String collectionName)
    {
        return validateCollectionNameWithPrefix(collectionName, "");
    }

    /**
     * Null or empty returns a single message at once. Otherwise each rule adds its own message, so
     * "system.$x" gets both the '$' error and the 'system.' error. Null characters are shown as
     * <null> so the message stays printable.
     */
    public static List validateCollectionNameWithPrefix(@Nullable final String collectionName, final String prefix)
    {
        List errors = new ArrayList();
        String pfx = prefix.isEmpty() ? "" : prefix + " ";
        if (collectionName == null || collectionName.isEmpty())
        {
            errors.add("The " + pfx + "collection name cannot be empty.");
            return errors;
        }
        if (collectionName.contains("$"))
        {
            errors.add("The " + pfx + "collection name (" + collectionName + ") contains an invalid character: '$'.");
        }
        if (collectionName.contains("\0"))
        {
            errors.add("The " + pfx + "collection name (" + collectionName.replace("\0", "<null>") +
                    ") contains an invalid 'null' character.");
        }
        if (collectionName.startsWith("system."))
        {
            errors.add("The " + pfx + "collection name (" + collectionName + ") cannot start with 'system.'");
        }
        return errors;
    }

    /**
     * Applies the same three rules as DocumentUtils.classifyFieldName but lists every failure:
     * "$a.b" yields two messages.
     */
    public static List validateFieldName(@Nullable final String fieldName, final String prefix)
    {
        List errors = new ArrayList();
        String pfx = prefix.isEmpty() ? "" : prefix + " ";
        if (fieldName == null || fieldName.isEmpty())
        {
            errors.add("The " + pfx + "field name cannot be empty.");
            return errors;
        }
        if (fieldName.startsWith("$"))
        {
            errors.add("The " + pfx + "field name (" + fieldName + ") cannot start with '$'.");
        }
        if (fieldName.contains("\0"))
        {
            errors.add("The " + pfx + "field name (" + fieldName.replace("\0", "<null>")+
                    ") contains an invalid 'null' character.");
        }
        if (fieldName.contains("."))
        {
            errors.add("The " + pfx + "field name (" + fieldName + ") contains an invalid character '.'.");
        }
        return errors;
    }

    /**
     * A null connection skips the check. The limit is 255 for servers at version 4.4 or later and
     * 120 before; the version is checked again here only to choose the number shown.
     */
    public static Optional checkNamespaceLength(Connection connection, String dbName, String collection)
    {
        if (connection == null)
        {
            return Optional.empty();
        }
        if (!isNamespaceWithinLimit(connection, dbName, collection))
        {
            String maxLength = "120";
            if (connection.isVersionAtLeast(ServerVersion.of(4, 4)))
            {
                maxLength = "255";
            }
            return Optional.of(String.format("The namespace (%s.%s) is too long (max. is %s bytes).", dbName, collection, maxLength));
        }
        return Optional.empty();
    }

    /**
     * Measures "db.collection" with the dot included: database "a" with a 119-character collection
     * name gives 121, over 120 but within 255.
     */
    private static boolean isNamespaceWithinLimit(@Nonnull Connection connection, String dbName, String collection)
    {
        String namespace = dbName + "." + collection;
        if (connection.isVersionAtLeast(ServerVersion.of(4, 4)))
        {
            return namespace.length() <= 255;
        }
        return namespace.length() <= 120;
    }

    public static boolean containsReservedChar(String str)
    {
        final List<ForbiddenChar> reservedChars;
        if (Platform.isWindows())
        {
            reservedChars = ForbiddenChar.getReservedCharsWindows();
        }
        else
        {
            reservedChars = ForbiddenChar.getReservedCharsUnix();
        }
        for (ForbiddenChar fc : reservedChars)
        {
            if (str.contains(fc.character))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * replaceAll takes a regex, hence each entry's regexCharacter form. newChar is a replacement
     * string, so a $ or backslash in it is read as a group reference or an escape. Presence is
     * tested on the original str while replacements accumulate in newName.
     */
    public static String replaceReservedChars(String str, String newChar)
    {
        final List<ForbiddenChar> reservedChars;
        if (Platform.isWindows())
        {
            reservedChars = ForbiddenChar.getReservedCharsWindows();
        }
        else
        {
            reservedChars = ForbiddenChar.getReservedCharsUnix();
        }

        String newName = str;
        for (ForbiddenChar fc : reservedChars)
        {
            if (str.contains(fc.character))
            {
                newName = newName.replaceAll(fc.regexCharacter, newChar);
            }
        }
        return newName;
    }

    /**
     * Always false off Windows, so device names are rejected only there.
     */
    public static boolean isReservedWindowsName(String filename)
    {
        if (Platform.isWindows())
        {
            return RESERVED_WINDOWS_NAMES.contains(filename.toUpperCase());
        }
        return false;
    }

    /**
     * Checks whether the given path is a valid file path on the current platform.
     * @param path path to be checked if it's valid
     * @return true if the filepath is valid.
     */
    public static boolean isValidPath(String path)
    {
        // An empty path is never valid
        if (PluralText.isEmpty(path))
        {
            return false;
        }

        // Removes the extension of the whole path, so only the last segment loses its suffix:
        // C:\data\con.txt is checked as C:\data\con and fails on the reserved name. "file." has no
        // extension to remove and still fails the trailing-dot rule.
        if (!PluralText.isEmpty(FilenameUtils.getExtension(path)))
        {
            path = FilenameUtils.removeExtension(path);
        }

        // Check for invalid characters in the path parts
        boolean invalidPathFound =
                Arrays.stream(path.split(Pattern.quote(File.separator)))
                        .skip(Platform.isWindows() ? 1 : 0) // Skip the drive or network root on Windows
                        .anyMatch(NameValidator::containsInvalidPathPart);

        // On Windows the first split segment, the drive or network root, is left to this pattern.
        // The pattern also rejects relative paths: data\out has no drive or \\server\share root
        // and fails. On other platforms only the segment checks decide.
        if (Platform.isWindows())
        {
            // Define a regular expression to match valid Windows file paths
            // Drive letter (i.e. A:\) or a network path (i.e. \\server\share)
            // followed by any number of folder names, each ending with `\`
            // last part is any valid file name. There must be no invalid characters in the filename.
            // If it's a directory then this part is empty.
            final String validFilePathPattern =
                    "^" +
                            "(?:[a-zA-Z]:|\\\\\\\\[a-zA-Z0-9_.$●-]+\\\\[a-zA-Z0-9_.$●-]+)\\\\" +
                            "(?:[^\\\\/:*?\"<>|\\r\\n]+\\\\)*" +
                            "[^\\\\/:*?\"<>|\\r\\n]*" +
                            "$";

            // Both the pattern and the segment checks must pass, and matches() tests the entire
            // path rather than a prefix.
            Pattern pattern = Pattern.compile(validFilePathPattern);

            // Check if the path matches the regular expression pattern
            return pattern.matcher(path).matches() && !invalidPathFound;
        }
        return !invalidPathFound;
    }

    /**
     * Checks one segment. Windows rejects reserved characters, device names and trailing dots or
     * spaces. Linux rejects slash and null characters, and other platforms also reject the colon.
     */
    private static boolean containsInvalidPathPart(String path)
    {
        if (Platform.isWindows())
        {
            return containsReservedChar(path) ||
                           isReservedWindowsName(path) ||
                           path.endsWith(".") ||
                           path.endsWith(" ");
        }
        else if (Platform.isLinux())
        {
            return path.contains(ForbiddenChar.SLASH.stringRepresentation) ||
                           path.contains(ForbiddenChar.NULL.stringRepresentation);
        }
        return path.contains(ForbiddenChar.COLON.stringRepresentation)  ||
                       path.contains(ForbiddenChar.SLASH.stringRepresentation) ||
                       path.contains(ForbiddenChar.NULL.stringRepresentation);
    }

    /**
     * On Windows, the reserved characters are followed by the Windows-only rules.
     */
    private static String buildPathRules()
    {
        String invalidChars = getInvalidPathChars() + "\n";
        if (Platform.isWindows())
        {
            return "The path can't contain any of the following characters: " + invalidChars +
                   "The path can't contain file/folder names ended with space or dot\n" +
                   "The path must ends with file extension\n" +
                   "The path can't contain any OS reserved words\n" +
                   "The relative path is not supported";
        }
        else
        {
            return "The path can't contain any of the following characters: " + invalidChars;
        }
    }

    private static String buildPathRulesAlt()
    {
        String invalidChars = getInvalidPathChars() + "\n";
        if (Platform.isWindows())
        {
            return "The path can't contain any of the following characters: " + invalidChars +
                   "The path can't contain any OS reserved words\n" +
                   "The path can't contain folder names ended with space or dot\n" +
                   "The relative path is not supported";
        }
        else
        {
            return "The path can't contain any of the following characters:" + invalidChars;
        }
    }
}
