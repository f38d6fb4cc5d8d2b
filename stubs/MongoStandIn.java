// Stand-in MongoDB server for trying the program: no package registry here serves mongod, so this
// starts de.bwaldvogel's mongo-java-server (in-memory backend) on 127.0.0.1 (port 27017, or the
// first argument) and serves until the process is stopped. Run it with stubs/mongo-server.
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        // Data is held only in memory and lost on stop, unlike mongod.
        de.bwaldvogel.mongo.MongoServer server = new de.bwaldvogel.mongo.MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }
}
