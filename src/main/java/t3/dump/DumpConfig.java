/*
 * Finds the mongodump executable through a ToolLocator built from the runtime's tools folder and
 * keeps the flags that executable reports. Callers can check a flag with hasFlag before building a
 * ToolOption for it from a DumpOption.
 */
package t3.dump;

import java.io.File;
import java.util.List;

import app.utils.connman.ConnectionConfig;
import mongo.utils.ToolOption;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolNotFoundException;

/**
 * The mongodump executable found for a connection, with the options it supports.
 */
public class DumpConfig {

    private final File executable;
    /**
     * Flags read once from the located executable at creation; hasFlag matches them by exact
     * string equality.
     */
    private final List<String> flags;

    private DumpConfig(File executable, List<String> flags) {
        this.executable = executable;
        this.flags = flags;
    }

    public static DumpConfig create(ConnectionConfig config, DumpRuntime runtime) throws ToolNotFoundException {
        File exe = new ToolLocator(runtime).find("mongodump");
        return new DumpConfig(exe, ToolLocator.readFlags(exe));
    }

    public File getExecutable() {
        return executable;
    }

    public boolean hasFlag(String flag) {
        return flags.contains(flag);
    }

    /**
     * The flag text comes from the enum constant, and the value is passed through as given.
     */
    public ToolOption createOption(DumpOption option, String value) {
        return new ToolOption(option.getFlag(), value);
    }
}
