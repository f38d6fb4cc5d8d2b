/*
 * Lazily loads database metadata through a MetadataProvider and caches it in concurrent maps keyed
 * by TableRef, query text or schema name. fetchColumns picks the source by dataset kind, and table
 * lookups go through ensureTableLoaded, which fills tableCache once per table and records a
 * DatabaseException in tableLoadErrors before rethrowing it. Relations combine a table's foreign
 * and referencing keys into ForeignKeyMapping objects, and building them calls listColumns on both
 * tables, which loads those tables too. The is/has methods only inspect the maps and never trigger
 * a load.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.ForeignKey;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.sqlnosql.metadata.TableDescriptor;
import t3.sqlnosql.model.ColumnSchema;
import t3.sqlnosql.model.TableSchema;
import t3.sqlnosql.DatabaseException;

/**
 * Caches datasets, metadata and their exceptions (only of them, not results sets).
 * Loads the database metadata only when necessary, not when the cache instance is created.
 */
public class DatasetCache implements DatasetColumns {
    private final MetadataProvider metadataProvider;
    private final Map tableCache;
    private final Map queryCache;
    private final Map relationCache;
    private final Map tableLoadErrors;
    private final Map schemaCache;
    private final Map schemaLoadErrors;

    public DatasetCache(MetadataProvider metadataProvider) {
        this.tableCache = new ConcurrentHashMap();
        this.queryCache = new ConcurrentHashMap();
        this.relationCache = new ConcurrentHashMap();
        this.tableLoadErrors = new ConcurrentHashMap();
        this.schemaCache = new ConcurrentHashMap();
        this.schemaLoadErrors = new ConcurrentHashMap();
        this.metadataProvider = metadataProvider;
    }

    /**
     * Query columns are cached by exact query text, so queries that differ only in spacing are
     * fetched and stored separately. An EmptyDataset yields an immutable empty list, and any other
     * subclass throws.
     */
    public List fetchColumns(Dataset dataset) {
        if (dataset instanceof TableDataset) {
            return this.fetchTableColumns(((TableDataset)dataset).getTableRef());
        } else if (dataset instanceof CustomQueryDataset) {
            String query = ((CustomQueryDataset)dataset).getQuery();
            if (this.queryCache.containsKey(query)) {
                return (List)this.queryCache.get(query);
            } else {
                List columns = SqlUtils.getQueryColumns(this.metadataProvider, query);
                this.queryCache.put(query, columns);
                return columns;
            }
        } else if (dataset instanceof EmptyDataset) {
            return Collections.emptyList();
        } else {
            throw new UnsupportedOperationException("Not implemented yet");
        }
    }

    /**
     * ensureTableLoaded either stores the schema or throws, so the following get always finds an
     * entry.
     */
    public List fetchTableColumns(TableRef table) throws DatabaseException {
        this.ensureTableLoaded(table);
        return ((TableSchema)this.tableCache.get(table)).getColumns();
    }

    public List listColumns(Dataset dataset) {
        return this.toColumnNames(this.fetchColumns(dataset));
    }

    public List listColumns(TableRef table) {
        return this.toColumnNames(this.fetchTableColumns(table));
    }

    /**
     * Keeps the column order of the schema and returns only each column's name.
     */
    private List toColumnNames(List columns) {
        return (List)((List<ColumnSchema>)columns).stream().map(ColumnSchema::getName).collect(Collectors.toList());
    }

    public List getRelations(TableRef table) {
        this.ensureRelationsLoaded(table);
        return (List)this.relationCache.get(table);
    }

    /**
     * Returns the key columns of the table's cached schema, loading the table first if needed.
     */
    List getKeys(TableRef table) {
        return this.loadTable(table).getKeyColumns();
    }

    private TableSchema loadTable(TableRef table) {
        this.ensureTableLoaded(table);
        return (TableSchema)this.tableCache.get(table);
    }

    /**
     * Holding the tableCache lock across containsKey and put means concurrent callers of this
     * method fetch a given table only once. On failure nothing is cached, so a later call retries,
     * while the error stays in tableLoadErrors even after a later success.
     */
    public void ensureTableLoaded(TableRef table) {
        synchronized(this.tableCache) {
            if (!this.tableCache.containsKey(table)) {
                try {
                    this.tableCache.put(table, SqlUtils.getTableDescriptor(this.metadataProvider, table).getSchema());
                } catch (DatabaseException e) {
                    this.tableLoadErrors.put(table, e);
                    throw e;
                }
            }

        }
    }

    /**
     * computeIfAbsent stores one list per table: the outgoing foreign keys first, then the
     * referencing keys. A DatabaseException from the descriptor is logged and an empty list is
     * cached, so that failure is not retried and getRelations returns an empty list instead of
     * throwing.
     */
    void ensureRelationsLoaded(TableRef table) throws DatabaseException {
        relationCache.computeIfAbsent((TableRef)table, (tableRef)-> {
            try {
                TableDescriptor tableDesc = SqlUtils.getTableDescriptor(this.metadataProvider, table);
                List relations = new ArrayList();
                relations.addAll(tableDesc.getForeignKeys());
                relations.addAll(tableDesc.getReferencingKeys());
                return toForeignKeys(relations);
            } catch (DatabaseException e) {
                Logger.error(e);
                return Collections.emptyList();
            }
        });
    }

    /**
     * The schema name itself is handed to getQueryColumns and the result is cached under it. As
     * with tables, a failure is recorded and rethrown, and the schema is left uncached so the next
     * call tries again.
     */
    public void ensureSchemaLoaded(String schemaName) {
        synchronized(this.schemaCache) {
            if (!this.schemaCache.containsKey(schemaName)) {
                try {
                    this.schemaCache.put(schemaName, SqlUtils.getQueryColumns(this.metadataProvider, schemaName));
                } catch (Exception e) {
                    this.schemaLoadErrors.put(schemaName, e);
                    throw e;
                }
            }

        }
    }

    /**
     * Produces one mapping per key, in input order, with column names aligned against the actual
     * columns of the source and target tables.
     */
    private List toForeignKeys(List keys) {
        List fks = new ArrayList();
        for(ForeignKey key : (List<ForeignKey>)keys) {
            fks.add(new ForeignKeyMapping(key, this.listColumns(key.getSourceTable()), this.listColumns(key.getTargetTable())));
        }
        return fks;
    }

    public boolean isTableLoaded(TableRef table) {
        return this.tableCache.containsKey(table);
    }

    public boolean hasRelations(TableRef table) {
        return this.relationCache.containsKey(table);
    }

    public boolean isSchemaLoaded(String schemaName) {
        return this.schemaCache.containsKey(schemaName);
    }

    public boolean hasTableError(TableRef table) {
        return this.tableLoadErrors.containsKey(table);
    }

    public boolean hasSchemaError(String schemaName) {
        return this.schemaLoadErrors.containsKey(schemaName);
    }

    /**
     * True only when an error is recorded and no schema is cached. For example, if a first load
     * fails and a retry succeeds, hasTableError stays true but isTableFailed becomes false.
     */
    public boolean isTableFailed(TableRef table) {
        return !this.isTableLoaded(table) && this.hasTableError(table);
    }

    public boolean isSchemaFailed(String schemaName) {
        return !this.isSchemaLoaded(schemaName) && this.hasSchemaError(schemaName);
    }
}
