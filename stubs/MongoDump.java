// Stand-in for MongoDB's mongodump, used because no package registry here serves the MongoDB
// database tools. Written from the arguments the export code passes; it reads with the MongoDB
// Java driver. Folder output is the usual layout (<out>/<db>/<coll>.bson concatenated BSON
// documents plus <coll>.metadata.json with the indexes, .gz with --gzip). Archive output is this
// stand-in's own format, read back by stubs/MongoRestore.java: a stream of BSON documents where a
// {"__ns": "db.coll", "__indexes": [...]} document starts the documents of each collection.
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

public class MongoDump {

    static final String[] OPTIONS = { "--uri", "--db", "--collection", "--query", "--queryFile", "--out", "--archive", "--gzip",
            "--repair", "--dumpDbUsersAndRoles", "--oplog", "--forceTableScan", "--help" };

    public static void main(String[] args) throws Exception {
        String uri = "mongodb://127.0.0.1:27017", db = null, coll = null, query = null, out = "dump", archive = null;
        boolean gzip = false;
        for (String arg : args) {
            // Only the --name=value form is split into key and value. A value given as the next
            // argument, which mongodump also accepts, is not read as the option's value: the
            // option gets null and the separate value is reported as an unknown option.
            String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : null;
            switch (key) {
                case "--help": System.out.println("Usage: mongodump <options>\n" + String.join("\n", OPTIONS)); return;
                case "--uri": uri = value; break;
                case "--db": db = value; break;
                case "--collection": coll = value; break;
                case "--query": query = value; break;
                case "--queryFile": query = Files.readString(Paths.get(value)); break;
                case "--out": out = value; break;
                case "--archive": archive = value; break;
                case "--gzip": gzip = true; break;
                // These four options are accepted and then ignored, so no oplog entries and no
                // user or role definitions are written. mongodump uses --oplog and
                // --dumpDbUsersAndRoles to add those to the dump.
                case "--repair": case "--dumpDbUsersAndRoles": case "--oplog": case "--forceTableScan": break;
                default: System.err.println("error parsing command line options: unknown option " + arg); System.exit(3);
            }
        }
        Document filter = query == null || query.isBlank() ? new Document() : Document.parse(query);
        try (MongoClient client = MongoClients.create(uri)) {
            List<String[]> namespaces = new ArrayList<>();
            for (String d : db != null ? List.of(db) : client.listDatabaseNames().into(new ArrayList<>())) {
                if (db == null && (d.equals("local") || d.equals("config"))) {
                    continue;
                }
                for (String c : coll != null ? List.of(coll) : client.getDatabase(d).listCollectionNames().into(new ArrayList<>())) {
                    if (!c.startsWith("system.") || coll != null) {
                        namespaces.add(new String[] { d, c });
                    }
                }
            }
            if (archive != null) {
                try (OutputStream os = open(Paths.get(archive), gzip)) {
                    for (String[] ns : namespaces) {
                        MongoDatabase database = client.getDatabase(ns[0]);
                        BsonDocument header = new BsonDocument("__ns", new org.bson.BsonString(ns[0] + "." + ns[1]))
                                .append("__indexes", indexes(database, ns[1]));
                        os.write(bytes(header));
                        long n = dump(database, ns, filter, os);
                        System.out.println(stamp() + "\tdone dumping " + ns[0] + "." + ns[1] + " (" + n + " documents)");
                    }
                }
            } else {
                for (String[] ns : namespaces) {
                    MongoDatabase database = client.getDatabase(ns[0]);
                    Path dir = Paths.get(out, ns[0]);
                    Files.createDirectories(dir);
                    Path file = dir.resolve(ns[1] + ".bson" + (gzip ? ".gz" : ""));
                    System.out.println(stamp() + "\twriting " + ns[0] + "." + ns[1] + " to " + file);
                    long n;
                    try (OutputStream os = open(file, gzip)) {
                        n = dump(database, ns, filter, os);
                    }
                    // The metadata holds only the index list. mongodump's metadata file also
                    // records the collection's options, and this stub never writes them.
                    String meta = new BsonDocument("indexes", indexes(database, ns[1])).toJson();
                    try (OutputStream os = open(dir.resolve(ns[1] + ".metadata.json" + (gzip ? ".gz" : "")), gzip)) {
                        os.write(meta.getBytes(StandardCharsets.UTF_8));
                    }
                    System.out.println(stamp() + "\tdone dumping " + ns[0] + "." + ns[1] + " (" + n + " documents)");
                }
            }
        }
    }

    static OutputStream open(Path file, boolean gzip) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file.toFile()));
        return gzip ? new GZIPOutputStream(os) : os;
    }

    static org.bson.BsonArray indexes(MongoDatabase database, String coll) {
        org.bson.BsonArray list = new org.bson.BsonArray();
        for (BsonDocument index : database.getCollection(coll, BsonDocument.class).listIndexes(BsonDocument.class)) {
            list.add(index);
        }
        return list;
    }

    static long dump(MongoDatabase database, String[] ns, Document filter, OutputStream os) throws IOException {
        long n = 0;
        try (MongoCursor<RawBsonDocument> cursor = database.getCollection(ns[1], RawBsonDocument.class).find(filter).iterator()) {
            while (cursor.hasNext()) {
                org.bson.ByteBuf buf = cursor.next().getByteBuffer();
                byte[] bytes = new byte[buf.remaining()];
                buf.get(bytes);
                os.write(bytes);
                n++;
            }
        }
        return n;
    }

    static byte[] bytes(BsonDocument doc) {
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        new BsonDocumentCodec().encode(new BsonBinaryWriter(buffer), doc, EncoderContext.builder().build());
        return buffer.toByteArray();
    }

    static String stamp() {
        return java.time.OffsetDateTime.now().toString();
    }
}
