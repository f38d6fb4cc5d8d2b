/*
 * Tests ReschemaTask. reshape moves each mapped source path to its target path: dotted names nest,
 * an empty target drops the field, and unmapped fields stay in place. A duplicated task keeps its
 * mapping and target. run writes reshaped source documents into the target collection, where
 * existing documents are expected to be gone afterwards.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class ReschemaTaskTest {

    /**
     * A LinkedHashMap fixes the iteration order, which decides the order of the moved fields in
     * the expected document.
     */
    private static Map<String, String> fields() {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("street", "address.street");
        fields.put("contact.phone", "phone");
        fields.put("legacy", "");
        return fields;
    }

    @Test
    void reshapeMovesNestsAndDropsFields() {
        Document d = Document.parse("{_id: 1, name: 'a', street: 'Main', contact: {phone: '123', mail: 'x'}, legacy: true}");
        Document out = ReschemaTask.reshape(d, fields());
        // Traced: street goes to address.street, contact.phone moves to top-level phone leaving
        // contact with only mail, and legacy is dropped. The moved fields follow the untouched _id
        // and name in map order.
        assertEquals(Document.parse("{_id: 1, name: 'a', contact: {mail: 'x'}, address: {street: 'Main'}, phone: '123'}"), out);
    }

    @Test
    void aFieldHoldingNullIsMovedLikeAnyOther() {
        // A null value is moved and nested like any other value, not treated as absent; mapping
        // _id to itself leaves it in place.
        Document out = ReschemaTask.reshape(Document.parse("{_id: 1, email: null}"), Map.of("_id", "_id", "email", "contact.email"));
        assertEquals(Document.parse("{_id: 1, contact: {email: null}}"), out);
    }

    @Test
    void savedTaskKeepsItsMappingAndRunsIntoTheTarget() {
        ReschemaTask task = new ReschemaTask("r", UUID.randomUUID(), "shop", "people", "people2", fields(), true);
        ReschemaTask copy = (ReschemaTask) task.duplicate();
        assertEquals(fields(), copy.getFields());
        assertEquals("people2", copy.getTarget());

        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("people").insertOne(Document.parse("{_id: 1, street: 'Main', legacy: 1}"));
            // This document is already in the target before the run, so the check below can show
            // it was removed.
            db.getCollection("people2").insertOne(Document.parse("{_id: 9}"));

            // One source document is written, so run returns 1.
            assertEquals(1, copy.run(db));
            Document written = db.getCollection("people2").find().first();
            // legacy had an empty target and is gone; street is nested under address.
            assertEquals(Document.parse("{_id: 1, address: {street: 'Main'}}"), written);
            assertFalse(db.getCollection("people2").find(new Document("_id", 9)).iterator().hasNext());
        } finally {
            server.shutdownNow();
        }
    }
}
