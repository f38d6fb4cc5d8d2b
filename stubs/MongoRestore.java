// Stand-in for MongoDB's mongorestore, used because no package registry here serves the MongoDB
// database tools. Written from the arguments the import code passes; it writes with the MongoDB
// Java driver. It reads a dump folder (<db>/<coll>.bson, optionally .gz, with .metadata.json
// indexes), a single .bson file, or an archive written by stubs/MongoDump.java.
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexModel;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.InsertManyOptions;

public class MongoRestore {

    static final String[] OPTIONS = { "--uri", "--db", "--collection", "--archive", "--gzip", "--drop", "--stopOnError",
            "--noIndexRestore", "--nsInclude", "--nsFrom", "--nsTo", "--maintainInsertionOrder", "--help" };

    static String uri = "mongodb://127.0.0.1:27017", db, coll, archive, input;
    static boolean gzip, drop, stopOnError, noIndexRestore;
    static final List<String> includes = new ArrayList<>();
    static final List<String> froms = new ArrayList<>();
    static final List<String> tos = new ArrayList<>();
    static long restored, failed;

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            // As in the dump stub, only --name=value is split. A value given as a separate
            // argument becomes the input path instead, unlike mongorestore, which reads it as that
            // option's value.
            String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : null;
            switch (key) {
                case "--help": System.out.println("Usage: mongorestore <options> <path>\n" + String.join("\n", OPTIONS)); return;
                case "--uri": uri = value; break;
                case "--db": db = value; break;
                case "--collection": coll = value; break;
                case "--archive": archive = value; break;
                case "--gzip": gzip = true; break;
                case "--drop": drop = true; break;
                case "--stopOnError": stopOnError = true; break;
                case "--noIndexRestore": noIndexRestore = true; break;
                // This flag is accepted but ignored, and the inserts in flush stay unordered.
                // mongorestore with this flag inserts documents in the order they appear in the
                // dump.
                case "--maintainInsertionOrder": break;
                case "--nsInclude": includes.add(value); break;
                case "--nsFrom": froms.add(value); break;
                case "--nsTo": tos.add(value); break;
                default:
                    if (arg.startsWith("--")) {
                        System.err.println("error parsing command line options: unknown option " + arg);
                        System.exit(3);
                    }
                    input = arg;
            }
        }
        try (MongoClient client = MongoClients.create(uri)) {
            if (archive != null) {
                restoreArchive(client);
            } else {
                for (Map.Entry<String, Path> e : collectFiles().entrySet()) {
                    restoreFile(client, e.getKey(), e.getValue());
                }
            }
        }
        System.out.println(stamp() + "\t" + restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
        if (stopOnError && failed > 0) {
            System.exit(1);
        }
    }

    /** namespace -> .bson file, from a folder of databases, a database folder or one file. */
    static Map<String, Path> collectFiles() throws IOException {
        Map<String, Path> files = new LinkedHashMap<>();
        Path root = Paths.get(input == null ? "dump" : input);
        if (Files.isRegularFile(root)) {
            String name = bsonName(root);
            files.put((db != null ? db : root.toAbsolutePath().getParent().getFileName().toString()) + "." + (coll != null ? coll : name), root);
            return files;
        }
        List<Path> bsonHere = list(root).stream().filter(p -> bsonName(p) != null).collect(Collectors.toList());
        if (!bsonHere.isEmpty()) {
            String database = db != null ? db : root.getFileName().toString();
            bsonHere.forEach(p -> files.put(database + "." + bsonName(p), p));
        } else {
            for (Path dir : list(root)) {
                if (Files.isDirectory(dir) && (db == null || dir.getFileName().toString().equals(db))) {
                    list(dir).stream().filter(p -> bsonName(p) != null).forEach(p -> files.put(dir.getFileName() + "." + bsonName(p), p));
                }
            }
        }
        files.keySet().removeIf(ns -> coll != null && !ns.endsWith("." + coll) || !included(ns));
        return files;
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static String bsonName(Path p) {
        String n = p.getFileName().toString();
        return n.endsWith(".bson") ? n.substring(0, n.length() - 5) : n.endsWith(".bson.gz") ? n.substring(0, n.length() - 8) : null;
    }

    static boolean included(String ns) {
        return includes.isEmpty() || includes.stream().anyMatch(p -> ns.matches(p.replace(".", "\\.").replace("*", ".*")));
    }

    /** The namespace after --nsFrom/--nsTo renames; "*" in both stands for the same text. */
    static String rename(String ns) {
        for (int i = 0; i < froms.size() && i < tos.size(); i++) {
            String regex = froms.get(i).replace(".", "\\.").replace("*", "(.*)");
            if (ns.matches(regex)) {
                return ns.replaceAll(regex, tos.get(i).replace("*", "$1"));
            }
        }
        return ns;
    }

    static InputStream open(Path file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file.toFile()));
        return gzip || file.toString().endsWith(".gz") ? new GZIPInputStream(in) : in;
    }

    static RawBsonDocument next(DataInputStream in) throws IOException {
        byte[] size = new byte[4];
        try {
            in.readFully(size);
        } catch (EOFException e) {
            return null;
        }
        int length = ByteBuffer.wrap(size).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] bytes = new byte[length];
        System.arraycopy(size, 0, bytes, 0, 4);
        in.readFully(bytes, 4, length - 4);
        return new RawBsonDocument(bytes);
    }

    static void restoreFile(MongoClient client, String ns, Path file) throws IOException {
        BsonArray indexes = new BsonArray();
        Path meta = file.resolveSibling(bsonName(file) + ".metadata.json" + (file.toString().endsWith(".gz") ? ".gz" : ""));
        if (Files.exists(meta)) {
            try (InputStream in = open(meta)) {
                // Only the indexes array is taken from the metadata, so collection options
                // recorded by mongodump, such as a capped size, are not applied. mongorestore
                // creates the collection with those options before inserting.
                indexes = BsonDocument.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getArray("indexes", new BsonArray());
            }
        }
        System.out.println(stamp() + "\trestoring " + rename(ns) + " from " + file);
        try (DataInputStream in = new DataInputStream(open(file))) {
            Target target = new Target(client, rename(ns), indexes);
            RawBsonDocument doc;
            while ((doc = next(in)) != null) {
                target.add(doc);
            }
            target.finish();
        }
    }

    static void restoreArchive(MongoClient client) throws IOException {
        try (DataInputStream in = new DataInputStream(open(Paths.get(archive)))) {
            Target target = null;
            RawBsonDocument doc;
            while ((doc = next(in)) != null) {
                if (doc.containsKey("__ns")) {
                    if (target != null) {
                        target.finish();
                    }
                    String ns = doc.getString("__ns").getValue();
                    boolean wanted = included(ns) && (db == null || ns.startsWith(db + ".")) && (coll == null || ns.endsWith("." + coll));
                    if (wanted) {
                        System.out.println(stamp() + "\trestoring " + rename(ns) + " from archive '" + archive + "'");
                    }
                    target = wanted ? new Target(client, rename(ns), doc.getArray("__indexes")) : null;
                } else if (target != null) {
                    target.add(doc);
                }
            }
            if (target != null) {
                target.finish();
            }
        }
    }

    /** Writes one collection in batches, counting documents that fail, such as duplicate keys. */
    static class Target {
        final String ns;
        final MongoCollection<RawBsonDocument> collection;
        final BsonArray indexes;
        final List<RawBsonDocument> batch = new ArrayList<>();
        long docs, failures;

        Target(MongoClient client, String ns, BsonArray indexes) {
            this.ns = ns;
            int dot = ns.indexOf('.');
            this.collection = client.getDatabase(ns.substring(0, dot)).getCollection(ns.substring(dot + 1), RawBsonDocument.class);
            this.indexes = indexes;
            if (drop) {
                collection.drop();
            }
        }

        void add(RawBsonDocument doc) {
            batch.add(doc);
            if (batch.size() >= 1000) {
                flush();
            }
        }

        void flush() {
            if (batch.isEmpty()) {
                return;
            }
            try {
                collection.insertMany(batch, new InsertManyOptions().ordered(false));
                docs += batch.size();
            } catch (MongoBulkWriteException e) {
                failures += e.getWriteErrors().size();
                docs += batch.size() - e.getWriteErrors().size();
                if (stopOnError) {
                    System.out.println(stamp() + "\tFailed: " + ns + ": " + e.getWriteErrors().get(0).getMessage());
                    System.exit(1);
                }
            }
            batch.clear();
        }

        void finish() {
            flush();
            if (!noIndexRestore) {
                List<IndexModel> models = new ArrayList<>();
                for (BsonValue v : indexes) {
                    BsonDocument index = v.asDocument();
                    // Each index is rebuilt from its key, its name and its unique flag alone.
                    // Other stored options such as sparse, a partial filter expression or a TTL
                    // are dropped, whereas mongorestore recreates indexes with all the options
                    // saved in the metadata.
                    if (!index.getString("name").getValue().equals("_id_")) {
                        models.add(new IndexModel(index.getDocument("key"), new IndexOptions().name(index.getString("name").getValue())
                                .unique(index.getBoolean("unique", org.bson.BsonBoolean.FALSE).getValue())));
                    }
                }
                if (!models.isEmpty()) {
                    collection.createIndexes(models);
                }
            }
            restored += docs;
            failed += failures;
            System.out.println(stamp() + "\tfinished restoring " + ns + " (" + docs + " documents, " + failures + " failures)");
        }
    }

    static String stamp() {
        return java.time.OffsetDateTime.now().toString();
    }
}
