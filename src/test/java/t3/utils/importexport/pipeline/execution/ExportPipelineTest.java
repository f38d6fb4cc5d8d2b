/*
 * Checks a data-masking export from shop.customers into shop.customers_masked on an in-memory
 * server. A masking tree is built from one sample document. Email is set to a fixed replacement
 * and name is excluded. The resulting units go to a MaskingLogProcessor that wraps a
 * CollectionSink and writes a log file. ExportPipeline then reads at most the configured limit of
 * documents through DefaultImportExportTask and pushes them through the processor. The test checks
 * the target contents, that the source is unchanged, and the log text.
 */
package t3.utils.importexport.pipeline.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingLogProcessor;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionStringInfo;
import app.utils.connman.Connection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.scheduler.TaskUtils;
import t3.utils.document.FieldType;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.exports.config.ExportConfig;
import t3.utils.importexport.pipeline.sink.CollectionSink;
import t3.utils.importexport.pipeline.task.DefaultImportExportTask;
import t3.utils.sqlexport.model.SqlColumn;

class ExportPipelineTest
{
    private MongoServer server;
    private MongoClient client;

    @BeforeEach
    void start()
    {
        server = new MongoServer( new MemoryBackend() );
        // bind is called first, so getLocalAddress returns the port that was actually bound.
        client = MongoClients.create( "mongodb://" + server.bind().getHostString() + ":" + server.getLocalAddress().getPort() );
    }

    @AfterEach
    void stop()
    {
        client.close();
        server.shutdown();
    }

    @Test
    void unitIsMaskedIntoItsTargetUpToTheReadLimitWithALog( @TempDir Path dir ) throws Exception
    {
        MongoCollection<Document> source = client.getDatabase( "shop" ).getCollection( "customers" );
        List<Document> customers = new ArrayList<>();
        // Five customers with _id 0 to 4, each with a name and an email.
        for ( int i = 0; i < 5; i++ )
        {
            customers.add( new Document( "_id", i ).append( "name", "Customer " + i ).append( "email", "c" + i + "@example.com" ) );
        }
        source.insertMany( customers );
        // Wraps the test client in the Connection type that the task and sink expect.
        Connection connection = new Connection( null, client, null );

        // The tree is built from one sample document only, and its children are that document's
        // top-level fields.
        ContainerNode root = TaskUtils.buildTree( "customers", List.of( t3.utils.document.Document.fromBson( customers.get( 0 ) ) ) );
        ContainerNode email = root.getChildren().stream().filter( n -> n.getName().equals( "email" ) ).findFirst().get();
        // The type inferred for email from the sample is STRING.
        assertEquals( new SqlColumn( FieldType.STRING ), email.getMapping().getType() );
        // The replacement string lives in the config info stored for this mode, which is why that
        // entry is cast.
        email.setMode( MaskingMode.MASK_ENTIRE_STRING_BY_FIXED_VALUE );
        ((SubstitutionStringInfo) email.getConfig().getConfigInfo( MaskingMode.MASK_ENTIRE_STRING_BY_FIXED_VALUE ))
                .setSubstitutionStringValue( "hidden@example.com" );
        ContainerNode name = root.getChildren().stream().filter( n -> n.getName().equals( "name" ) ).findFirst().get();
        name.setMode( MaskingMode.EXCLUDE_FIELD );

        ExportConfig config = ExportConfig.ofNamespace( "shop", "customers" );
        // A limit of 3 means only three of the five source documents should reach the target.
        config.setOptions( java.util.Map.of( "limit", 3 ) );
        File log = dir.resolve( "DM_customers_unit_1.log" ).toFile();
        // The sink's connection supplier returns the same test connection. OVERWRITE_EXISTING
        // replaces any existing customers_masked.
        new ExportPipeline( new DefaultImportExportTask( connection, config, false, true ),
                new MaskingLogProcessor( new CollectionSink( () -> connection, "shop", "customers_masked",
                        ExportInsertionMethod.OVERWRITE_EXISTING ), new FieldNode( root ).getUnits(), log ) ).run();

        List<Document> masked = client.getDatabase( "shop" ).getCollection( "customers_masked" ).find().into( new ArrayList<>() );
        // Exactly three documents confirm the read limit was applied.
        assertEquals( 3, masked.size() );
        for ( Document document : masked )
        {
            assertEquals( "hidden@example.com", document.get( "email" ) );
            assertTrue( !document.containsKey( "name" ) );
        }
        // Masking must leave the source untouched.
        assertEquals( "Customer 0", source.find().first().get( "name" ) );
        // The log names the field and the mode's display label.
        assertTrue( Files.readString( log.toPath() ).contains( "[field email] Masked with 'Replace with fixed string'" ) );
    }
}
