package t3.utils.tools;

/**
 * Thrown when a MongoDB tool executable cannot be found.
 */
public class ToolNotFoundException extends Exception {

    public ToolNotFoundException(String toolName) {
        // The message names the tool and the preference to set.
        super("The '" + toolName + "' executable was not found. Set the MongoDB tools folder in the preferences.");
    }
}
