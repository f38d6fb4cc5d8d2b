package t3.eldanex.gui.mapping;

import java.util.function.Consumer;

import t3.sqlnosql.metadata.MetadataProvider;

/**
 * Connects the migration to the SQL connection the user opened, or disconnects it on null.
 */
final class SourceConnectionListener implements Consumer<MetadataProvider> {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;

    SourceConnectionListener(MainTabComposite tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    @Override
    public void accept(MetadataProvider provider) {
        // Null means the connection was closed.
        if (provider == null) {
            owner.disconnect();
        } else {
            // The connection id is stored on the job before connecting; the title is refreshed
            // last.
            owner.job.setConnectionId(provider.getConnectionConfig().getId());
            owner.connect(provider);
            owner.refreshTitle();
        }
    }
}
