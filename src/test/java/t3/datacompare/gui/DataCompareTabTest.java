/*
 * Compares two collections in an in-memory MongoServer with DataCompareTab.findDiffs and checks
 * the diffs it reports. Documents are matched by _id, equal pairs are left out, and the rest are
 * labelled by where they occur.
 */
package t3.datacompare.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class DataCompareTabTest {

    @Test
    void documentsAreMatchedOnIdAndEqualOnesLeftOut() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        // try-with-resources closes the client, and finally shuts the server down even if an
        // assertion fails.
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("a").insertMany(List.of(Document.parse("{_id: 1, v: 1}"), Document.parse("{_id: 2, v: 2}"),
                    Document.parse("{_id: 3, v: 3}")));
            // Against collection a: id 1 is only in the source, 2 is equal, 3 differs (3 against
            // 30) and 4 is only in the target.
            db.getCollection("b").insertMany(List.of(Document.parse("{_id: 2, v: 2}"), Document.parse("{_id: 3, v: 30}"),
                    Document.parse("{_id: 4, v: 4}")));

            List<DataCompareTab.Diff> diffs = DataCompareTab.findDiffs(db.getCollection("a"), db.getCollection("b"));

            // Expects ids in ascending order, with id 2 left out as equal.
            assertEquals(List.of("1 ONLY_IN_SOURCE", "3 DIFFERENT", "4 ONLY_IN_TARGET"),
                    diffs.stream().map(d -> d.id() + " " + d.status()).collect(Collectors.toList()));
        } finally {
            server.shutdownNow();
        }
    }
}
