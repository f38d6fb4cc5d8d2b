package mongo.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One command-line option of a MongoDB tool: a flag and, for some flags, a value.
 */
public final class ToolOption {

    private final String flag;
    private final String value;

    /**
     * equals and hashCode read flag directly, so flag must not be null. value may be.
     */
    public ToolOption(String flag, String value) {
        this.flag = flag;
        this.value = value;
    }

    public String getFlag() {
        return flag;
    }

    public String getValue() {
        return value;
    }

    /** The option as command-line arguments, e.g. "--db=shop" or "--gzip". */
    public List<String> toArguments() {
        List<String> args = new ArrayList<>();
        // Flag and value go in one argument, e.g. "--db=shop", so no separate value argument is
        // passed.
        args.add(value == null ? flag : flag + "=" + value);
        return args;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ToolOption && flag.equals(((ToolOption) o).flag) && Objects.equals(value, ((ToolOption) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flag, value);
    }

    @Override
    public String toString() {
        // Separated by a space, unlike toArguments, e.g. "--db shop".
        return value == null ? flag : flag + " " + value;
    }
}
