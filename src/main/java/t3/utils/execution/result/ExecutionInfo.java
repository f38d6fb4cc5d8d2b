package t3.utils.execution.result;

/**
 * What ran to produce a result: the command as text, shown next to the documents.
 */
public class ExecutionInfo {

    /**
     * Kept as text only, for display.
     */
    private final String command;

    public ExecutionInfo(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
