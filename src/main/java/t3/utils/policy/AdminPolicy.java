package t3.utils.policy;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * Settings an administrator fixes for every user of the machine, read from a properties file:
 * the one the system property 3t.policyFile names, else /etc/datadesk/policies.properties.
 */
public final class AdminPolicy {
    private static Properties policies;

    private AdminPolicy() {
    }

    /**
     * The policy's value: Boolean for "true" or "false", else the text; null when not set.
     */
    public static synchronized Object getValue(String name) {
        if (policies == null) {
            policies = load(Paths.get(System.getProperty("3t.policyFile", "/etc/datadesk/policies.properties")));
        }
        String value = policies.getProperty(name);
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false") ? Boolean.valueOf(trimmed) : trimmed;
    }

    private static Properties load(Path file) {
        Properties properties = new Properties();
        if (Files.isReadable(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                Logger.error(e, "Unable to read the policies in {}", file);
            }
        }
        return properties;
    }
}
