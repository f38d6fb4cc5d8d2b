package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.List;

import mongo.utils.ToolOption;

/**
 * The options of one mongodump run, in the order they are passed.
 */
public class MongoDumpOptions {

    private final List<ToolOption> options = new ArrayList<>();

    public void addOption(ToolOption option) {
        options.add(option);
    }

    /**
     * Arguments follow the order options were added. One option may give several arguments.
     */
    public List<String> getArguments() {
        List<String> args = new ArrayList<>();
        options.forEach(o -> args.addAll(o.toArguments()));
        return args;
    }
}
