package t3.utils.tools;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionConfig;
import t3.dump.DumpRuntime;
import t3.mongotools.MongoRestore;

/**
 * Supplies the mongorestore to import into a connection with, or null when none is usable.
 */
public class MongoRestoreProvider {

    private final DumpRuntime runtime;

    public MongoRestoreProvider(DumpRuntime runtime) {
        this.runtime = runtime;
    }

    public Supplier<MongoRestore> forConnection(Shell shell, ConnectionConfig target) {
        // Looked up on every get(), not when the supplier is made; a null target gives null.
        return () -> target == null ? null : MongoRestore.find(new ToolLocator(runtime));
    }
}
