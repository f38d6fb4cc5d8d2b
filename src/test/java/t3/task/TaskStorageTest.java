/*
 * Round-trips a data masking task through its map form and XStream XML. It checks that the name,
 * schedule, job definition and masking settings come back equal. The job has one unit on
 * shop.customers whose mapping tree is a customers root with one string field, card, set to show
 * only its last four characters. A map with an unknown task type is expected to read back as null.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.thoughtworks.xstream.XStream;

import java.time.ZoneId;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowLastCharsInfo;
import mongo.utils.XStreamFactory;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.ContainerType;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlMapping;

class TaskStorageTest
{
    @Test
    void savedDataMaskingTaskReadsBackWithItsScheduleAndMasking()
    {
        DataMaskingJob job = new DataMaskingJob();
        job.setSourceConnectionId( UUID.randomUUID() );
        job.setTargetConnectionId( UUID.randomUUID() );
        DataMaskingUnit unit = DataMaskingUnit.create( job, "shop", "customers" );
        // The root node has no parent node and no parent mapping.
        ContainerNode root = new ContainerNode( null, new SqlMapping( null, "customers", ContainerType.OBJECT ) );
        ContainerNode card = new ContainerNode( root, new SqlMapping( root.getMapping(), "card", new SqlColumn( FieldType.STRING ) ) );
        // The child is given its parent in the constructor and is also added to it here; the test
        // sets up both links.
        root.addChild( card );
        card.setMode( MaskingMode.SHOW_ONLY_LAST_CHARACTERS );
        ((ShowLastCharsInfo) card.getConfig().getConfigInfo( MaskingMode.SHOW_ONLY_LAST_CHARACTERS )).setShowLastCharsValue( 4 );
        unit.setMapping( new FieldNode( root ) );
        job.addUnit( unit );
        DataMaskingTask task = new DataMaskingTask( "Mask customers", job );
        task.setSchedule( new RecurringSchedule( ZoneId.of( "UTC" ), "*", "", "02", "30" ) );

        XStream xStream = XStreamFactory.create();
        // Serializing to XML and back mirrors the saved form; the raw Map cast matches what
        // Task.deserialize takes.
        Task loaded = Task.deserialize( (Map) xStream.fromXML( xStream.toXML( task.toMap() ) ) );

        assertEquals( task, loaded );
        assertEquals( "Mask customers", loaded.getName() );
        assertEquals( task.getSchedule(), loaded.getSchedule() );
        assertEquals( job.toMap(), ((DataMaskingTask) loaded).getJobDefinition().toMap() );
        // Worked: with 4 kept, "55551234" becomes four asterisks then 1234. The config is taken
        // from the loaded task, so this shows the value 4 survived the round trip.
        assertEquals( "****1234", MaskingMode.SHOW_ONLY_LAST_CHARACTERS.mask( "55551234",
                ((DataMaskingTask) loaded).getJobDefinition().getUnits().get( 0 ).getMapping().getUnits().get( 0 ).getConfig()
                        .getConfigInfo( MaskingMode.SHOW_ONLY_LAST_CHARACTERS ) ) );
    }

    @Test
    void unknownTaskTypeReadsAsNull()
    {
        // An unrecognized type yields null rather than an exception.
        assertNull( Task.deserialize( Map.of( "type", "noSuchTask", "id", UUID.randomUUID().toString(), "name", "x" ) ) );
    }
}
