/*
 * Reads documents from PostgreSQL with SqlDataSource. createTables builds schema a9 with city,
 * customer and orders. customerTree maps customers, joins in the city name and adds an array of
 * order totals. The tests check the built documents, the row and group limits, and rejection of a
 * column that does not exist. read drives a source in the required order: execute, then createNode
 * and iteration, then close.
 */
package t3.utils.ai.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.dataset.ArrayNode;
import t3.utils.dataset.Column;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.DatasetCache;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.DatasetTreeBuilder;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinDefinition;
import t3.utils.dataset.TableDataset;
import t3.utils.document.FieldType;
import t3.utils.importexport.task.ExportException;
import t3.utils.importexport.task.source.ExportNode;

/** Reads mapped documents from PostgreSQL: keys, a joined table and an array of child rows. */
class SqlDataSourceTest {
    /**
     * Shared by all tests; opened in createTables and closed in dropTables.
     */
    private static MetadataProvider provider;

    @BeforeAll
    static void createTables() throws Exception {
        provider = new MetadataProvider(new SqlConnectionConfig(UUID.randomUUID(), "test",
                "jdbc:postgresql://127.0.0.1:5432/t3test", "t3test", "t3test"));
        Connection c = provider.connect();
        try (Statement s = c.createStatement()) {
            // Dropping with cascade first clears a schema left by an interrupted run, so create
            // schema does not fail.
            s.execute("drop schema if exists a9 cascade");
            s.execute("create schema a9");
            s.execute("create table a9.city (id int primary key, name text)");
            s.execute("create table a9.customer (id int primary key, name text, city_id int references a9.city(id))");
            s.execute("create table a9.orders (id int primary key, customer_id int references a9.customer(id), total numeric(8,2))");
            s.execute("insert into a9.city values (1, 'Oslo'), (2, 'Rome')");
            // Cy has a null city_id, so the join finds no city for him.
            s.execute("insert into a9.customer values (10, 'Ann', 1), (11, 'Bob', 2), (12, 'Cy', null)");
            // Ann has two orders (5.50 and 7), Bob one, and Cy none, which gives a two-element, a
            // one-element and an empty array.
            s.execute("insert into a9.orders values (100, 10, 5.50), (101, 10, 7), (102, 11, 1)");
        }
    }

    @AfterAll
    static void dropTables() throws Exception {
        try (Statement s = provider.connect().createStatement()) {
            s.execute("drop schema a9 cascade");
        }
        provider.close();
    }

    private static DataTree customerTree() {
        // Picks the customer table of schema a9 from every listed table; get throws if it is
        // missing.
        TableRef customer = SqlUtils.listTables(provider).stream()
                .filter(t -> "a9".equals(t.getSchema()) && t.getTableName().equals("customer")).findFirst().get();
        // The default tree built from the table is expected to map id to _id and to keep name.
        DataTree tree = new DatasetTreeBuilder(new DatasetCache(provider)).buildTree(customer);
        DatasetContext root = tree.getRoot().getContext();
        // Joins city by pairing its id column with the customer's city_id.
        root.getJoins().add(new JoinDefinition(new TableDataset(null, "a9", "city"), "customer",
                List.of(new JoinCondition("id", "city_id"))));
        tree.getContentList().add("city", new ColumnNode(new Column("city", "name"), FieldType.STRING));
        // Child rows of orders are linked by pairing orders.customer_id with customer.id, one
        // array per customer.
        ArrayNode orders = new ArrayNode(new DatasetContext(new TableDataset(null, "a9", "orders"), "customer",
                List.of(new JoinCondition("customer_id", "id")), List.of()));
        // Typed as NUMBER, so numeric(8,2) values come back as doubles such as 5.5.
        orders.setContent(new ColumnNode(new Column("orders", "total"), FieldType.NUMBER));
        tree.getContentList().add("totals", orders);
        return tree;
    }

    private static List<Document> read(SqlDataSource source) throws Exception {
        // The callback does nothing; execute must run before createNode.
        source.execute(m -> { });
        List<Document> docs = new ArrayList<>();
        ExportNode node = source.createNode();
        while (node.hasNext()) {
            docs.add(node.next());
        }
        // Closed only after every document has been drained from the node.
        source.close();
        return docs;
    }

    @Test
    void buildsDocumentsWithKeyJoinAndArrayOfChildRows() throws Exception {
        List<Document> docs = read(new SqlDataSource(provider, customerTree(), SqlUtils.DEFAULT_MAPPING));
        assertEquals(3, docs.size());
        // _id holds the customer's integer key, so equals(10) matches Ann.
        Document ann = docs.stream().filter(d -> d.get("_id").equals(10)).findFirst().get();
        assertEquals("Ann", ann.get("name"));
        assertEquals("Oslo", ann.get("city"));
        // Worked: 5.50 and 7 read as 5.5 and 7.0, in this order.
        assertEquals(List.of(5.5, 7.0), ann.get("totals"));
        Document cy = docs.stream().filter(d -> d.get("_id").equals(12)).findFirst().get();
        // No matching city row leaves the field null rather than absent.
        assertEquals(null, cy.get("city"));
        // A customer without orders gets an empty list, not null.
        assertEquals(List.of(), cy.get("totals"));
    }

    @Test
    void rowLimitAndGroupLimitCapTheRead() throws Exception {
        // The two extra arguments are expected to cap the read at one document and each array at
        // one element.
        List<Document> docs = read(new SqlDataSource(provider, customerTree(), SqlUtils.DEFAULT_MAPPING, 1, 1));
        assertEquals(1, docs.size());
        assertEquals(1, ((List<?>) docs.get(0).get("totals")).size());
    }

    @Test
    void unresolvableMappingIsRejectedBeforeAnyQuery() {
        DataTree tree = customerTree();
        // This column does not exist in customer, so the mapping cannot be resolved.
        tree.getContentList().add("bad", new ColumnNode(new Column("customer", "no_such_column"), FieldType.STRING));
        SqlDataSource source = new SqlDataSource(provider, tree, SqlUtils.DEFAULT_MAPPING);
        // The failure must come from execute as an ExportException, before any node is created.
        assertThrows(ExportException.class, () -> source.execute(m -> { }));
    }
}
